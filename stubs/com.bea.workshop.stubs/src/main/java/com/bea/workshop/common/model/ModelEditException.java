/*
 * Stand-in for the component-model framework of the maker's common plug-in: an edit of a model's
 * artifacts failed.
 */
package com.bea.workshop.common.model;

public class ModelEditException extends Exception {

  private static final long serialVersionUID = 1L;

  public ModelEditException(String message) {
    super(message);
  }

  public ModelEditException(Throwable cause) {
    super(cause);
  }

  public ModelEditException(String message, Throwable cause) {
    super(message, cause);
  }
}
