/*
 * Stand-in for the component-model framework of the maker's common plug-in: an object of a model.
 */
package com.bea.workshop.common.model;

@SuppressWarnings("rawtypes")
public interface IModelObject<M extends IComponentModel> {

  M getModel();

  IModelObject getParent();
}
