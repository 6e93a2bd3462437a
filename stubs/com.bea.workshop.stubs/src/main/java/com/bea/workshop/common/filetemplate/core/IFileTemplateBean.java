/*
 * Stand-in for the file templates of the maker's common plug-in: a bean that names the file its
 * template writes.
 */
package com.bea.workshop.common.filetemplate.core;

import org.eclipse.core.runtime.IPath;

public interface IFileTemplateBean {

  IPath getProjectRelativeOutputPath();

  String getOutputFileName();
}
