/*
 * Stand-in for the control model of the maker's controls plug-in: what was read of one @Control
 * field.
 */
package com.bea.workshop.controls.core.model.reference;

import com.bea.workshop.common.model.structure.AbstractStructure;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

public class ControlReferenceStructure extends AbstractStructure {

  private final String _fieldName;
  private final String _type;

  public ControlReferenceStructure(IType declaringType, FieldDeclaration field, ICompilationUnit cu, IProject project) {
    super(declaringType, field);
    _fieldName = ((VariableDeclarationFragment) field.fragments().get(0)).getName().getIdentifier();
    ITypeBinding b = field.getType().resolveBinding();
    _type = b != null && !b.isRecovered() ? b.getErasure().getQualifiedName() : field.getType().toString();
  }

  public String getFieldName() {
    return _fieldName;
  }

  /** The field's type, qualified when it resolves. */
  public String getFullyQualifiedType() {
    return _type;
  }

  /** A field of a subtype hides the base field of the same name. */
  @Override
  public boolean overrides(AbstractStructure other) {
    return other instanceof ControlReferenceStructure && _fieldName.equals(((ControlReferenceStructure) other)._fieldName);
  }
}
