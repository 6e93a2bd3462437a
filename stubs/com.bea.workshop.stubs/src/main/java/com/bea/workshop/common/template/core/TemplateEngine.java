/*
 * Stand-in for the template services of the maker's common plug-in: templates are FreeMarker files
 * that plug-ins contribute through the extension points com.bea.workshop.stubs.templates and
 * com.bea.workshop.stubs.fileTemplates (element template, attributes id and file).
 */
package com.bea.workshop.common.template.core;

import java.io.IOException;
import java.io.StringWriter;
import java.net.URL;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

import freemarker.cache.URLTemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

public final class TemplateEngine {

  private TemplateEngine() {
  }

  /** The contribution of that id to the extension point, or null. */
  public static IConfigurationElement find(String extensionPoint, String id) {
    for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor(extensionPoint))
      if (id.equals(e.getAttribute("id")))
        return e;
    return null;
  }

  /** Renders the contributed template file with the data model; includes resolve in its bundle. */
  public static String render(IConfigurationElement template, Object dataModel) throws IOException, TemplateException {
    final Bundle bundle = Platform.getBundle(template.getContributor().getName());
    Configuration cfg = new Configuration(Configuration.VERSION_2_3_32);
    cfg.setTemplateLoader(new URLTemplateLoader() {
      protected URL getURL(String name) {
        return bundle.getEntry(name);
      }
    });
    cfg.setDefaultEncoding("UTF-8");
    cfg.setLocalizedLookup(false);
    Template t = cfg.getTemplate(template.getAttribute("file"));
    StringWriter out = new StringWriter();
    t.process(dataModel, out);
    return out.toString();
  }
}
