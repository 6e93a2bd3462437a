package com.bea.workshop.webservices.core.model;

import com.bea.workshop.common.model.IDiagnostic;
import com.bea.workshop.common.model.IDiagnosticProvider;
import com.bea.workshop.common.model.IModelObject;
import com.bea.workshop.common.model.ISourceReference;
import com.bea.workshop.controls.core.model.IEventSetMethod;
import com.bea.workshop.webservices.core.model.template.CallbackTypeBean;
import com.bea.workshop.webservices.core.model.template.EventHandlerBean;
import com.bea.workshop.webservices.core.model.template.WebMethodBean;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * A web service is the core model object for the web service project. It
 * corresponds to the core component of the web service implementation. It can
 * either be a start-from-Java or start-from-WSDL implementation. In the case of
 * start-from-WSDL, the Web Service is required to have either an Annotated WSDL
 * (preferred) or an XML WSDL resource.
 */
public interface IWebService
  extends IModelObject<IWebServiceModel>,
          ISourceReference<TypeDeclaration>,
          IDiagnosticProvider
{
  /*=======================================================================*\
   * MODEL PROPERTIES
  \*=======================================================================*/

  /**
   * Property which changes when {@link #getName} changes.
   */
  public static final String PROP_Name =
    IWebService.class.getName() + ".Name.PROP";

  /**
   * Property which changes when {@link #getServiceName} changes.
   */
  public static final String PROP_ServiceName =
    IWebService.class.getName() + ".ServiceName.PROP";

  /**
   * Property which changes when {@link #getServiceEndpointInterfaceType} changes.
   */
  public static final String PROP_ServiceEndpointInterface =
    IWebService.class.getName() + ".ServiceEndpointInterface.PROP";

  /**
   * Property which changes when {@link #isBuffered} changes.
   */
  public static final String PROP_MessageBuffer =
    IWebService.class.getName() + ".MessageBuffer.PROP";

  /**
   * Property which changes when {@link #isServiceImplementation} changes.
   */
  public static final String PROP_IsImplementation =
    IWebService.class.getName() + ".IsImplementation.PROP";

  /**
   * Property which changes when {@link #isServiceEndpointInterface} changes.
   */
  public static final String PROP_IsServiceEndpointInterface =
    IWebService.class.getName() + ".IsServiceEndpointInterface.PROP";

  /**
   * Property which changes when {@link #isUsingWebMethodAnnotation} changes.
   */
  public static final String PROP_UsingWebMethodAnnotation =
    IWebService.class.getName() + ".UsingWebMethodAnnotation.PROP";

  /**
   * Property which changes when {@link #isConversational} changes.
   */
  public static final String PROP_Conversational =
    IWebService.class.getName() + ".Conversational.PROP";

  /**
   * Property which changes when {@link #isStartFromWsdl} changes.
   */
  public static final String PROP_IsStartFromWSDL =
    IWebService.class.getName() + ".IsStartFromWSDL.PROP";

  /**
   * Property which changes when {@link #exposeWSDL} changes.
   */
  public static final String PROP_ExposeWSDL =
    IWebService.class.getName() + ".ExposeWSDL.PROP";

  /*=======================================================================*\
   * METHODS
  \*=======================================================================*/

  /**
   * @return Returns the web methods of this web service backing archive.
   */
  public List<? extends IWebMethod> getMethods();

  /**
   * Get the declared controller control references for this web service.
   *
   * @return Returns a (possibly immutable) list of the control references of
   *         this web service.
   */
  public List<IControlReference> getControlReferences();

  /**
   * Get the declared event handlers in this web service.
   *
   * @return Returns a list of event handling callback methods.
   */
  public List<IEventHandler> getEventHandlers();

  /**
   * Get an event handler based on control event set method and event name.
   *
   * @param control
   *          The event set method being handled.
   * @param eventName
   *          The event name of the event being handled, as found in the event
   *          set.
   * @return Returns an event handler object that handles the given event from
   *         the given event set, or <code>null</code>.
   */
  public IEventHandler getEventHandler(IEventSetMethod control, String eventName);


  /**
   * INTERNAL ONLY
   * @return Returns the callbacks interface which lists all callbacks from
   * all clients in this web service to this service.
   */
  public ICallbackReference getCallbackReference();

  /*=======================================================================*\
   * INSTANCE METHODS
  \*=======================================================================*/

  /**
   * @return Returns the name of this web service. The name most closely
   *         resembles the LocalName property when this is an implementation
   *         object, and the LocalName property with some modifications on an
   *         endpoint interface (more specifically, capitalization and such
   *         is added if the actual endpoint interface name was generated from
   *         a WSDL definition).
   * @see #PROP_Name
   */
  public String getName();

  /**
   * Set the name property of this web service.
   *
   * @param name The new name
   * @return Returns a status object describing any problems encountered
   *         manipulating this attribute.
   */
  public IStatus requestSetName(String name);

  /**
   * Determine if the name property can be set.
   *
   * @return Returns <code>true</code> if the name property can be manipulated.
   */
  public boolean canSetName();

  /**
   * @return Returns the service name of this web service.
   * @see #PROP_ServiceName
   */
  public String getServiceName();

  /**
   * Set the service name property in the model.
   *
   * @param serviceName The new value of the service name property
   * @return Get a status describing any problems encountered manipulating
   *         the service name property.
   */
  public IStatus requestSetServiceName(String serviceName);

  /**
   * Determine whether or not the service name attribute can be set.
   *
   * @return Return <code>true</code> if the service name property can be
   *         set
   */
  public boolean canSetServiceName();

  /**
   * Determine whether this web service is an endpoint interface or a
   * service implementation.
   *
   * @return Returns <code>true</code> if and only if this is a Service
   *         Endpoint Interface implementation.
   * @see #isServiceImplementation()
   */
  public boolean isServiceEndpointInterface();

  /**
   * Determine whether this web service is an endpoint interface or a
   * service implementation.
   *
   * @return Returns <code>true</code> if and only if this is a Service
   *         Implementation.
   * @see #isServiceEndpointInterface()
   */
  public boolean isServiceImplementation();

  /**
   * Determine whether the source code of this web service is split into an
   * endpoint interface and an implementation type or not.
   *
   * @return Returns <code>true</code> if and only if the source code is split
   */
  public boolean isSourceSplit();

  /**
   * @return get the fully qulified name of the ServiceEndpointInterface
   */
  public String getServiceEndpointInterfaceType();

  /**
   * Determine if the message passed to or returned from this Web Service
   * are buffered.
   *
   * @return Returns <code>true</code> if the messages of this web service are
   *         buffered, otherwise returns <code>false</code>.
   */
  public boolean isBuffered();

  /**
   * Request a change to the buffered state of this web service.
   *
   * @param buffered A boolean value indicating the desired buffer behavior
   * @return Return a status describing any problems encountered fulfilling the
   *         request
   */
  public IStatus requestSetBuffered(boolean buffered);

  /**
   * Determine if this web service's buffered state can be modified.
   *
   * @return Returns <code>true</code> if the buffered state can be
   *         modified
   */
  public boolean canSetBuffered();

  /**
   * Request a new controller control event handler for a controller control
   * method on this Web Service.
   *
   * @param bean
   *          A bean of data describing the event handler to create.
   * @return A status describing any problems encountered while creating the event handler.
   */
  public IStatus requestCreateEventHandler(EventHandlerBean bean);

  /**
   * Determine if a new control event handling is possible at this time.
   *
   * @return Returns <code>true</code> if another event handler can be created.
   */
  public boolean canCreateEventHandler();

  /**
   * Wrap the specific method with the WebMethod annotation. If there is
   * other annotations on the method they will be removed. This method will
   * throw an exception if the method does not exist.
   * <p/>
   *
   * @param webMethodBean
   *               A bean of data used to initialize the new
   *               WebMethod annotation.
   * @return Returns a status object describing any problems encountered while
   *         creating the web method.
   */
  public IStatus requestAddWebMethod(WebMethodBean webMethodBean);

  /**
   * Wrap the specific method with the WebMethod annotation. If there is
   * other annotations on the method they will be removed. This method will
   * throw an exception if the method does not exist.
   * <p/>
   *
   * @param methodSignature
   *               The method signature to add
   * @return Returns a status object describing any problems encountered while
   *         creating the web method.
   */
  public IStatus requestAddWebMethod(String methodSignature);

  /**
   * Determine if a new weblogic.jws.WebMethod is possible at this time.
   *
   * @return Returns <code>true</code> if another web method can be created.
   */
  public boolean canAddWebMethod();

  /**
   * Add a new callback method. The reference to a callback
   * is outside of this method, it is up to any clients to specify their callback
   * and consequently update this model.
   * <p/>
   *
   * @param callbackBean
   *               A bean of data used to initialize the new
   *               callback method.
   * @return Returns a status object describing any problems encountered while
   *         creating the web method.
   */
  public IStatus requestAddCallbackMethod(CallbackTypeBean callbackBean);

  /**
   * Add a new callback method. The reference to a callback
   * is outside of this method, it is up to any clients to specify their callback
   * and consequently update this model.
   *
   * @param methodSignature
   *               A string with the signature of the new callback method to add
   * @return Returns a status object describing any problems encountered while
   *         creating the web method.
   */
  public IStatus requestAddCallbackMethod(String methodSignature);

  /**
   * Determine if a new callback methode is possible at this time.
   *
   * @return Returns <code>true</code> if another callback method can be created.
   */
  public boolean canAddCallbackMethod();

  /**
   * Simple name based web method lookup method.
   *
   * @param methodSignature A string representing the method full signature.
   * @return The method by signature, or <code>null</code> if it can't be
   *         found.
   */
  public IWebMethod getWebMethod(String methodSignature);

  /**
   * Determine if this method is using the weblogic.jws.WebMethod annotation
   * to specify which methods of the implementation type have web method
   * components.
   *
   * @return Returns <code>true</code> if the weblogic.jws.WebMethod annotation
   *         is used in this Web Service.
   */
  public boolean isUsingWebMethodAnnotation();

  /**
   * Determine if this web service has a diagnostic at the given level.
   * This diagnostic can either be declared on the interface type, this
   * object's implementation type, but if the value <code>includeInherited</code>
   * is true, also the super type of this object's implementation type.
   *
   * @param level
   *         The diagnostic level to eventually return a diagnostic if found.
   * @param includeInherited
   *         Whether the super type of the implementation type is included.
   * @return Returns <code>true</code> if this web service object has a
   *         diagnostic at the given level, either in this object's own source, or
   *         in the source of the super type of this implementation if the super
   *         type is included.
   */
  public boolean hasDiagnosticAtLevel(IDiagnostic.Level level,
                                      boolean includeInherited);

  /**
   * Determine if this web service is conversational. The value of this property
   * is determined by the 'conversational' property of the web service annotation
   * and by the conversation phases of WebMethod annotations on methods of this
   * service. If the web service annotation has the conversational property set to
   * <code>true</code>, or any of the web methods of this service are annotated
   * with a conversation phase, this property returns true.
   *
   * @return Returns <code>true</code> if this web service either has the
   *         conversational property set on the annotation, or any of the
   *         services' web methods declare a conversation phase.
   */
  public boolean isConversational();

  /**
   * Determine if this model object is a start-from-WSDL type web
   * service.
   *
   * @return Returns <code>true</code> if and only if this web service is a
   *    start-from-WSDL type web service and <code>false</code> otherwise.
   */
  public boolean isStartFromWsdl();

  /**
   * @return Returns <code>true</code> when this web service should expose it's WSDL.
   * This value is only valid when <code>isStartFromWsdl()</code> is <code>false</code>
   */
  public boolean exposeWSDL();

}
