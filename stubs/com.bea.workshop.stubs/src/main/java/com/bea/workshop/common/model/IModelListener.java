/*
 * Stand-in for the component-model framework of the maker's common plug-in: told of the
 * attribute changes of a model.
 */
package com.bea.workshop.common.model;

public interface IModelListener {

  void modelChanged(ModelEvent event);
}
