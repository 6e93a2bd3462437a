/*
 * Keeps a model-side web service object in step with a parsed web service structure, copying its
 * name, flags and endpoint-interface data into attributes and registering the interface and
 * callback types on the owning model. update refreshes the attributes, and getChildUpdateSets
 * pairs the model's existing children (web methods, control references, event handlers and the
 * single callback reference) with the structure's elements and factories so they can be matched
 * and rebuilt. Read accessors go back to the model, while the request methods either change an
 * attribute or hand a runner to runRequest. The can* checks block edits when the interface type is
 * binary, and isReadOnly looks at the declaring, interface and callback types.
 */
package com.bea.workshop.webservices.core.model;

import com.bea.workshop.common.ast.ReaderUtil;
import com.bea.workshop.common.model.ChildUpdateSet;
import com.bea.workshop.common.model.IDiagnostic;
import com.bea.workshop.common.util.ObjectUtil;
import com.bea.workshop.controls.core.model.IEventSetMethod;
import com.bea.workshop.webservices.core.WebServicesCorePlugin;
import com.bea.workshop.webservices.core.model.structure.WebServiceStructure;
import com.bea.workshop.webservices.core.model.template.CallbackTypeBean;
import com.bea.workshop.webservices.core.model.template.EventHandlerBean;
import com.bea.workshop.webservices.core.model.template.WebMethodBean;
import com.bea.workshop.webservices.core.util.WebServiceUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.TypeDeclaration;

// ==========================================================================
//                     IMPLEMENTATION OF IWebService
// ==========================================================================

/**
 * IWebService implementation.  Essentially, a wrapper in the model for a WebServiceStructure.
 */

final class WebService extends WebServiceModelObject<WebServiceStructure,TypeDeclaration> implements IWebService
{
  /**
   * Field initializers run after super(model) returns, so every attribute exists by the time
   * update fills them from the structure.
   */
  public WebService( IWebServiceModel model, WebServiceStructure struct )
  {
    super( model );
    update( struct );
  }

  protected void update( WebServiceStructure struct )
  {
    // The superclass update runs first, before this object's own attributes are set.
    super.update( struct );

    _name.setValue( struct.getName() );
    _serviceName.setValue( struct.getServiceName() );
    _buffered.setValue( struct.isBuffered() );
    _conversational.setValue( struct.isConversational() );
    // _isImplementation and _isSEI must be set before isSourceSplit is read below, because it is
    // derived from these two values.
    _isImplementation.setValue( struct.isServiceImplementation() );
    _isSEI.setValue( struct.isServiceEndpointInterface() );

    _isStartFromWsdl.setValue( struct.isStartFromWsdl() );

    // In split mode the interface artifact is re-resolved only when the endpoint interface name
    // changes. Otherwise the model's interface artifact is cleared.
    if( isSourceSplit() )
    {
      // _sei still holds the previous value here, since it is overwritten only after this block;
      // moving that assignment up would make this comparison always equal.
      if( !ObjectUtil.areEqual( _sei.getValue(), struct.getServiceEndpointInterface() ) )
        getWebServiceModel().setInterfaceArtifact( struct.getEndpointInterfaceIType() );
    }
    else
    {
      getWebServiceModel().setInterfaceArtifact( null );
    }

    _sei.setValue( struct.getServiceEndpointInterface() );

    _usingWebMethodAnnotation.setValue( struct.usingWebMethodAnnotation() );

    // The callback artifact is the declaring type of the structure's callback reference, or null
    // when there is none.
    getWebServiceModel().setCallbackArtifact(
      struct.getCallbackReference() != null ? struct.getCallbackReference().getDeclaringType() : null );

    _exposeWsdl.setValue(struct.exposeWSDL());
  }

  protected boolean isMatch( WebServiceStructure struct )
  {
    // A structure matches this object when its IType equals the model's artifact.
    return getModel().getArtifact().equals( struct.getIType() );
  }

