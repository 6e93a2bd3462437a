package com.bea.workshop.webservices.core.model;

import com.bea.workshop.common.ast.WriterUtil;
import com.bea.workshop.common.model.AbstractInheritableModelObject;
import com.bea.workshop.common.model.AbstractModelObject;
import com.bea.workshop.common.model.IModelObjectFactory;
import com.bea.workshop.common.model.RequestRunner;
import com.bea.workshop.common.util.ObjectUtil;
import com.bea.workshop.common.util.StringUtil;
import com.bea.workshop.controls.core.model.ControlManager;
import com.bea.workshop.controls.core.model.IControl;
import com.bea.workshop.controls.core.model.IControlModel;
import com.bea.workshop.controls.core.model.reference.ControlReferenceReader;
import com.bea.workshop.controls.core.model.reference.ControlReferenceStructure;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * A field reference to a controller control from a control field. See
 * {@link com.bea.workshop.webservices.core.model.IControlReference}.
 */
final class ControlReference extends
                             AbstractInheritableModelObject<IWebServiceModel, ControlReferenceStructure>
  implements IControlReference
{
  /**
   * A cached control object. Saves the expense of looking up the full control
   * information in the control model.
   */
  private IControl _cachedControl = null;


  /**
   * The controller control field name of this reference.
   */
  private AbstractModelObject.Attribute<String> _fieldName =
    new Attribute<String>(this, IControlReference.PROP_FieldName);

  /**
   * The fully qualified type name of this reference, as declared on the conrtroller
   * control field.
   */
  private Attribute<String> _fullyQualifiedType =
    new Attribute<String>(this, IControlReference.PROP_FullyQualifiedType);

  /**
   * Create a new control reference from a location in source code.
   *
   * @param model  The model owning this control reference.
   * @param parent The parent web service in which to locate this control.
   * @param struct The structure describing the control reference.
   */
  ControlReference(WebServiceModel model, WebService parent, ControlReferenceStructure struct)
  {
    super(model, parent);
    // Field initializers have already run here, so update() finds its attributes set up and starts
    // with no cached control.
    update(struct);
  }

  /*=======================================================================*\
   *   Simple Property Getters
  \*=======================================================================*/

  protected boolean isMatch(ControlReferenceStructure struct)
  {
    // A reference is identified by its field name alone. A structure for the same field whose type
    // changed still matches, and update() then drops the cached control. This reference's field
    // name must not be null.
    return getFieldName().equals(struct.getFieldName());
  }

  @Override
  protected void update(ControlReferenceStructure struct)
  {
    super.update(struct);
    _fieldName.setValue(struct.getFieldName());
    // The old type is read before it is overwritten. Only a real change of type drops the cached
    // control, so rereading an unchanged field keeps it.
    String oldFqType = _fullyQualifiedType.getValue();
    _fullyQualifiedType.setValue(struct.getFullyQualifiedType());
    if (!ObjectUtil.areEqual(oldFqType, _fullyQualifiedType.getValue()))
      // Clear cached control if the type has changed.
      _cachedControl = null;
  }


  @Override
  public FieldDeclaration getASTNode()
  {
    TypeDeclaration type = null;
    WebService parent = (WebService) getParent();
    // A field declared in the web service type itself is read from the parent's AST. An inherited
    // one is read from the supertype's declaration in the model cache.
    if (getDeclaringType().equals(parent.getDeclaringType()))
    {
      type = parent.getASTNode();
    }
    else
    {
      type = parent.getWebServiceModel().getCache().getTypeDeclaration(getDeclaringType());
    }
    // Null when no declaration is available for the declaring type.
    return type == null ? null
                        : ControlReferenceReader.getControlField(type, getFieldName());
  }

  /**
   * @see com.bea.workshop.webservices.core.model.IControlReference#getControl()
   */
  public IControl getControl()
  {
    // Reuse the cached control only while it is still usable, otherwise
    // look it up again in the control model.
    if (_cachedControl == null || _cachedControl.isDisposed()
        || !_cachedControl.isContainedInModel())
    {
      // Cleared first so that a skipped or failed lookup returns null rather than the stale
      // control.
      _cachedControl = null;
      // The control model is the one for the project holding this model's artifact, which must be
      // an IType.
      IControlModel model = 
    	  ControlManager.getControlModel(this.getModel().getArtifact().getJavaProject().getProject());
      // With no type name no lookup is made, and the result stays null.
      String fqType = _fullyQualifiedType.getValue();
      if (!StringUtil.isEmpty(fqType))
        _cachedControl = model.findControlByTypeName(fqType);
    }
    return _cachedControl;
  }


  /**
   * @see #PROP_FieldName
   * @see IControlReference#getFieldName()
   */
  public String getFieldName()
  {
    return _fieldName.getValue();
  }

  /**
   * @see #PROP_FullyQualifiedType
   * @see IControlReference#getFullyQualifiedType()
   */
  public String getFullyQualifiedType()
  {
    return _fullyQualifiedType.getValue();
  }

  /*=======================================================================*\
   *   Model Requests
  \*=======================================================================*/

  /**
   * @see com.bea.workshop.webservices.core.model.IControlReference#requestRemove()
   */
  public IStatus requestRemove()
  {
    WebServiceModel model = (WebServiceModel) this.getModelInternal();

    RequestRunner runner =
      new WebServiceModelRequestRunner(model)
      {
        protected void runRequest()
        {
          // Find the field
          ASTNode elt = ControlReference.this.getASTNode();
          // An inherited field lives in a supertype and is left in place. A field that cannot be
          // found makes the request do nothing.
          if (elt != null && !ControlReference.this.isInherited())
            WriterUtil.removeElement(elt, model.getPrimaryWriterContext());
        }

        @Override
        protected boolean canRunRequest()
        {
          return ControlReference.this.canRemove();
        }

        @Override
        protected List<IType> createValidationList()
        {
          // Only the declaring type, the one being edited, is validated.
          List<IType> types = new ArrayList<IType>(1);
          types.add(ControlReference.this.getDeclaringType());
          return types;
        }
      };
    return runRequest(runner);
  }


  /**
   * @see com.bea.workshop.webservices.core.model.IControlReference#canRemove()
   */
  public boolean canRemove()
  {
    // Only the parent's read-only state is checked here. Inherited references pass this check but
    // are skipped when the request runs.
    return !((WebService) getParent()).isReadOnly();
  }

  /*=======================================================================*\
   |* Other Bookkeeping
  \*=======================================================================*/

  /**
   * Get a factory for instantiating field references.
   *
   * @param parent
   *               The parent web service of the created control references.
   * @return Returns a factory for bulding control references.
   */
  static final IModelObjectFactory<ControlReference, WebServiceModel, ControlReferenceStructure> getFactory(
          final WebService parent)
  {
    // Every reference built by this factory gets the parent web service captured here.
    return new IModelObjectFactory<ControlReference, WebServiceModel, ControlReferenceStructure>()
    {
      public ControlReference create(WebServiceModel model, ControlReferenceStructure struct)
      {
        return new ControlReference(model, parent, struct);
      }
    };
  }


}
