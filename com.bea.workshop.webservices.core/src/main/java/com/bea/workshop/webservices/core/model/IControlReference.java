package com.bea.workshop.webservices.core.model;

import com.bea.workshop.common.model.IDiagnosticProvider;
import com.bea.workshop.common.model.IModelObject;
import com.bea.workshop.common.model.ISourceReference;
import com.bea.workshop.controls.core.model.IControl;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.dom.FieldDeclaration;

/**
 * A reference to a controller control, as defined within the module context.
 */
public interface IControlReference
  extends IModelObject<IWebServiceModel>,
          ISourceReference<FieldDeclaration>,
          IDiagnosticProvider
{
  /**
   * Property which changes when {@link #getFieldName} changes.
   */
  public static final String PROP_FieldName =
    IControlReference.class.getName() + ".FieldName.PROP";

  /**
   * Property which changes when {@link #getFullyQualifiedType} changes.
   */
  public static final String PROP_FullyQualifiedType =
    IControlReference.class.getName() + ".FullyQualifiedType.PROP";

  /**
   * @return Returns the Control object for this control reference. If the
   * control cannot be found, null is returned. The method may take significant
   * amount of time to complete.
   */
  public IControl getControl();

  /**
   * @return Returns the field name of this control reference.
   * @see #PROP_FieldName
   */
  public String getFieldName();

  /**
   * @return Returns the fully qualified type name fo this control reference.
   * @see #PROP_FullyQualifiedType
   */
  public String getFullyQualifiedType();

  /**
   * Remove this control reference field from source.
   *
   * @return Returns a status object describing any problems encountered while
   * removing the control reference.
   */
  public IStatus requestRemove();

  /**
   * @return Return <code>true</code> if this control reference is removable.
   */
  public boolean canRemove();
}
