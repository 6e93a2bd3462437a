/*
 * Holds the edit state for a web service whose primary type may be joined by an interface type and
 * a callback type. startEdit opens a writer context on each of these that has a compilation unit,
 * and model objects reach those contexts through the package-private getters while the edit runs.
 * endEdit writes the interface and callback contexts before the primary one, invalidating the type
 * cache for each unit as it goes. Outside an edit, the CompilationUnit getters parse the source
 * instead. The three setters must run while no edit is in progress, and each then refreshes the
 * external event adapter's listener.
 */
package com.bea.workshop.webservices.core.model;

import com.bea.workshop.common.ast.EditUtil;
import com.bea.workshop.common.ast.ReaderUtil;
import com.bea.workshop.common.ast.WriterContext;
import com.bea.workshop.common.model.AbstractComponentModel;
import com.bea.workshop.common.model.AbstractExternalEventAdapter;
import com.bea.workshop.common.model.ISingleEditRequest;
import com.bea.workshop.common.model.ModelEditException;
import com.bea.workshop.common.model.RequestRunner;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jface.text.BadLocationException;

/**
 * The top-level model object which represents the Web Service model.
 */
public final class WebServiceModel extends AbstractComponentModel<IType> implements IWebServiceModel {
    /**
     * Null outside an edit; set by startEdit and cleared in endEdit's finally block.
     */
    private WriterContext _writerContext;
    /**
     * Stays null when there is no interface type or it has no compilation unit, so
     * getInterfaceWriterContext can return null even during an edit.
     */
    private WriterContext _interfaceContext;
    private WriterContext _callbackContext;
    private IType _interfaceArtifact;
    private IType _callbackArtifact;
    /**
     * Built with one supertype exclusion; endEdit invalidates the entry for each unit it writes.
     */
    private TypeCache _cache;

    WebServiceModel(IType artifact) {
        super(artifact);
        _cache = new TypeCache()
            .addSuperTypeExclusion("weblogic.wsee.jws.CallbackInterface");
        // Registered once at construction, so every model instance carries its own tracker.
        addListener(new WebServiceUsageTracker(this, "com.bea.workshop.webservices.core"));
    }

    void setInterfaceArtifact(IType interfaceArtifact) {
        assert !isEditInProgress();
        _interfaceArtifact = interfaceArtifact;

        ((WebServiceExternalEventAdapter)_eventAdapter).updateListener();
    }

    void setCallbackArtifact(IType callbackArtifact) {
        assert !isEditInProgress();
        _callbackArtifact = callbackArtifact;

        ((WebServiceExternalEventAdapter)_eventAdapter).updateListener();
    }

    void setPrimary(IType newPrimary) {
        assert !isEditInProgress();
        // Rekeys the manager's map before setArtifact, because updateModelKey looks the entry up
        // under the old primary type that getArtifact still returns here.
        WebServiceModelManager.updateModel(getArtifact(), newPrimary, this);
        setArtifact(newPrimary);

        ((WebServiceExternalEventAdapter)_eventAdapter).updateListener();
    }

    protected AbstractExternalEventAdapter createExternalEventAdapter() {
        return new WebServiceExternalEventAdapter(this);
    }

    public IWebService getWebService() {
        return getSingletonModelObject(IWebService.class);
    }

    TypeCache getCache() {
        return _cache;
    }
    
    protected void startEdit() throws ModelEditException {
        super.startEdit();
        try {
            // The primary context is opened first, and a CoreException from any of the three
            // openings surfaces as a ModelEditException.
            _writerContext = EditUtil.startEdit(getArtifact().getCompilationUnit());
            // Binary types have no compilation unit, so they get no context and cannot be written
            // during the edit.
            if (_interfaceArtifact != null && _interfaceArtifact.getCompilationUnit() != null) {
                _interfaceContext = EditUtil.startEdit(_interfaceArtifact.getCompilationUnit());
            }
            if (_callbackArtifact != null && _callbackArtifact.getCompilationUnit() != null) {
                _callbackContext = EditUtil.startEdit(_callbackArtifact.getCompilationUnit());
            }
        }
        catch (CoreException ce) {
            throw new ModelEditException(ce);
        }
    }

