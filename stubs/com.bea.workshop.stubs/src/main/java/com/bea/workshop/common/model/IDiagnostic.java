/*
 * Stand-in for the component-model framework of the maker's common plug-in: a problem reported
 * on a model object.
 */
package com.bea.workshop.common.model;

public interface IDiagnostic {

  enum Level { Error, Warning, Info }

  Level getLevel();

  String getMessage();
}
