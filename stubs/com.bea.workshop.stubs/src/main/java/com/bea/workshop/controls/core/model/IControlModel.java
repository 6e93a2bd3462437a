/*
 * Stand-in for the control model of the maker's controls plug-in: the controls of a project.
 */
package com.bea.workshop.controls.core.model;

import java.util.Collection;

public interface IControlModel {

  Collection<IControl> getControls();

  /** The control of that interface type, or null. */
  IControl findControlByTypeName(String qualifiedName);
}
