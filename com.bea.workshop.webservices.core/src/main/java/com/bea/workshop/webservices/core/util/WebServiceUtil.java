package com.bea.workshop.webservices.core.util;

import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.webservices.core.WebServicesCorePlugin;
import com.bea.workshop.wls.core.facets.WlsEarFacet;

import java.io.FileNotFoundException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.wst.common.project.facet.core.FacetedProjectFramework;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

/**
 * Utilities to identify web services
 * 
 */
public class WebServiceUtil {

    public final static String WEB_SERVICE_CONTENT_TYPE_ID
        = "com.bea.workshop.webservices.core.webServiceSource";

    public final static String STANDARD_ANNOTATED_WEB_SERVICE_FEATURE_ID
        = "workshop.webservices";

    public final static String WLS_WEB_SERVICES_FEATURE_ID 
        = "wls.webservices";

    /**
     * The facets are looked up once, when the class is loaded.
     */
    public final static IProjectFacet STANDARD_ANNOTATED_WEB_SERVICE_FEATURE
        = ProjectFacetsManager.getProjectFacet(
        	    STANDARD_ANNOTATED_WEB_SERVICE_FEATURE_ID);

    public final static IProjectFacet WLS_WEB_SERVICE_FEATURE
        = ProjectFacetsManager.getProjectFacet(
        	    WLS_WEB_SERVICES_FEATURE_ID);

	private WebServiceUtil() {
	}
	
	/**
	 * Whether the project is the EAR proj for a web service.
	 */
	public static boolean isWebServiceProjectEAR(IProject project) {
	    return WlsEarFacet.isInstalled(project);
	}

    /**
     * Determine if the project is a web service project.
     */
    public static boolean isWebServiceProject(IProject project) {
        try {
            // Only the annotated web service facet is checked here. A CoreException is logged and
            // gives false.
            return FacetedProjectFramework.hasProjectFacet(
                	project,
                    STANDARD_ANNOTATED_WEB_SERVICE_FEATURE_ID);
        }
        catch (CoreException e) {
            LoggingService.logException(
                "com.bea.workshop.webservices.core", e);
        }
        return false;
    }

    /**
     * Whether the project is a WebLogic web service project.
     */
    public static boolean isWlsWebServiceProject(IProject project) {
        try {
            return FacetedProjectFramework.hasProjectFacet(
                	project, 
                    WLS_WEB_SERVICES_FEATURE_ID);
        }
        catch (CoreException e) {
            LoggingService.logException(
                "com.bea.workshop.webservices.core", e);
        }
        return false;
    }

	/**
	 * Whether the compilation unit is a Java web service.
	 * It uses the content type and the unit types if the file exists.
	 * Otherwise it return false.
	 */
    public static boolean isWebService(ICompilationUnit unit) {
    	return isWebService(unit, false);
    }

    /**
     * A unit is accepted only when its file has the web service content type. It must also declare
     * at least one type. Unless acceptInterfaces is set, its first type must not be an interface.
     */
    public static boolean isWebService(ICompilationUnit unit, boolean acceptInterfaces) {

        if (unit == null)
            return false;

        try {
        	// The cheaper content type test runs before the unit's types are parsed. A unit with
        	// no workspace resource yields null here and so gives false.
        	boolean wsContent = isWebService((IFile)unit.getCorrespondingResource());
        	if (!wsContent)
        		// short-circuit
        		return false;
        	
            IType[] itypes = unit.getTypes();
            if (itypes == null || itypes.length == 0)
            	return false;

            // Only the first top-level type is checked for being an interface.
            return (acceptInterfaces ? true : !itypes[0].isInterface());
        }
        catch (JavaModelException e) {
            WebServicesCorePlugin.log(e);
        }

        return false;
    }

    public static boolean isWebService(IFile file) {
        if (file == null || !file.exists())
            return false;

        IContentDescription contentDesc;
        try {
            contentDesc = file.getContentDescription();
            if (contentDesc == null)
                return false;

            IContentType contentType = contentDesc.getContentType();
            if (contentType == null)
                return false;

            return contentType.getId().equals(
                WEB_SERVICE_CONTENT_TYPE_ID);
        }
        catch (CoreException e) {
            // A file that is missing on disk, though its resource still exists, gives false
            // without logging.
            if(!(e.getStatus().getException() instanceof FileNotFoundException)) {
                    WebServicesCorePlugin.log(e);
            }
        }
        return false;
    }

    /**
     * Map an Object to this ICompilationUnit if it meets the criteria
     * of a Java web service content type.
     */
    public static ICompilationUnit mapObject(Object obj) {

        if (obj instanceof IAdaptable) {
            return mapAdaptable((IAdaptable)obj);
        }

        return null;
    }

    /**
     * Query for the ICompilationUnit or IFile under constraints.
     */
    private static ICompilationUnit mapAdaptable(IAdaptable adaptable) {

        // The compilation unit adapter is tried before the IFile adapter.
        ICompilationUnit unit =
            adaptable.getAdapter(ICompilationUnit.class);

        if (unit != null) {
            return mapUnit(unit);
        }

        IFile file = adaptable.getAdapter(IFile.class);

        if (file != null) {
            return mapFile(file);
        }

        return null;
    }

    /**
     * Map the IFile to the ICompilationUnit.
     */
    private static ICompilationUnit mapFile(IFile file) {

        // Non-Java files and files the Java model does not recognise give no compilation unit, so
        // the result is null.
        IJavaElement elem = JavaCore.create(file);
        if (elem != null && elem instanceof ICompilationUnit) {
            ICompilationUnit unit = (ICompilationUnit)elem;
            return mapUnit(unit);
        }

        return null;
    }

    /**
     * Return the unit if it holds web service content, otherwise null.
     */
    private static ICompilationUnit mapUnit(ICompilationUnit unit) {
        // Must contain web service content
		return (isWebService(unit, true) ? unit : null);
    }
}
