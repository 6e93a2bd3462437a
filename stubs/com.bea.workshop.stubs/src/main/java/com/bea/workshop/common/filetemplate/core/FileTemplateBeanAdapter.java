/*
 * Stand-in for the file templates of the maker's common plug-in.
 */
package com.bea.workshop.common.filetemplate.core;

import org.eclipse.core.runtime.IPath;

public class FileTemplateBeanAdapter implements IFileTemplateBean {

  private IPath _outputPath;
  private String _outputFileName;

  public IPath getProjectRelativeOutputPath() {
    return _outputPath;
  }

  public void setProjectRelativeOutputPath(IPath path) {
    _outputPath = path;
  }

  public String getOutputFileName() {
    return _outputFileName;
  }

  public void setOutputFileName(String name) {
    _outputFileName = name;
  }
}
