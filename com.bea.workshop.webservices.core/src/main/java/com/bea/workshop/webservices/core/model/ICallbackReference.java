package com.bea.workshop.webservices.core.model;

import com.bea.workshop.common.model.IDiagnosticProvider;
import com.bea.workshop.common.model.IModelObject;
import com.bea.workshop.common.model.ISourceReference;

import java.util.List;

import org.eclipse.jdt.core.dom.FieldDeclaration;

/**
 * A reference to a user-defined callback type, referred to through the
 * module context.
 */
public interface ICallbackReference
  extends IModelObject<IWebServiceModel>,
          ISourceReference<FieldDeclaration>,
          IDiagnosticProvider
{
  /**
   * Property which changes when {@link #getFieldName} changes.
   */
  public static final String PROP_FieldName =
    ICallbackReference.class.getName() + ".FieldName.PROP";

  /**
   * Property which changes when {@link #getFullyQualifiedType} changes.
   */
  public static final String PROP_FullyQualifiedType =
    ICallbackReference.class.getName() + ".FullyQualifiedType.PROP";

  /**
   * @return Returns the field name of this callback reference.
   * @see #PROP_FieldName
   */
  public String getFieldName();

  /**
   * @return Returns the fully qualified type name fo this callback reference.
   * @see #PROP_FullyQualifiedType
   */
  public String getFullyQualifiedType();


  /**
   * @return The web methods of this callback type.
   */
  public List<? extends IWebMethod> getWebMethods();

  /**
   * @return Returns true if this callback reference uses the {@link weblogic.jws.WebMethod}
   * annotation.
   */
  public boolean isUsingWebMethodAnnotation();


}
