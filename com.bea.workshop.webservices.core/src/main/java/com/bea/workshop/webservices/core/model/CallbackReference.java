/*
 * Models one callback reference field of a web service. update copies the field name, the
 * qualified type and the annotation flag from a CallbackReferenceStructure into Attribute holders.
 * isMatch pairs existing objects with incoming structures by field name, and getChildUpdateSets
 * rebuilds the CallbackMethod children from the structure's web methods. getASTNode finds the
 * matching field declaration in the parent service's AST. getFactory creates instances bound to a
 * given WebService parent.
 */
package com.bea.workshop.webservices.core.model;

import com.bea.workshop.common.model.AbstractInheritableModelObject;
import com.bea.workshop.common.model.AbstractModelObject;
import com.bea.workshop.common.model.ChildUpdateSet;
import com.bea.workshop.common.model.IModelObjectFactory;
import com.bea.workshop.webservices.core.model.structure.CallbackReferenceStructure;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * Callback reference model objects represent a callback reference on an existing web service
 * object. They manage the children callback method objects
 * 
 */
public final class CallbackReference extends
    AbstractInheritableModelObject<IWebServiceModel, CallbackReferenceStructure>
    implements ICallbackReference
{

  // property names
  private AbstractModelObject.Attribute _fieldName          = new AbstractModelObject.Attribute(
                                                         this,
                                                         CallbackReference.PROP_FieldName);
  private AbstractModelObject.Attribute _fullyQualifiedType = new AbstractModelObject.Attribute(
                                                         this,
                                                         CallbackReference.PROP_FullyQualifiedType);
  /**
   * This value is stored under the web service's annotation property name, not under a property
   * name of its own.
   */
  private AbstractModelObject.Attribute _useAnnotation      = new AbstractModelObject.Attribute(
                                                         this,
                                                         IWebService.PROP_UsingWebMethodAnnotation);

  /**
   * Callback references describe a callback reference on a web service
   * 
   * @param model - parent model for this reference
   * @param parent - Container for this callback reference
   * @param struct -  Structure for this callback reference
   */
  CallbackReference(WebServiceModel model, WebService parent,
      CallbackReferenceStructure struct)
  {
    super(model, parent);
    // Filling the attributes during construction means getFieldName already returns a value by the
    // time isMatch runs on this object.
    update(struct);
  }

  @Override
  protected boolean isMatch(CallbackReferenceStructure struct)
  {
    // Identity is the field name alone, so a reference whose type changed but whose field name did
    // not is treated as the same object and updated in place.
    return getFieldName().equals(struct.getFieldName());
  }

  @Override
  protected void update(CallbackReferenceStructure struct)
  {
    super.update(struct);
    _fieldName.setValue(struct.getFieldName());
    _fullyQualifiedType.setValue(struct.getQualifiedType());
    _useAnnotation.setValue(struct.usingWebMethodAnnotation());
  }

  boolean useAnnotation()
  {
    // Unboxing this value depends on update having already stored the flag.
    return (Boolean) _useAnnotation.getValue();
  }
  
  /**
   * {@inheritDoc}
   */
  public String getFieldName()
  {
    return (String) _fieldName.getValue();
  }

  /**
   * {@inheritDoc}
   */
  public String getFullyQualifiedType()
  {
    return (String) _fullyQualifiedType.getValue();
  }

  /**
   * {@inheritDoc}
   */
  public FieldDeclaration getASTNode()
  {
    // The cast relies on the parent being the WebService passed to the constructor. A null AST
    // yields null.
    TypeDeclaration type = ((WebService)getParent()).getASTNode();
    if (type == null)
      return null;
    
    for (FieldDeclaration field : type.getFields())
    {
      // For a declaration such as "Cb a, b;" there are two fragments, and a match on either name
      // returns the whole FieldDeclaration.
      for (String fieldName : getIdentifiers(field.fragments()))
      {
        if (getFieldName().equals(fieldName))
          return field;
      }
    }
    
    return null;
  }
  
  private String[] getIdentifiers(List<VariableDeclarationFragment> frags)
  {
    List<String> names = new ArrayList<String>();
    for (VariableDeclarationFragment frag : frags)
    {
      // For a simple name this is just the identifier, for example "a".
      names.add(frag.getName().getFullyQualifiedName());
    }
    return names.toArray(new String[names.size()]);
  }
  
  @Override
  protected List<ChildUpdateSet> getChildUpdateSets(
      CallbackReferenceStructure struct)
  {
    List<ChildUpdateSet> updateSets = new ArrayList<ChildUpdateSet>();
    // generate the update set for the callback method children
    ChildUpdateSet methodUpdateSet = new ChildUpdateSet(getModelInternal()
        .getModelObjectsByClass(CallbackMethod.class), struct
        .getWebMethods(), CallbackMethod.getFactory(this));
    updateSets.add(methodUpdateSet);
    return updateSets;
  }

  static final IModelObjectFactory<CallbackReference, WebServiceModel, CallbackReferenceStructure> getFactory(
      final WebService parent)
  {
    return new IModelObjectFactory<CallbackReference, WebServiceModel, CallbackReferenceStructure>()
    {

      public CallbackReference create(WebServiceModel model,
          CallbackReferenceStructure struct)
      {
        return new CallbackReference(model, parent, struct);
      }
    };
  }

  /*
   * (non-Javadoc)
   *
   * @see com.bea.workshop.webservices.core.model.ICallbackReference#getWebMethods()
   */
  public List<? extends IWebMethod> getWebMethods()
  {
    // The methods are looked up by class in the model rather than read from a list kept by this
    // object.
    return getModel().getModelObjectsByClass(
        CallbackMethod.class);
  }

  /* (non-Javadoc)
   * @see com.bea.workshop.webservices.core.model.ICallbackReference#isUsingWebMethodAnnotation()
   */
  public boolean isUsingWebMethodAnnotation()
  {
    return ((Boolean) _useAnnotation.getValue());
  }
}
