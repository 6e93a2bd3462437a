package com.bea.workshop.webservices.core.publish;

import com.bea.workshop.webservices.core.WebServicesCoreMessages;
import com.bea.workshop.webservices.core.compiler.WebServiceProjectCompiler;
import com.bea.workshop.webservices.core.runtimes.WSRuntime;
import com.bea.workshop.webservices.core.util.WebServiceProject;
import com.bea.workshop.webservices.core.util.WebServiceUtil;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * This class provides code for building a web service project in support of
 * export operations. The build step is executed before exporting a web service
 * project using the project compiler supplied by the project's web service runtime.
 */
public class PreExportCompiler {

    /**
     * Build the specified web service project.
     * @see WebServiceProjectCompiler#build(IProgressMonitor)
     * @param project IProject denoting the web service project to build.
     * @param monitor Used to report on the progress of the build.
     * @throws ExecutionException Thrown if the build fails.
     */
    public static void buildProject(IProject project, IProgressMonitor monitor)
            throws ExecutionException {
        // A project that does not exist or is not a web service project is skipped without any
        // error.
        WebServiceProject wsProject = getWebServiceProject(project);
        if (wsProject == null) {
            return;
        }
        // A project with no web service runtime is also skipped without building.
        WSRuntime runtime = project.getAdapter(WSRuntime.class);
        if (runtime == null) {
            return;
        }
        WebServiceProjectCompiler builder =
                runtime.getWebServiceProjectCompiler();
        // Any exception from the build, checked or unchecked, is reported as one
        // ExecutionException that names the project.
        try {
            builder.build(monitor);
        }
        catch (Exception e) {
            String msg =
                    WebServicesCoreMessages.getFormattedString("ExportOperation.error.build", //$NON-NLS-1$
                            project.getName());
            throw new ExecutionException(msg, e);
        }
        finally {
            // The runtime is closed on every path, after a successful build and after a failed
            // one.
            runtime.close();
        }
    }

    /**
     * Check a passed in project to see if it is one that is supported while also
     * retrieving a web service project from that potential project.
     * @param project Project to check and possibly retrieve a web service project from.
     * @return WebServiceProject that has been retrieved from the passed IProject. Will return
     * null if the project does not exist or is not a web service project.
     */
    private static WebServiceProject getWebServiceProject(IProject project) {
        if (project.exists() && WebServiceUtil.isWebServiceProject(project)) {
            return WebServiceProject.forProject(project);
        }
        return null;
    }
}
