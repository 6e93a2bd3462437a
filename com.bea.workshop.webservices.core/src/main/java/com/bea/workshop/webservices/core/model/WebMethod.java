/*
 * WebMethod holds one web service method's state as model attributes, which update copies from a
 * WebMethodStructure and which the constructor fills at once. Each edit goes through a request
 * method that first checks the matching can method and returns an error status if it is refused.
 * Otherwise the edit is handed to the attribute's requestSetValue. AST nodes are not stored:
 * astMethod, keyed by name and parameter types, is asked to locate the declaration in the
 * implementation or interface type each time. Setting a conversation phase also makes the
 * enclosing type Serializable.
 */
package com.bea.workshop.webservices.core.model;

import com.bea.workshop.common.ast.WriterContext;
import com.bea.workshop.common.ast.WriterUtil;
import com.bea.workshop.common.model.AbstractModelObject;
import com.bea.workshop.common.model.ModelEditException;
import com.bea.workshop.webservices.core.WebServicesCorePlugin;
import com.bea.workshop.webservices.core.model.reader.ASTMethod;
import com.bea.workshop.webservices.core.model.structure.WebMethodStructure;
import com.bea.workshop.webservices.core.model.template.WebMethodBean;
import com.bea.workshop.webservices.core.util.WebServiceUtil;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jface.text.BadLocationException;

/**
 * Base implementation of IWebMethod
 */
abstract class WebMethod extends WebServiceModelObject<WebMethodStructure, MethodDeclaration> implements IWebMethod {
    
    /**
     * Key of name and parameter types, used by isMatch and by both AST lookups; update rebuilds it
     * so it always mirrors the current name and parameter list.
     */
    protected ASTMethod astMethod;
    
    private AbstractModelObject.Attribute _name = new AbstractModelObject.Attribute(this, "name");
    private AbstractModelObject.Attribute _returnType = new AbstractModelObject.Attribute(this, "returnType");
    private AbstractModelObject.Attribute _parameterTypes = new AbstractModelObject.Attribute(this, "parameterTypes");
    private AbstractModelObject.Attribute _parameterNames = new AbstractModelObject.Attribute(this, "parameterNames");
    private AbstractModelObject.Attribute _exceptionTypes = new AbstractModelObject.Attribute(this, "exceptionTypes");
    private AbstractModelObject.Attribute _isImplemented = new AbstractModelObject.Attribute(this, PROP_IsImplemented);
    private AbstractModelObject.Attribute _isSeiOverriding = new AbstractModelObject.Attribute(this, PROP_ISSEIOveridden);
    private AbstractModelObject.Attribute _isSeiInherited = new AbstractModelObject.Attribute(this, PROP_IsSEIInherited);
    private AbstractModelObject.Attribute _seiDeclaringType = new AbstractModelObject.Attribute(this, PROP_SeiDeclaringType);
    private MarkerAnnotationAttribute _buffered = new MarkerAnnotationAttribute(
        PROP_MessageBuffer, WebMethodStructure.BUFFERED, false);
    private MarkerAnnotationAttribute _oneWay = new MarkerAnnotationAttribute(
        PROP_OneWay, WebMethodStructure.ONE_WAY);
    
    
    /**
     * Conversation phase attribute whose write step also edits the enclosing type, so that a set
     * phase leaves that type Serializable.
     */
    private ASTAttribute<Phase> _phase = new ASTAttribute<Phase>(
        PROP_ConversationPhase, WebMethodStructure.PHASE, false) {
        
        @Override
        protected boolean updateArtifact(BodyDeclaration declaration, Phase value, WriterContext ctx)
            throws ModelEditException {
            
            // The annotation is written or removed first; the Serializable step runs only when a
            // phase is kept.
            super.updateArtifact(declaration, value, ctx);
            
            if (!shouldRemove(value)) {
                
                // The method's parent node is taken to be its enclosing type declaration.
                ensureSerializable((TypeDeclaration)declaration.getParent(), ctx);
            }
            
            // Reports success whatever the superclass call returned.
            return true;
        }  
                
        
        
        @Override
        protected boolean shouldRemove(Phase phase) {
            
            // Both null and Phase.None mean no annotation, so either one removes it rather than
            // writing a value.
            return phase == null || phase == Phase.None;
        }
        
        
        @Override
        protected String valueToString(Phase phase) {
            
            // The annotation text comes from the enum constant's own annotation value, not from
            // its Java name.
            return phase.getAnnotationValue();
        }
        
        
        // Adds java.io.Serializable to the implemented interfaces; the serialVersionUID field of
        // 1L is added only to classes, since an interface cannot declare a private field.
        private void ensureSerializable(TypeDeclaration type, WriterContext ctx) throws ModelEditException {
            
            try {
                WriterUtil.ensureInterfaceImplemented(type, "java.io.Serializable", ctx);
                
                if (!type.isInterface()) {
                            
                    WriterUtil.ensureFieldPresent(
                        type, "serialVersionUID", 
                        "private static final long serialVersionUID = 1L;", ctx);
                }
            }
            catch (BadLocationException ble) {
                
                // Text location and core failures are both wrapped, so callers of updateArtifact
                // see only ModelEditException.
                throw new ModelEditException("error ensuring serializable", ble); 
            }
            catch (CoreException ce) {
                
                throw new ModelEditException("error ensuring serializable", ce);
            }
        }
    };
    