  @SuppressWarnings("unchecked")
  protected List<ChildUpdateSet> getChildUpdateSets( WebServiceStructure struct )
  {
    // Builds four update sets, one per child kind. Each pairs the current model objects with the
    // structure's elements and the factory that makes new children.
    final List<ChildUpdateSet> updateSets = new ArrayList<ChildUpdateSet>();

    {
      final ChildUpdateSet methodUpdateSet = new ChildUpdateSet(
        getModelInternal().getModelObjectsByClass( WebServiceWebMethod.class ),
        struct.getWebMethods(),
        WebServiceWebMethod.getFactory( this ) );
      updateSets.add( methodUpdateSet );
    }

    {
      final ChildUpdateSet controlUpdateSet = new ChildUpdateSet(
        getModelInternal().getModelObjectsByClass( ControlReference.class ),
        struct.getControlReferences(),
        ControlReference.getFactory( this ) );
      updateSets.add( controlUpdateSet );
    }

    {
      final ChildUpdateSet eventHandlerUpdateSet = new ChildUpdateSet(
        getModelInternal().getModelObjectsByClass( EventHandler.class ),
        struct.getEventHandlers(),
        EventHandler.getFactory( this ) );
      updateSets.add( eventHandlerUpdateSet );
    }

    {
      // The callback reference is a singleton, so it is paired with one model object and one
      // structure element instead of lists.
      final ChildUpdateSet callbackReferenceUpdateSet = new ChildUpdateSet(
        ((WebServiceModel)getModelInternal()).getSingletonModelObject( CallbackReference.class ),
        struct.getCallbackReference(),
        CallbackReference.getFactory( this ) );
      updateSets.add( callbackReferenceUpdateSet );
    }

    return updateSets;
  }

  // ----------------------------------------------------------------------
  //     IWebService implementation
  // ----------------------------------------------------------------------

  @SuppressWarnings("unchecked")
  public boolean hasDiagnosticAtLevel( IDiagnostic.Level level, boolean includeChildren )
  {
    // Checks this object's own diagnostics first. With includeChildren it then checks web methods,
    // the callback reference's methods and event handlers, stopping at the first hit.
    if( hasDiagnosticAtLevel( getDiagnostics(), level ) )
      return true;
    if( includeChildren )
    {
      for (IWebMethod method : getMethods())
        if( hasDiagnosticAtLevel( method.getDiagnostics(), level ) )
          return true;
      ICallbackReference ref = getCallbackReference();
      if( ref != null )
        for (IWebMethod method : ref.getWebMethods())
          if( hasDiagnosticAtLevel( method.getDiagnostics(), level ) )
            return true;
      for (IEventHandler handler : getEventHandlers())
        if( hasDiagnosticAtLevel( handler.getDiagnostics(), level ) )
          return true;
    }
    return false;
  }

  @SuppressWarnings("unchecked")
  public boolean hasSyntaxErrors()
  {
    // Same walk as hasDiagnosticAtLevel. Each web method, including callback methods, is cast to
    // WebMethod and asked directly, while event handlers have their diagnostic lists checked.
    if( super.hasSyntaxErrors() )
      return true;
    for (IWebMethod method : getMethods())
      if( ((WebMethod)method).hasSyntaxErrors() )
        return true;
    ICallbackReference ref = getCallbackReference();
    if( ref != null )
      for (IWebMethod method : ref.getWebMethods())
        if( ((WebMethod)method).hasSyntaxErrors() )
          return true;
    for (IEventHandler handler : getEventHandlers())
      if( hasSyntaxErrors( handler.getDiagnostics() ) )
        return true;

    return false;
  }

  /**
   * A null level matches any diagnostic. For example, a list holding one warning gives true for
   * null and for the warning level, and false for the error level. An empty list always gives
   * false.
   */
  private boolean hasDiagnosticAtLevel( List<IDiagnostic> diags, IDiagnostic.Level level )
  {
    for (IDiagnostic diag : diags)
    {
      if( level == null || level.equals( diag.getLevel() ) )
        return true;
    }
    return false;
  }

  public List<? extends IWebMethod> getMethods()
  {
    return getModel().getModelObjectsByClass( WebServiceWebMethod.class );
  }

  public List<IControlReference> getControlReferences()
  {
    return getModel().getModelObjectsByClass( IControlReference.class );
  }

  public List<IEventHandler> getEventHandlers()
  {
    return getModel().getModelObjectsByClass( IEventHandler.class );
  }

  public ICallbackReference getCallbackReference()
  {
    return ((WebServiceModel)getModel()).getSingletonModelObject( ICallbackReference.class );
  }

  /**
   * Returns the first handler whose field name and event name equal the given ones and whose event
   * set class name ends with the event set's simple name, or null if none does. For example,
   * "p.Outer.Events" matches event set name "Events".
   */
  public IEventHandler getEventHandler( IEventSetMethod eventSetMethod, String fieldName )
  {
    final List<IEventHandler> candidates = getEventHandlers();
    final String eventSetName = eventSetMethod.getEventSet().getName();
    final String eventName = eventSetMethod.getMethodName();

    for (IEventHandler handler : candidates)
    {
      if( ObjectUtil.areEqual( handler.getControlReferenceFieldName(), fieldName ) &&
          handler.getEventSetClassName() != null &&
          handler.getEventSetClassName().endsWith( eventSetName ) &&
          ObjectUtil.areEqual( handler.getEventName(), eventName ) )
        return handler;
    }

    return null;
  }

