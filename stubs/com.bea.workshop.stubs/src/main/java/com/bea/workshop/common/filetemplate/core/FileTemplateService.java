/*
 * Stand-in for the file templates of the maker's common plug-in: finds the file template of an id
 * (extension point com.bea.workshop.stubs.fileTemplates).
 */
package com.bea.workshop.common.filetemplate.core;

import com.bea.workshop.common.template.core.TemplateEngine;

import org.eclipse.core.runtime.IConfigurationElement;

public final class FileTemplateService {

  public static final String EXTENSION_POINT = "com.bea.workshop.stubs.fileTemplates";

  private FileTemplateService() {
  }

  /** The template of that id, or null. */
  public static FileTemplateDescriptor getFileTemplateDescriptorByID(String id) {
    IConfigurationElement e = TemplateEngine.find(EXTENSION_POINT, id);
    return e == null ? null : new FileTemplateDescriptor(e);
  }
}
