/*
 * Stand-in for the file templates of the maker's common plug-in: one file template. Generating
 * renders it with the beans of the context, each under its key, and writes the file that the
 * beans name into the project.
 */
package com.bea.workshop.common.filetemplate.core;

import com.bea.workshop.common.template.core.TemplateEngine;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IConfigurationElement;

public class FileTemplateDescriptor {

  private final IConfigurationElement _element;

  FileTemplateDescriptor(IConfigurationElement element) {
    _element = element;
  }

  public String getId() {
    return _element.getAttribute("id");
  }

  public void generate(IProject project, Map<String, IFileTemplateBean> context, boolean overwrite)
      throws FileTemplateGenerationFailedException, InterruptedException {
    IFileTemplateBean bean = context.values().iterator().next();
    IFile file = project.getFile(bean.getProjectRelativeOutputPath().append(bean.getOutputFileName()));
    try {
      if (file.exists() && !overwrite)
        return;
      String text = TemplateEngine.render(_element, context);
      ByteArrayInputStream in = new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
      if (file.exists()) {
        file.setContents(in, true, false, null);
      }
      else {
        create(file.getParent());
        file.create(in, true, null);
      }
    }
    catch (Exception e) {
      throw new FileTemplateGenerationFailedException("file template " + getId() + " failed: " + e.getMessage(), e);
    }
  }

  private static void create(IContainer c) throws org.eclipse.core.runtime.CoreException {
    if (c instanceof IFolder && !c.exists()) {
      create(c.getParent());
      ((IFolder) c).create(true, true, null);
    }
  }
}
