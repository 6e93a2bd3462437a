/*
 * Describes one web service as a server module artifact: the module it belongs to, a path within
 * that module and the Java compilation unit that defines it, each readable through a getter.
 */
package com.bea.workshop.webservices.core.publish;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IModuleArtifact;

public class WebServiceResource implements IModuleArtifact
{
    private IModule _module;
    private IPath _path;

    public WebServiceResource( IModule module, IPath path, ICompilationUnit cu)
    {
        _module = module;
        _path = path;
        // This null check runs only when assertions are enabled with -ea; without them the unit is
        // stored as given.
        assert (cu != null);
        _cu = cu;
    }
    /* (non-Javadoc)
     * @see org.eclipse.wst.server.core.IModuleArtifact#getModule()
     */
    public IModule getModule() { return _module; }
    /* (non-Javadoc)
     * @see org.eclipse.wst.server.core.IModuleArtifact#getPath()
     */
    public IPath getPath() { return _path; }

    public ICompilationUnit getCompilationUnit()
    {
      return _cu;
    }
    private ICompilationUnit _cu;
    public String toString()
    {
        return "WebServiceResource [module=" + _module + ", path=" + _path + "]";
    }

}
