/*
 * Stand-in for the control model of the maker's controls plug-in: an @EventSet interface nested in
 * a control interface.
 */
package com.bea.workshop.controls.core.model;

import java.util.List;

public interface IEventSet {

  /** The simple name of the event set interface. */
  String getName();

  IControl getControl();

  List<IEventSetMethod> getEvents();
}
