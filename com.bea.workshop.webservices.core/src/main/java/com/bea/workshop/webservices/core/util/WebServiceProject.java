/*
 * Wraps a Java project and derives fixed build folder handles from it: build/weboutput/WEB-INF
 * holds web.xml and weblogic.xml, and build/jws/weboutput/WEB-INF receives web service output. The
 * constructor only computes handles, and folders are created on disk only by the ensure methods
 * through PlatformUtil or FolderUtil. The context root and the input WEB-INF/lib folder are looked
 * up from the WebProject on each call. findWebServices walks the Java model's package fragments
 * and keeps units that WebServiceUtil accepts.
 */
package com.bea.workshop.webservices.core.util;

import com.bea.workshop.common.util.fileio.FolderUtil;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.web.project.core.WebProjectCorePlugin;
import com.bea.workshop.web.project.core.util.WebProject;
import com.bea.workshop.web.project.core.util.WebProjectManager;
import com.bea.workshop.webservices.core.WebServicesCorePlugin;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Web Service project abstraction.  Provides ways to access the various folders.
 */
public class WebServiceProject {

    private static final String JWS_FOLDER_NAME = "jws";

    private IJavaProject _javaProject;
    // $PROJ/build/weboutput/WEB-INF
    private IFolder _controlOutputWebInfFolder;
    // $PROJ/build/jws/weboutput/WEB-INF
    private IFolder _webServiceOutputWebInfFolder;


    /**
     * Returns null when JavaCore gives no Java project, so callers must check before use.
     */
    public static WebServiceProject forProject(IProject project) {
        IJavaProject jp = JavaCore.create(project);
        return (jp == null ? null : new WebServiceProject(jp));
    }

    public WebServiceProject(IJavaProject javaProject) {
        _javaProject = javaProject;
        // Handles are relative to the project, so for project P the service folder is
        // /P/build/jws/weboutput/WEB-INF whether or not it exists yet.
        IPath path = new Path("build");

        IPath controlOutputWebInfPath = path.append("weboutput");
        IPath webServiceOutputWebInfPath = path.append(JWS_FOLDER_NAME).append("weboutput");

        IProject p = javaProject.getProject();
        _controlOutputWebInfFolder = p.getFolder(controlOutputWebInfPath.append("WEB-INF"));
        _webServiceOutputWebInfFolder = p.getFolder(webServiceOutputWebInfPath.append("WEB-INF"));
    }

    public IFolder getClassesFolder() throws JavaModelException {
        // The output location is a full workspace path that starts with the project name, so it is
        // resolved from the workspace root, not from the project.
        IPath path = _javaProject.getOutputLocation(); // e.g., build/classes
        return _javaProject
            .getProject().getWorkspace().getRoot().getFolder(path);
    }

    public IJavaProject getJavaProject() {
        return _javaProject;
    }

    public IProject getProject() {
        return _javaProject.getProject();
    }

    public String getContextRoot() {
        return getWebProject().getWebAppContextRoot();
    }

    public IFile getWebFile() {
        return _controlOutputWebInfFolder.getFile("web.xml");
    }

    public IFile getWeblogicFile() {
        return _controlOutputWebInfFolder.getFile("weblogic.xml");
    }

    public IFolder getOutputWebRootFolder() {
        // The parent of WEB-INF is build/jws/weboutput, which is always a folder, so the cast
        // holds.
        return (IFolder)_webServiceOutputWebInfFolder.getParent();
    }

    public IFolder getOutputWebInfFolder() {
        return _webServiceOutputWebInfFolder;
    }

    public IFolder ensureEmptyOutputWebInfFolder(IProgressMonitor monitor) throws CoreException {
		// Creation must come first, because emptying skips a missing folder; it also creates any
		// missing parent folders and marks them derived.
		PlatformUtil.ensureFolder(_webServiceOutputWebInfFolder, true, monitor);
		// Deletes every member, recursing into subfolders first, and leaves the WEB-INF folder
		// itself in place.
		PlatformUtil.ensureEmptyFolder(_webServiceOutputWebInfFolder, monitor);
		return _webServiceOutputWebInfFolder;
	}

    public WebProject getWebProject() {
        return WebProjectManager.getWebProject(getProject());
    }

    public IFolder ensureOutputSourceFolder(IProgressMonitor monitor)
            throws CoreException {

        // Gives build/jws/.src under the project.
        String projectRelativePath
            = (new Path(JWS_FOLDER_NAME).append(".src")).toString();

        IProject project = getProject();
        IPath outputBuildPath = new Path("build");
        IPath outputSourcePath = outputBuildPath.append(projectRelativePath);
        IFolder outputSourceFolder = project.getFolder(outputSourcePath);

        if (outputSourceFolder.exists())
            return outputSourceFolder;

        try {
            // Refreshing lets the workspace see a folder made on disk outside Eclipse; a failed
            // refresh is only logged and creation still goes ahead.
            project.refreshLocal(IProject.DEPTH_INFINITE, monitor);
        }
        catch (CoreException e) {
            LoggingService.logException(
                    WebProjectCorePlugin.getDefault(), e);
        }

        FolderUtil.createFolder(project, outputSourceFolder);
        // Marked derived only when newly created here; an existing folder returns above unchanged.
        outputSourceFolder.setDerived(true);

        return outputSourceFolder;
    }

    /**
     * Get the lib folder under WEB-INF.
     */
    public IFolder getInputWebInfLibFolder() {
        IFolder webInfFolder = getWebProject().getWebInfFolder();
        return webInfFolder.getFolder("lib");
    }

    public Collection<ICompilationUnit> findWebServices() {
        Collection<ICompilationUnit> result = new ArrayList<ICompilationUnit>();
        try {
            IPackageFragment[] pkgs = _javaProject.getPackageFragments();
            for (IPackageFragment pkg : pkgs) {
                // Don't search package and resource that we don't own
                if (pkg.exists()) {
                    IResource pkgResource = pkg.getCorrespondingResource();
                    if (pkgResource != null) {
                        ICompilationUnit[] units = pkg.getCompilationUnits();
                        for (ICompilationUnit unit : units) {
                            // Uses the overload that rejects units whose first type is an
                            // interface.
                            if (WebServiceUtil.isWebService(unit)) {
                                result.add(unit);
                            }
                        }
                    }
                }
            }
        }
        catch (JavaModelException e) {
            // Errors are only traced, so the caller receives whatever units were found before the
            // failure.
            LoggingService.traceException(WebServicesCorePlugin.getDefault(), e);
        }
        return result;
    }
}