    /**
     * Constructs Web Method property.
     *
     * @param model   the web service model
     * @param parent  a service property
     * @param struct  the web method structure
     */
    public WebMethod(WebServiceModel model, WebService parent, WebMethodStructure struct) {
        
        super(model, parent);
        
        // Runs during construction, so every attribute and astMethod is set before the object is
        // handed out; subclass overrides of update run before the subclass's own field
        // initializers.
        update(struct);
    }
    
    
    /**
     * Decides whether a freshly read structure describes this same method.
     */
    protected boolean isMatch(WebMethodStructure struct) {
        
        // Only the name and parameter types are compared; return type, exceptions, phase and flags
        // are ignored, so a structure differing only in those still matches.
        return astMethod.equals(new ASTMethod(null, struct.getName(), struct.getParameterTypes()));
    }
    
    
    @Override
    protected void update(WebMethodStructure struct) {
        
        // The base class update runs before any attribute here is refreshed.
        super.update(struct);
        
        _name.setValue(struct.getName());
        _phase.setValue(struct.getPhase());
        _buffered.setValue(struct.isBuffered());
        _oneWay.setValue(struct.isOneWay());
        _returnType.setValue(struct.getReturnType());
        _parameterTypes.setValue(struct.getParameterTypes());
        _parameterNames.setValue(struct.getParameterNames());
        _exceptionTypes.setValue(struct.getExceptionTypes());
        // Rebuilt from the same name and parameter types set just above, keeping the lookup key in
        // step with getName and getParameterTypes.
        astMethod = new ASTMethod(null, struct.getName(), struct.getParameterTypes());
        _isImplemented.setValue(struct.isImplemented());
        _seiDeclaringType.setValue(struct.getSeiDeclaringType());
        _isSeiInherited.setValue(struct.isSeiInherited());
        _isSeiOverriding.setValue(struct.isSeiOverridden());
    }
    
    
    public IWebMethod.Phase getConversationPhase() {
    
        return _phase.getValue();
    }
    
    
    @Override
    public MethodDeclaration getASTNode() {
        
        // Searched fresh on each call inside the declaration chosen by getImplementationParent, so
        // it tracks the current AST.
        return astMethod.findFirstMethodDeclaration(getImplementationParent());
    }
    
    
    public IStatus requestRemove() {
        
        return runRequest(new RemoveWebMethodRequestRunner(this));
    }
    
    
    public boolean canRemove() {
        
        return new RemoveWebMethodRequestRunner(this).canRunRequest();
    }
    
    
    public IStatus requestSetConversationPhase(IWebMethod.Phase phase) {
    
        // Refused requests return an ERROR status instead of touching the attribute.
        if (!canSetConversationPhase())
        
            return error("can not set conversation phase to: " + phase);
        
        return _phase.requestSetValue(phase);
    }
    
    
    public boolean canSetConversationPhase() {
        
        WebService parent = (WebService) getParent();
        
        // A service started from WSDL never allows the phase to change, whatever the other checks
        // say.
        if (parent.isStartFromWsdl()) {
            
            return false;
        }
        
        // not binary, declared in impl, not inherited
        return !getDeclaringType().isBinary() && parent.isServiceImplementation() && 
            isImplemented() && !isInherited() &&
            WebServiceUtil.isWlsWebServiceProject(getModel()
                .getArtifact().getResource().getProject());
    }
    
    
    public boolean isBuffered() {
    
        return _buffered.getValue();    
    }
    
    
    public IStatus requestSetBuffered(boolean isBuffered) {
    
        if (!canSetBuffered())
        
            return error("can not set message buffered: " + isBuffered);
        
        return _buffered.requestSetValue(isBuffered);
    }
    
    
    public boolean canSetBuffered() {
        
        // Same conditions as canSetConversationPhase except that the WSDL-first check is absent.
        return !getDeclaringType().isBinary() && ((WebService)getParent()).isServiceImplementation()
        && isImplemented() && !isInherited() &&
        WebServiceUtil.isWlsWebServiceProject(getModel()
            .getArtifact().getResource().getProject());
    }
    
    
    public boolean isOneWay() {
        
        return _oneWay.getValue();    
    }
    
    
    public IStatus requestSetOneWay(boolean isOneWay) {
        
        if (!canSetOneWay())
        
            return error("can not set one way: " + isOneWay);
        
        return _oneWay.requestSetValue(isOneWay);
    }
    
    
    public boolean canSetOneWay() {
        
        // Depends only on the interface side: its declaring type must be source and the method
        // must not be inherited through the SEI.
        return !getInterfaceDeclaringType().isBinary() && !isSeiInherited();
    }
    
    
    public String getReturnType() {
        
        return (String) _returnType.getValue();
    }
    
    
    @SuppressWarnings("unchecked")
    public List<String> getParameterTypes() {
        
        return (List<String>) _parameterTypes.getValue();
    }
    
    
    public String getName() {
        
        return getMethodName();
    }
    
    
    public String getMethodName() {
        
        return (String) _name.getValue();
    }
    
    
    @SuppressWarnings("unchecked")
    public List<String> getParameterNames() {
        
        return (List<String>) _parameterNames.getValue();
    }
    
    
    @SuppressWarnings("unchecked")
    public List<String> getExceptionTypes() {
        
        return (List<String>) _exceptionTypes.getValue();
    }
    
    
    public MethodDeclaration getInterfaceASTNode() {
        
        return astMethod.findFirstMethodDeclaration(getInterfaceParent());
    }
    
    
    public boolean isImplemented() {
        
        return (Boolean)_isImplemented.getValue();
    }
    
    
    protected TypeDeclaration getImplementationParent() {
        
        WebService parent = (WebService) getParent();
        
        // An inherited method lives in its declaring supertype, whose declaration comes from the
        // model's TypeCache; otherwise the service's own AST node is used.
        return isInherited() ? 
            parent.getWebServiceModel().getCache().getTypeDeclaration(getDeclaringType()) :
                parent.getASTNode();
    }
    
    
    protected TypeDeclaration getInterfaceParent() {
        
        WebService svc = (WebService)getParent();
        
        // Yields null when the service is not source split; otherwise SEI-inherited methods are
        // found in the declaring interface's cached declaration, and all others in the service's
        // interface node.
        return svc.isSourceSplit() ? 
            isSeiInherited() ? 
                svc.getWebServiceModel().getCache().getTypeDeclaration(getInterfaceDeclaringType()) :
                    svc.getInterfaceASTNode() : null;
    }
    
    
    public IType getInterfaceDeclaringType() {
    
        return (IType) _seiDeclaringType.getValue();
    }
    
    
    public IStatus requestAddImplementation() {
        
        // Asking to implement an already implemented method is not an error, only a cancel.
        if (isImplemented()) {
            
            return Status.CANCEL_STATUS;
        }
        
        // create bean
        WebMethodBean bean = new WebMethodBean(this);
        // The bean built from this method is passed to the parent service, which performs the
        // actual insertion.
        return ((WebService)getParent()).requestAddWebMethod(bean);
    }
    
    
    public boolean canAddImplementation() {
        
        WebService parent = (WebService)getParent();
        
        // Requires a missing implementation, a parent that allows adding one, and a parent that is
        // the service implementation.
        return !isImplemented() && 
            parent.canAddWebMethodImplementation() &&
            parent.isServiceImplementation();
    }
    
    
    public boolean isSeiInherited() {
        
        return (Boolean)_isSeiInherited.getValue();
    }
    
    
    public boolean isSeiOverriding() {
        
        return (Boolean)_isSeiOverriding.getValue();
    }
    
    
    public boolean isReadOnly() {
        
        // Because && binds tighter than ||, this is true when both declaring types are binary, or
        // whenever there are syntax errors; a source implementation with a binary interface and no
        // syntax errors is editable.
        return getDeclaringType().isBinary() && 
        getInterfaceDeclaringType().isBinary() || hasSyntaxErrors();
    }
    
    
    protected IStatus error(String msg) {
        
        // Status code -1 with no exception, tagged with the plugin bundle's symbolic name.
        return new Status(IStatus.ERROR, WebServicesCorePlugin.getDefault()
            .getBundle().getSymbolicName(), -1, msg, null);
    }
}
