/*
 * Stand-in for the component-model framework of the maker's common plug-in, which no registry
 * serves: a model of one artifact that holds model objects.
 */
package com.bea.workshop.common.model;

import java.util.List;

public interface IComponentModel<A> {

  A getArtifact();

  /** The registered objects that are instances of the class, in creation order. */
  <T> List<T> getModelObjectsByClass(Class<T> c);
}
