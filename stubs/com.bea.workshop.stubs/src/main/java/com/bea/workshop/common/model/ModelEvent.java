/*
 * Stand-in for the component-model framework of the maker's common plug-in: an attribute of a
 * model object changed value.
 */
package com.bea.workshop.common.model;

import java.util.EventObject;

public class ModelEvent extends EventObject {

  private static final long serialVersionUID = 1L;

  private final String _propertyName;

  public ModelEvent(Object source, String propertyName) {
    super(source);
    _propertyName = propertyName;
  }

  public String getPropertyName() {
    return _propertyName;
  }
}
