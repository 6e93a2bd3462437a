/*
 * Stand-in for the template services of the maker's common plug-in: renders a bean with the
 * template of that id (extension point com.bea.workshop.stubs.templates); the template sees the
 * bean as "bean".
 */
package com.bea.workshop.common.template.core;

import com.bea.wlw.template.TemplateBeanAdapter;
import com.bea.wlw.template.exceptions.GenerationFailedException;

import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;

public final class TemplateService {

  public static final String EXTENSION_POINT = "com.bea.workshop.stubs.templates";

  private TemplateService() {
  }

  public static String generate(String templateId, TemplateBeanAdapter bean) throws GenerationFailedException {
    IConfigurationElement template = templateId == null ? null : TemplateEngine.find(EXTENSION_POINT, templateId);
    if (template == null)
      throw new GenerationFailedException("no template " + templateId);
    try {
      return TemplateEngine.render(template, Map.of("bean", bean));
    }
    catch (Exception e) {
      throw new GenerationFailedException("template " + templateId + " failed: " + e.getMessage(), e);
    }
  }
}
