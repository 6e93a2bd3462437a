package com.bea.workshop.webservices.core.compiler;

import com.bea.workshop.webservices.core.gen.WebServicesException;
import com.sun.mirror.declaration.TypeDeclaration;

import java.util.Collection;

/**
 *  Implemented to compile web services
 */
public interface WebServiceCompiler {
  /** 
   * Check for errors on services annotated with @WebService
   * @param webServices declarations to validate
   */
  public void validate(Collection<TypeDeclaration> webServices);

  /**
   * Compile all generated artifacts for building the service.
   * @throws WebServicesException
   */
  public void compile() throws WebServicesException, CompilationException;
}
