package com.bea.workshop.webservices.core.model;

import com.bea.workshop.common.model.IDiagnosticProvider;
import com.bea.workshop.common.model.IModelObject;
import com.bea.workshop.common.model.ISourceReference;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.dom.MethodDeclaration;

/**
 * A Controller control event handling callback.
 *
 * @exclude
 */
public interface IEventHandler
  extends IModelObject<IWebServiceModel>,
          ISourceReference<MethodDeclaration>,
          IDiagnosticProvider
{
  /**
   * Property which changes when {@link #getControlReferenceFieldName} changes.
   */
  public static final String PROP_ControlReferenceFieldName =
    IEventHandler.class.getName() + ".ControlReferenceFieldName.PROP";

  /**
   * Property which changes when {@link #getEventSetClassName} changes.
   */
  public static final String PROP_EventSetClassName =
    IEventHandler.class.getName() + ".EventSetClassName.PROP";

  /**
   * Property which changes when {@link #getEventName} changes.
   */
  public static final String PROP_EventName =
    IEventHandler.class.getName() + ".EventName.PROP";


  /**
   * @return Returns the name of this event handler method.
   */
  public String getName();

  /**
   * Controller control annotation property for the control reference field
   * name.
   *
   * @return Returns the field name of the associated controller control.
   */
  public String getControlReferenceFieldName();
  
  /**
   * Controller control annotation property for the event set class name.
   *
   * @return Returns the class name of the event set associated with this control
   * reference.
   */
  public String getEventSetClassName();
  
  /**
   * Controller control annotation property for the event name within an event
   * set.
   *
   * @return Returns the name of the event within the associated event set,
   * which this method will handle.
   */
  public String getEventName();

  /**
   * Request removal of this callback from the model.
   *
   * @return Return a status describing any problems encountered fulfilling the
   * removal request.
   */
  public IStatus requestRemove();


  /**
   * @return Returns <code>true</code> if this method can be removed.
   */
  public boolean canRemove();

}
