package com.bea.workshop.webservices.core.model;

import com.bea.workshop.common.model.AbstractInheritableModelObject;
import com.bea.workshop.common.model.IDiagnostic;
import com.bea.workshop.common.model.IModelObjectFactory;
import com.bea.workshop.common.model.JavaDiagnostic;
import com.bea.workshop.common.model.RequestRunner;
import com.bea.workshop.common.util.ObjectUtil;
import com.bea.workshop.webservices.core.model.reader.ASTMethod;
import com.bea.workshop.webservices.core.model.structure.EventHandlerStructure;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Controller control event handling annotation.
 */
final class EventHandler
  extends AbstractInheritableModelObject<IWebServiceModel, EventHandlerStructure>
  implements IEventHandler
{
  /**
   * The name of this method.
   */
  private Attribute<String> _name =
    new Attribute<String>(this, "name");

  /**
   * The controller control reference field name associated with this method.
   */
  private Attribute<String> _controlReferenceFieldName =
    new Attribute<String>(this, IEventHandler.PROP_ControlReferenceFieldName);

  /**
   * The event set class name of this event handler.
   */
  private Attribute<String> _eventSetClassName =
    new Attribute<String>(this, IEventHandler.PROP_EventSetClassName);

  /**
   * The control event name of this event handler.
   */
  private Attribute<String> _eventName =
    new Attribute<String>(this, IEventHandler.PROP_EventName);

  /**
   * The method declaration of this event handler.
   */
  private ASTMethod astMethod;

  /**
   * Creates a new event handler.
   *
   * @param model  The model owning this event handler.
   * @param parent The parent web service.
   * @param struct The structure describing the event handler method.
   */
  public EventHandler(WebServiceModel model, WebService parent, EventHandlerStructure struct)
  {
    super(model, parent);
    update(struct);
  }

  /**
   * Every annotation property and the method name must match for a structure to denote this
   * handler. Return and parameter types are not compared, which is why update() rebuilds the AST
   * method each time.
   */
  protected boolean isMatch(EventHandlerStructure struct)
  {
    //all property equal - double bullet proof
    return ObjectUtil.areEqual(getControlReferenceFieldName(), struct.getControlReferenceFieldName()) &&
           ObjectUtil.areEqual(getEventSetClassName(), struct.getEventSetClassName()) &&
           ObjectUtil.areEqual(getEventName(), struct.getEventName()) &&
           ObjectUtil.areEqual(_name.getValue(), struct.getName());
                

  }

  @Override
  public String toString()
  {
    // Use this method for debugging only.
    return "EventHandler " + getName() + " controlReference " + getControlReferenceFieldName() +  " event set "+getEventSetClassName() + " event name " + getEventName()+ " method " + astMethod;
  }

  @Override
  protected void update(EventHandlerStructure struct)
  {
    // All attributes are replaced from the structure. The AST method is rebuilt so it carries the
    // current return and parameter types.
    super.update(struct);
    _name.setValue(struct.getName());
    _controlReferenceFieldName.setValue(struct.getControlReferenceFieldName());
    _eventSetClassName.setValue(struct.getEventSetClassName());
    _eventName.setValue(struct.getEventName());

    //init the ast method
    astMethod =
      new ASTMethod(EventHandlerStructure.EVENT_HANDLER,
                    struct.getReturnType(),
                    struct.getName(),struct.getParameterTypes());

  }

  /*=======================================================================*\
   |* Simple Property Getters
  \*=======================================================================*/

  /**
   * @see IEventHandler#getName()
   */
  public String getName()
  {
    return _name.getValue();
  }

  /**
   * Gets a factory for the creation of event handlers.
   */
  static final IModelObjectFactory<EventHandler , WebServiceModel, EventHandlerStructure> getFactory(final WebService parent)
  {
    return new IModelObjectFactory<EventHandler, WebServiceModel, EventHandlerStructure>()
    {
      public EventHandler create(WebServiceModel model, EventHandlerStructure struct)
      {
        return new EventHandler(model,parent, struct);
      }
    };
  }


  public MethodDeclaration getASTNode()
  {
    WebService parent = (WebService) getParent();
    TypeDeclaration type;
    // A handler declared in the web service type itself is read from the parent's AST. An
    // inherited one is read from the supertype's declaration in the model cache.
    if (getDeclaringType().equals(parent.getDeclaringType()))
    {
      type = parent.getASTNode();
    }
    else
    {
      // It is inherited.
      type = parent.getWebServiceModel().getCache().getTypeDeclaration(getDeclaringType());
    }

    return astMethod.findFirstMethodDeclaration(type);
  }

  public String getControlReferenceFieldName() { return _controlReferenceFieldName.getValue(); }

  public String getEventSetClassName() { return _eventSetClassName.getValue(); }

  public String getEventName() { return _eventName.getValue(); }

  public IStatus requestRemove()
  {
    WebServiceModel model = (WebServiceModel) this.getModelInternal();

    RequestRunner runner =
      new WebServiceModelRequestRunner(model)
      {
        // The handler is removed from the parent's own type declaration. canRemove() excludes
        // inherited handlers, so that is where it is declared.
        protected void runRequest()
        {
          // Remove from implementation.
          EventHandler.this.astMethod.removeFromType(((WebService) EventHandler.this.getParent()).getASTNode(), 
                        model.getPrimaryWriterContext());
        }

        @Override
        protected boolean canRunRequest()
        {
          return EventHandler.this.canRemove();
        }

        @Override
        protected List<IType> createValidationList()
        {
          // The declaring type is the single type validated before the edit.
          List<IType> types = new ArrayList<IType>(1);
          types.add(EventHandler.this.getDeclaringType());
          return types;
        }
      };
    return runRequest(runner);
  }

  /**
   * Determines if this event handler has syntax errors.
   *
   * @return Returns <code>true</code> if a diagnostic reports a syntax error.
   */
  protected boolean hasSyntaxErrors()
  {
    // Only Java syntax errors count. Other diagnostics, or none at all, leave the handler
    // removable.
    for(IDiagnostic diag : getDiagnostics())
    {
      if ((diag instanceof JavaDiagnostic) &&
          ((JavaDiagnostic) diag).isSyntaxError())
        return true;
    }
    return false;
  }

  public boolean canRemove()
  {
    // Can be removed from implementation, regardless of what happened to
    // the interface.
    return !((WebService) getParent()).isReadOnly() && !isInherited() && !hasSyntaxErrors();
  }
}
