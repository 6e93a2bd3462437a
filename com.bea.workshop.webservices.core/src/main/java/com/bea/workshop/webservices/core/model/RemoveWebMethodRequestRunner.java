package com.bea.workshop.webservices.core.model;

import com.bea.workshop.common.model.ModelEditException;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.IType;

/**
 * A simple request runner for use with the removal of web methods.
 */
class RemoveWebMethodRequestRunner extends WebServiceModelRequestRunner
{
    /**
     * The method to remove.
     */
    private final WebMethod _method;

    /**
     * If the java style of the service spans over two source files
     * (one source file for the service endpoint interface and one for
     * the service endpoint implementation).
     */
    private boolean _shouldModifySEI = false;

    /**
     * Create a new request runner for removing the given web method.
     *
     * @param method The method which is to be removed.
     */
    public RemoveWebMethodRequestRunner(WebMethod method)
    {
        super((WebServiceModel) method.getModel());
        _method = method;
    }

    protected boolean canRunRequest()
    {
        // Both the implementation and interface declaring types must be source, and the method
        // must be free of syntax errors. It must also be declared here, not inherited or provided
        // only by the interface.
        return
        !_method.getDeclaringType().isBinary() &&
        !_method.getInterfaceDeclaringType().isBinary() &&
        !_method.hasSyntaxErrors() &&
        !_method.isInherited() && !_method.isSeiInherited();
    }

    protected List<IType> createValidationList()
    {
        // Check the interface compilation unit, if any
        _shouldModifySEI = _model.getWebService().isSourceSplit();

        IType seiType = _model.getInterfaceArtifact();

        List<IType> types = new ArrayList<IType>(2);

        // The interface is listed first, then the implementation, which is always validated.
        if (_shouldModifySEI && seiType != null)
        {
            // Implementation can be a client, and SEI a web service, so
            // there may not necessarily be a service endpoint interface
            // to manipulate.
            types.add(seiType);
        }
        types.add(_model.getArtifact());
        return types;
    }

    protected void runRequest() throws ModelEditException
    {
        assert hasValidationCompleted();

        if (_shouldModifySEI)
        {
            _method.astMethod.removeFromType( _method.getInterfaceParent() ,
                                          _model.getInterfaceWriterContext());
        }
        // The implementation is edited in every case, the interface only when the source is split.
        _method.astMethod.removeFromType( _method.getImplementationParent() ,
                                      _model.getPrimaryWriterContext());
  }
}
