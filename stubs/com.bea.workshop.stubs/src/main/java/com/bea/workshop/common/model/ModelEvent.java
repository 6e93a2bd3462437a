/*
 * Stand-in for the component-model framework of the maker's common plug-in: an attribute of a
 * model object changed value.
 */
package com.bea.workshop.common.model;

import java.util.EventObject;

public class ModelEvent extends EventObject {

  private static final long serialVersionUID = 1L;

  private final String _propertyName;
  private final Object _oldValue;
  private final Object _newValue;

  public ModelEvent(Object source, String propertyName, Object oldValue, Object newValue) {
    super(source);
    _propertyName = propertyName;
    _oldValue = oldValue;
    _newValue = newValue;
  }

  public String getPropertyName() {
    return _propertyName;
  }

  public Object getOldValue() {
    return _oldValue;
  }

  public Object getNewValue() {
    return _newValue;
  }
}
