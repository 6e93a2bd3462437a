package com.bea.workshop.webservices.core.model;

import com.bea.workshop.common.ast.WriterContext;
import com.bea.workshop.common.model.IModelObjectFactory;
import com.bea.workshop.webservices.core.model.structure.CallbackMethodStructure;
import com.bea.workshop.webservices.core.util.WebServiceUtil;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Model object for callback methods on a web service 
 *
 */
public final class CallbackMethod extends WebMethod {


  /**
   * Callback methods are model objects that represent a method on the callback
   * service structure.
   * 
   * @param model
   *          the parent model object for the project
   * @param struct
   *          {@link CallbackMethodStructure} corresponding to this object
   * @param parent
   *          {@link CallbackReference} object that contains this model object
   */
  public CallbackMethod(WebServiceModel model, CallbackReference parent,
      CallbackMethodStructure struct) {
    // The parent is the web service that owns the callback reference, not the reference itself.
    // This is why requestRemove looks the reference up again through the parent.
    super(model, (WebService) parent.getModel()
        .getWebService(), struct);
  }

  @Override
  protected WriterContext getImplementationContext() {
    return getWebServiceModel().getCallbackWriterContext();
  }

  @Override
  protected WriterContext getInterfaceContext() {
    // there is no interface for callback methods
    return null;
  }

  @Override
  protected boolean isSplitSource() {
    // callback methods are unsplittable
    return false;
  }

  @Override
  protected boolean shouldAttributesModifyInterface() {
    return false;
  }

  @Override
  protected TypeDeclaration getImplementationParent() {
    // Inherited methods are resolved in their declaring type's own unit. All others are resolved
    // inside the callback compilation unit.
    return isInherited() ? getWebServiceModel().getCache()
       .getTypeDeclaration(getDeclaringType()) : 
       getWebServiceModel().getCache().getTypeDeclaration(
      getDeclaringType(), getWebServiceModel().getCallbackCompilationUnit());
  }

  @Override
  protected TypeDeclaration getInterfaceParent() {
    // there is no interface for callback methods
    return null;
  }

  @Override
  public IStatus requestAddImplementation() {
    // canAddImplementation always returns false for callback methods, so callers checking it never
    // get here.
    throw new UnsupportedOperationException(
        "Can't add an implementation for a callback method");
  }

  @Override
  public IStatus requestRemove() {
    CallbackReference parent = (CallbackReference) ((WebService) this.getParent())
        .getCallbackReference();
    return runRequest(new RemoveCallbackMethodRequestRunner(this, parent));
  }

  @Override
  public boolean canRemove() {
    // Only the runner's precondition is evaluated and nothing is run, so the parent reference is
    // passed as null.
    return new RemoveCallbackMethodRequestRunner(this, null).canRunRequest();
  }

  @Override
  public boolean canSetOneWay() {
    return !isReadOnly() && !isInherited();
  }

  @Override
  public boolean canAddImplementation() {
    // an implementation can't be added to a callback method
    return false;
  }

  @Override
  public boolean isReadOnly() {
    // A callback method is read-only when its declaring type is binary or it has syntax errors.
    // The can* checks below build on this.
    return getDeclaringType().isBinary() || hasSyntaxErrors();
  }

  @Override
  public boolean canSetBuffered() {
    // Buffering and the conversation phase are allowed only in WLS web service projects. The
    // project is taken from the resource of the model's artifact.
    return !isReadOnly()
        && !isInherited()
        && WebServiceUtil.isWlsWebServiceProject(getModel()
            .getArtifact().getResource().getProject());
  }

  @Override
  public boolean canSetConversationPhase() {
    return !isReadOnly()
        && !isInherited()
        && WebServiceUtil.isWlsWebServiceProject(getModel()
            .getArtifact().getResource().getProject());
  }

  /**
   * The parent is bound here so that ChildUpdateSet can create callback methods from just the
   * model and the structure.
   */
  static final IModelObjectFactory<CallbackMethod, WebServiceModel, CallbackMethodStructure> getFactory(
      final CallbackReference parent) {
    return new IModelObjectFactory<CallbackMethod, WebServiceModel, CallbackMethodStructure>() {
      public CallbackMethod create(WebServiceModel model,
          CallbackMethodStructure struct) {
        return new CallbackMethod(model, parent, struct);
      }
    };
  }
}
