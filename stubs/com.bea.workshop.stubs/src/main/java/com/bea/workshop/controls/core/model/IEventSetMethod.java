/*
 * Stand-in for the control model of the maker's controls plug-in: an event of a control's event
 * set.
 */
package com.bea.workshop.controls.core.model;

public interface IEventSetMethod extends IControlMethod {

  IEventSet getEventSet();
}
