/*
 * Stand-in for the maker's template library: a template could not be found or rendered.
 */
package com.bea.wlw.template.exceptions;

public class GenerationFailedException extends Exception {

  private static final long serialVersionUID = 1L;

  public GenerationFailedException(String message) {
    super(message);
  }

  public GenerationFailedException(String message, Throwable cause) {
    super(message, cause);
  }
}