    protected void endEdit() throws ModelEditException {
        assert isEditInProgress() : "No edit is currently in progress";
        try {
        	// A null context means the interface was not opened in startEdit, so there is nothing
        	// to write or invalidate for it.
        	if (_interfaceContext != null) {
        		_cache.invalidate(_interfaceArtifact.getCompilationUnit());
                EditUtil.endEdit(_interfaceContext);
        	}

        	if (_callbackContext != null) {
        		_cache.invalidate(_callbackArtifact.getCompilationUnit());
                EditUtil.endEdit(_callbackContext);
        	}
        	
        	//  write the primary artifact last
    		_cache.invalidate(getArtifact().getCompilationUnit());
            EditUtil.endEdit(_writerContext);
        }
        catch (BadLocationException ble) {
            throw new ModelEditException(ble);
        }
        catch (CoreException ce) {
            throw new ModelEditException(ce);
        }
        finally {
            // Cleared even when writing fails, so that the CompilationUnit getters fall back to
            // parsing and the next startEdit starts from empty contexts; super.endEdit runs last.
            _writerContext = null;
            _interfaceContext = null;
            _callbackContext = null;
            super.endEdit();
        }
    }

    WriterContext getInterfaceWriterContext() {
        assert isEditInProgress() : "Shouldn't be referencing InterfaceWriterContext outside of an edit";
        return _interfaceContext;
    }

    WriterContext getPrimaryWriterContext() {
        assert isEditInProgress() : "Shouldn't be referencing ImplemtationWriterContext outside of an edit";
        return _writerContext;
    }

    WriterContext getCallbackWriterContext() {
        assert isEditInProgress() : "Shouldn't be referencing CallbackWriterContext outside of an edit";
        return _callbackContext;
    }
    
    /**
     * Prefers the edit's AST, so reads during an edit see pending changes. For example, reading
     * the interface outside an edit finds _interfaceContext null and parses the interface source
     * afresh. The result is null when the type is missing, or when the type is binary and there is
     * no context.
     */
    private CompilationUnit getCompilationUnit(WriterContext ctx, IType itype) {
        if ( itype == null )
            return null;
        return ctx != null
                ? ctx.getCompilationUnit()
                : itype.getCompilationUnit() != null
                    ? ReaderUtil.parse(itype.getCompilationUnit(), true)
                    : null;
    }

    /**
     * Get the current {@link CompilationUnit} for the primary artifact. If there is
     * an edit in progress, that {@code CompilationUnit} is returned; otherwise
     * the artifact is parsed.
     */
    CompilationUnit getPrimaryCompilationUnit() {
        return getCompilationUnit(_writerContext, getArtifact());
    }

    /**
     * Get the current {@link CompilationUnit} for the interface artifact. If there is
     * an edit in progress, that {@code CompilationUnit} is returned; otherwise
     * the artifact is parsed.
     */
    CompilationUnit getInterfaceCompilationUnit() {
        return getCompilationUnit(_interfaceContext, _interfaceArtifact);
    }

    /**
     * Get the current {@link CompilationUnit} for the callback artifact. If there is
     * an edit in progress, that {@code CompilationUnit} is returned; otherwise
     * the artifact is parsed.
     */
    CompilationUnit getCallbackCompilationUnit() {
        return getCompilationUnit(_callbackContext, _callbackArtifact);
    }

    public IType getInterfaceArtifact() {
        return _interfaceArtifact;
    }

    public String toString() {
        return "WebServiceModel " + getArtifact().getFullyQualifiedName();
    }

    public IType getCallbackArtifact() {
        return _callbackArtifact;
    }

    /**
     * A missing artifact counts as writable; only binary types are reported as read-only.
     */
    private boolean isArtifactReadOnly(IType artifact) {
        return artifact != null ? artifact.isBinary() : false;
    }

    /**
     * Tell whether the interface artifact of this Web Service is read only.
     */
    public boolean isInterfaceArtifactReadOnly() {
        return isArtifactReadOnly(_interfaceArtifact);
    }

    /**
     * Tell whether the callback artifact of this Web Service is read only.
     */
    public boolean isCallbackArtifactReadOnly() {
        return isArtifactReadOnly(_callbackArtifact);
    }

    /**
     * Tell whether this Web Service is implemented by a read only artifact.
     */
    public boolean isPrimaryArtifactReadOnly() {
        return isArtifactReadOnly(getArtifact());
    }

    public IStatus runRequest(final ISingleEditRequest request) {
        // The wrapped request's returned status becomes the runner's status, and validateEdit
        // always returns OK, so no validation step can block the edit.
        RequestRunner wrapper = new RequestRunner(this) {
            protected void runRequest() throws ModelEditException {
                IStatus status = request.runRequest();
                setStatus(status);
            }

            protected IStatus validateEdit() {
                return Status.OK_STATUS;
            }
        };
        // Hands the wrapper to the inherited runRequest, which drives the edit cycle around it.
        return runRequest(wrapper);
    }
}
