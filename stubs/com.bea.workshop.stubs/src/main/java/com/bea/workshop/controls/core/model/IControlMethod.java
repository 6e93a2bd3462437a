/*
 * Stand-in for the control model of the maker's controls plug-in: an operation of a control.
 */
package com.bea.workshop.controls.core.model;

import java.util.List;

public interface IControlMethod {

  String getMethodName();

  String getReturnType();

  List<String> getParameterTypes();

  List<String> getParameterNames();

  List<String> getExceptionTypes();
}
