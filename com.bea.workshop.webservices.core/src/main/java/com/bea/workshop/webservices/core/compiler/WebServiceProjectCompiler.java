package com.bea.workshop.webservices.core.compiler;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Implemented to compile web services in a project.
 */
public interface WebServiceProjectCompiler {

  /**
   * Compile all jws files in a specific project.
   * @param monitor to use to report progress back.
   */
  public void build(final IProgressMonitor monitor) throws CoreException, InvalidWebServiceException, CompilationException;
}