  // ----------------------------------------------------------------------
  //     IWebService configuration
  // ----------------------------------------------------------------------

  public IStatus requestCreateEventHandler( EventHandlerBean bean )
  {
    return runRequest( new AddEventHandlerRequestRunner( this, bean ) );
  }

  public boolean canCreateEventHandler()
  {
    // A runner built with a null bean serves only as a capability check and is never run.
    return new AddEventHandlerRequestRunner( this, null ).canRunRequest();
  }

  // ----------------------------------------------------------------------
  //     IWebService non-model methods
  // ----------------------------------------------------------------------

  public TypeDeclaration getASTNode()
  {
    return ReaderUtil.getPrimaryType( getWebServiceModel().getPrimaryCompilationUnit() );
  }

  public String getName()
  {
    return _name.getValue();
  }

  public IStatus requestSetName( String name )
  {
    // The name is rejected with an error status when the interface type is binary.
    if( !canSetName() )
      return error( "can not set name to: " + name );
    return _name.requestSetValue( name );
  }

  public boolean canSetName()
  {
    return !isInterfaceDeclaringTypeBinary();
  }

  public String getServiceName()
  {
    return _serviceName.getValue();
  }

  public IStatus requestSetServiceName( String serviceName )
  {
    if( !canSetServiceName() )
      return error( "can not set service name to: " + serviceName );
    return _serviceName.requestSetValue( serviceName );
  }

  public boolean canSetServiceName()
  {
    return !isInterfaceDeclaringTypeBinary();
  }

  public boolean isServiceEndpointInterface()
  {
    return (Boolean)_isSEI.getValue();
  }

  public boolean isServiceImplementation()
  {
    return (Boolean)_isImplementation.getValue();
  }

  /**
   * Split means the type implements the service but is not itself the endpoint interface. For
   * example, isSEI false and isImplementation true gives true; any other mix gives false.
   */
  public boolean isSourceSplit()
  {
    return ( !isServiceEndpointInterface() && isServiceImplementation() );
  }

  public String getServiceEndpointInterfaceType()
  {
    return _sei.getValue();
  }

  public boolean isBuffered()
  {
    return _buffered.getValue();
  }

  public IStatus requestSetBuffered( boolean isBuffered )
  {
    if( !canSetBuffered() )
      return error( "can not set message buffered: " + isBuffered );
    return _buffered.requestSetValue( isBuffered );
  }

  /**
   * Needs a writable service in a WebLogic Server web service project. The project is found
   * through the model artifact's resource.
   */
  public boolean canSetBuffered()
  {
    // only valid for WLS
    return !isReadOnly() && WebServiceUtil.isWlsWebServiceProject(
      getModel().getArtifact().getResource().getProject());
  }

  public String toString()
  {
    return "WebService(" + getName() + ") " + getModel();
  }

  // ----------------------------------------------------------------------
  //     IWebMethod non-model methods
  // ----------------------------------------------------------------------

  public IStatus requestAddWebMethod( WebMethodBean bean )
  {
    return runRequest( new AddWebMethodRequestRunner( this, bean ) );
  }

  /**
   * Convenience form that wraps the name in an otherwise default WebMethodBean.
   */
  public IStatus requestAddWebMethod( String methodName )
  {
    final WebMethodBean bean = new WebMethodBean();
    bean.setMethodName( methodName );
    return requestAddWebMethod( bean );
  }

  /**
   * Unlike canAddWebMethodImplementation, this also refuses when the interface type is binary,
   * because the method would have to be added there too.
   */
  public boolean canAddWebMethod()
  {
    if( isInterfaceDeclaringTypeBinary() )
      return false;
    return new AddWebMethodRequestRunner( this, null ).canRunRequest();
  }

  public boolean canAddWebMethodImplementation()
  {
    return new AddWebMethodRequestRunner( this,  null ).canRunRequest();
  }

  public TypeDeclaration getInterfaceASTNode()
  {
    CompilationUnit cu = getWebServiceModel().getInterfaceCompilationUnit();
    // Null when the model has no interface compilation unit, as in a non-split service.
    return cu == null ? null : ReaderUtil.getPrimaryType( cu );
  }

