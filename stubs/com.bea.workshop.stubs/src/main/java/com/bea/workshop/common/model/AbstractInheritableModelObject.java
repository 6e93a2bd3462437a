/*
 * Stand-in for the component-model framework of the maker's common plug-in: a model object whose
 * declaration may come from a supertype.
 */
package com.bea.workshop.common.model;

import com.bea.workshop.common.model.structure.AbstractStructure;

import org.eclipse.jdt.core.IType;

@SuppressWarnings("rawtypes")
public abstract class AbstractInheritableModelObject<M extends IComponentModel, S extends AbstractStructure>
    extends AbstractModelObject<M, S> {

  private IType _declaringType;
  private boolean _inherited;

  protected AbstractInheritableModelObject(M model, IModelObject parent) {
    super(model, parent);
  }

  protected AbstractInheritableModelObject(M model) {
    super(model);
  }

  @Override
  protected void update(S struct) {
    super.update(struct);
    _declaringType = struct.getDeclaringType();
    _inherited = struct.isInherited();
  }

  public IType getDeclaringType() {
    return _declaringType;
  }

  public boolean isInherited() {
    return _inherited;
  }
}
