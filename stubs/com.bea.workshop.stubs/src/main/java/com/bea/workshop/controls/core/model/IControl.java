/*
 * Stand-in for the control model of the maker's controls plug-in: a Beehive control interface.
 */
package com.bea.workshop.controls.core.model;

import java.util.Collection;

public interface IControl {

  enum ControlOrigin { SOURCE_FILE, BINARY }

  String getInterfaceType();

  ControlOrigin getOrigin();

  Collection<IEventSet> getEventSets();

  boolean isDisposed();

  /** Whether the current control model of the project still holds this control. */
  boolean isContainedInModel();
}