  public IStatus requestAddCallbackMethod(String methodName) {
    // Callback methods are marked as interface methods and then wrapped in a CallbackTypeBean
    // before the request runs.
    WebMethodBean bean = new WebMethodBean();
    bean.setMethodName(methodName);
    bean.setIsInterface(true);

    return requestAddCallbackMethod(new CallbackTypeBean(bean));
  }

  public IStatus requestAddCallbackMethod(CallbackTypeBean bean) {
    return runRequest(new AddCallbackMethodRequestRunner(this, bean));
  }

  public boolean canAddCallbackMethod()
  {
    if( isInterfaceDeclaringTypeBinary() )
      return false;
    return new AddCallbackMethodRequestRunner( this, null ).canRunRequest();
  }

  public IType getInterfaceDeclaringType()
  {
    return ((WebServiceModel)getModel()).getInterfaceArtifact();
  }

  boolean isInterfaceDeclaringTypeBinary()
  {
    // False when there is no interface type at all, so non-split services pass this check.
    return getInterfaceDeclaringType() != null && getInterfaceDeclaringType().isBinary();
  }

  public boolean isReadOnly()
  {
    // Read-only only when every type that exists is binary. For example, binary declaring type,
    // null interface and null callback gives true; a source interface gives false.
    if( !getDeclaringType().isBinary() )
      return false;
    IType interfaceArtifact = ((WebServiceModel)getModel()).getInterfaceArtifact();
    if( interfaceArtifact != null && !interfaceArtifact.isBinary() )
      return false;
    IType callbackArtifact = ((WebServiceModel)getModel()).getCallbackArtifact();
    if( callbackArtifact == null )
      return true;
    return callbackArtifact.isBinary();
  }

  public IWebMethod getWebMethod(String name) {
    IWebMethod result = null;
    // Returns the first method with an equal name, or null if none matches.
    for (IWebMethod method : getMethods()) {
      if(method.getName().equals(name)) {
        result = method;
        break;
      }
    }
    return result;
  }

  // ------------------------------------------------------------------------
  // ServiceGen specific stuff
  // ------------------------------------------------------------------------

  public boolean isUsingWebMethodAnnotation()
  {
    return (Boolean)_usingWebMethodAnnotation.getValue();
  }

  public boolean isConversational()
  {
    return _conversational.getValue();
  }

  protected IStatus error( String msg )
  {
    // Builds an error status tagged with the plugin bundle's symbolic name, with code -1 and no
    // exception.
    return new Status(
      IStatus.ERROR,
      WebServicesCorePlugin.getDefault().getBundle().getSymbolicName(),
      -1, msg, null );
  }

  public boolean isStartFromWsdl() {
    return (Boolean) _isStartFromWsdl.getValue();
  }

  public boolean exposeWSDL() {
    return (Boolean) _exposeWsdl.getValue();
  }

  // ------------------------------------------------------------------------
  // ATTRIBUTES
  // ------------------------------------------------------------------------

  private ASTAttribute<String> _name = new ASTAttribute<String>(
    IWebService.PROP_Name, WebServiceStructure.NAME );

  /**
   * Plain attributes hold values derived from the structure. The AST and marker-annotation
   * attributes are keyed to structure property constants so that requestSetValue can write them
   * back.
   */
  private Attribute _isStartFromWsdl = new Attribute( this, IWebService.PROP_IsStartFromWSDL );

  private Attribute _exposeWsdl = new Attribute( this, IWebService.PROP_ExposeWSDL );

  private ASTAttribute<String> _serviceName = new ASTAttribute<String>(
    IWebService.PROP_ServiceName, WebServiceStructure.SERVICE_NAME, false );

  private ASTAttribute<String> _sei = new ASTAttribute<String>(
    IWebService.PROP_ServiceEndpointInterface, WebServiceStructure.ENDPOINT_INTERFACE, false );

  private MarkerAnnotationAttribute _buffered = new MarkerAnnotationAttribute(
    IWebService.PROP_MessageBuffer, WebServiceStructure.BUFFERED, false );

  private MarkerAnnotationAttribute _conversational = new MarkerAnnotationAttribute(
    IWebService.PROP_Conversational, WebServiceStructure.CONVERSATIONAL, false );

  private Attribute _isImplementation = new Attribute( this, IWebService.PROP_IsImplementation );

  private Attribute _isSEI = new Attribute( this, IWebService.PROP_IsServiceEndpointInterface );

  private Attribute _usingWebMethodAnnotation = new Attribute( this, IWebService.PROP_UsingWebMethodAnnotation );
}
