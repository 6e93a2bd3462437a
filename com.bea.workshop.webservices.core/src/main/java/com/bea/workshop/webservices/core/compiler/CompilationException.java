/*
 * Checked exception whose message carries the compiler's report, optionally together with the
 * failure that caused it.
 */
package com.bea.workshop.webservices.core.compiler;

/**
 * The web service compiler reported errors.
 */
public class CompilationException extends Exception {
  private static final long serialVersionUID = 1L;

  public CompilationException(String message) {
    super(message);
  }

  public CompilationException(String message, Throwable cause) {
    super(message, cause);
  }
}
