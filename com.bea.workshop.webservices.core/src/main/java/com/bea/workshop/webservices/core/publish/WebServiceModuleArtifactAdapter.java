package com.bea.workshop.webservices.core.publish;

import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.web.project.core.util.WebProject;
import com.bea.workshop.web.project.core.util.WebProjectManager;
import com.bea.workshop.webservices.core.WebServicesCorePlugin;
import com.bea.workshop.webservices.core.compiler.InvalidWebServiceException;
import com.bea.workshop.webservices.core.gen.WebServicesException;
import com.bea.workshop.webservices.core.runtimes.WSRuntime;
import com.bea.workshop.webservices.core.util.WebServiceUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IModuleArtifact;
import org.eclipse.wst.server.core.model.ModuleArtifactAdapterDelegate;

/**
 * Provides a ModuleArtifact for a given source object.  For web service projects,
 * the source object is a Java CompilationUnit and the module artifact provided is a 
 * WebServiceResource that represents the location of the web service in a 
 * deployable web application.
 */
public class WebServiceModuleArtifactAdapter 
        extends ModuleArtifactAdapterDelegate {

    /**
     * Returns an IModuleArtifact for the given object or null if cannot.  
     * It delegates to the createModuleArtifact method to provide the IModuleArtifact.
     * 
     * @param obj java element to adapt.  Should be a CompilationUnit for a service/client 
     *        within a web service project.
     * @return an IModuleArtifact for the given object or null if cannot
     */
    public IModuleArtifact getModuleArtifact(Object obj) {
        // Objects that do not map to a compilation unit give null.
        ICompilationUnit unit = WebServiceUtil.mapObject(obj);
        if (unit != null) {
            try {
                return createModuleArtifact(unit);
            }
            catch (RuntimeException cnfe) {
                LoggingService.logException(WebServicesCorePlugin
                        .getDefault(), cnfe);
                return null;
            }
        }
        return null;
    }
    
    private static IModuleArtifact createModuleArtifact( ICompilationUnit unit ) {
        //find service uri of generated service
        String uri = null;
        WSRuntime runtime = unit.getAdapter(WSRuntime.class);
        // A unit with no web service runtime has no service URI, so there is no artifact.
        if (runtime == null) return null;
        try {
            uri = runtime.getServiceUri();
        }
        catch (WebServicesException e) {
            // A runtime error is logged. An invalid web service, caught below, gives null without
            // logging.
            WebServicesCorePlugin.log(e);
            return null;
        }
        catch (InvalidWebServiceException e) {
            return null;
        }
        finally {
            // Closed on every path, including the early returns above, and before uri is used.
            runtime.close();
        }

        IPath webPath = new Path(uri);
        IProject project = unit.getJavaProject().getProject();
        WebProject webProject = WebProjectManager.getWebProject(project);
        
        if (webProject == null) return null;
        // The artifact needs a web module to be deployed into, so a web project without one gives
        // null.
        if (webProject.containsWebModule()) {
            IModule module = webProject.getModule();
            return new WebServiceResource(module, webPath, unit);
        }
        return null;
    }
}
