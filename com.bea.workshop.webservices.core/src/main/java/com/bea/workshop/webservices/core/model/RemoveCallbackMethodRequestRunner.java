package com.bea.workshop.webservices.core.model;

import com.bea.workshop.common.ast.WriterUtil;
import com.bea.workshop.common.model.ModelEditException;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Request runner for removing a callback method from an interface or
 * an implementation.
 */
class RemoveCallbackMethodRequestRunner extends WebServiceModelRequestRunner
{
  /**
   * Callback method to be removed.
   */
  private CallbackMethod _method;

  /**
   * Field representing the callback type.
   */
  private CallbackReference _reference;

  /**
   * If true, the callback reference field will be removed.
   */
  private boolean _needToRemoveReference = false;

  /**
   * If the reference is removed and the callback type is nested inside
   * the main service type, then the type needs to be removed from the source.
   */
  private boolean _needToRemoveType = false;


  /**
   * Create a new request runner for removing the given callback method.
   *
   * @param method    The method which is to be removed.
   * @param reference The callback reference owning the method.
   */
  public RemoveCallbackMethodRequestRunner(CallbackMethod method,
                                           CallbackReference reference)
  {
    super((WebServiceModel) method.getModel());
    _method = method;
    _reference = reference;
  }

  @Override
  protected boolean canRunRequest()
  {
    // Methods inherited from another type are never removed.
    if (_method.isInherited())
      return false;

    // A missing or binary callback type cannot be edited.
    IType artifact = _model.getCallbackArtifact();
    return artifact != null && !artifact.isBinary();
  }

  @Override
  protected List<IType> createValidationList()
  {
    // This also sets the two flags that runRequest() reads, so it must run first; runRequest()
    // asserts that validation completed.
    IType callbackType = _model.getCallbackArtifact();
    IType serviceType = _model.getArtifact();

    // The reference goes away together with its last web method.
    _needToRemoveReference = _reference.getWebMethods().
      size() == 1 && !_reference.isInherited();

    // Type is removable if it is nested inside the service type.
    _needToRemoveType = _needToRemoveReference &&
                        callbackType.getParent().equals(serviceType);

    // The callback type is always validated. The service type is added only when its reference
    // field will be removed and it lives in another file, since otherwise the callback type's file
    // already covers it.
    List<IType> types = new ArrayList<IType>(2);
    types.add(callbackType);
    if (_needToRemoveReference && !callbackType
      .getResource().equals(serviceType.getResource()))
      types.add(serviceType);

    return types;
  }



  protected void runRequest() throws ModelEditException
  {
    assert hasValidationCompleted();

    TypeDeclaration callbackType = _method.getImplementationParent();

    // The method goes first, whatever then happens to the field.
    _method.astMethod.removeFromType(callbackType, _model.getCallbackWriterContext());

    // If field is still in use by callbacks, leave it alone.
    if (_needToRemoveReference)
    {
      ASTNode elt = _reference.getASTNode();
      // A field that cannot be found is skipped, but a nested callback type is still removed.
      if (elt != null)
        WriterUtil.removeElement(elt, _model.getPrimaryWriterContext());

      if (_needToRemoveType)
      {
        // Just remove the child in that case, otherwise the callback type can be
        // shared and thus removing the field is sufficient.
        WriterUtil.removeElement(callbackType,  _model.getCallbackWriterContext());
      }
    }
  }


}
