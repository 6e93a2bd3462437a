/*
 * Stand-in for the component-model framework of the maker's common plug-in.
 */
package com.bea.workshop.common.model;

import java.util.List;

public interface IDiagnosticProvider {

  List<IDiagnostic> getDiagnostics();
}
