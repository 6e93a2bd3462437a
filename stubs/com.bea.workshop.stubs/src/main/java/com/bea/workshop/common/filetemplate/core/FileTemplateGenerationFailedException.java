/*
 * Stand-in for the file templates of the maker's common plug-in: a file could not be generated.
 */
package com.bea.workshop.common.filetemplate.core;

public class FileTemplateGenerationFailedException extends Exception {

  private static final long serialVersionUID = 1L;

  public FileTemplateGenerationFailedException(String message, Throwable cause) {
    super(message, cause);
  }
}
