/*
 * Stand-in for the component-model framework of the maker's common plug-in: creates the model
 * object for a new structure.
 */
package com.bea.workshop.common.model;

import com.bea.workshop.common.model.structure.AbstractStructure;

@SuppressWarnings("rawtypes")
public interface IModelObjectFactory<O extends AbstractModelObject, M extends IComponentModel, S extends AbstractStructure> {

  O create(M model, S structure);
}
