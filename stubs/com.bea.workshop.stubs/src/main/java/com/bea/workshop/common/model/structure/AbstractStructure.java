/*
 * Stand-in for the component-model framework of the maker's common plug-in: what was read of one
 * declaration, with its diagnostics.
 */
package com.bea.workshop.common.model.structure;

import com.bea.workshop.common.model.IDiagnostic;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.dom.BodyDeclaration;

public abstract class AbstractStructure {

  private final IType _declaringType;
  private final BodyDeclaration _node;
  private final List<IDiagnostic> _diagnostics = new ArrayList<IDiagnostic>();
  private boolean _inherited;
  private boolean _overriding;

  public AbstractStructure(IType declaringType, BodyDeclaration node) {
    _declaringType = declaringType;
    _node = node;
  }

  public IType getDeclaringType() {
    return _declaringType;
  }

  public BodyDeclaration getNode() {
    return _node;
  }

  public List<IDiagnostic> getDiagnostics() {
    return _diagnostics;
  }

  public void addDiagnostic(IDiagnostic diagnostic) {
    _diagnostics.add(diagnostic);
  }

  public void addDiagnostics(List<IDiagnostic> diagnostics) {
    _diagnostics.addAll(diagnostics);
  }

  public void setInherited() {
    _inherited = true;
  }

  public boolean isInherited() {
    return _inherited;
  }

  public void setOverriding(boolean overriding) {
    _overriding = overriding;
  }

  public boolean isOverriding() {
    return _overriding;
  }

  /** Whether this structure hides the other one of a supertype. */
  public boolean overrides(AbstractStructure other) {
    return false;
  }
}
