/*
 * Acts as a workspace builder that does nothing on ordinary builds and, on clean, removes the web
 * service build output of the project. Cleaning first removes the plugin's problem markers. It
 * then refreshes and deletes the generated source, web output and class folders under build,
 * recreating only the generated source folder, empty. A failure is logged, recorded as an error
 * marker on the project and shown in an error dialog.
 */
package com.bea.workshop.webservices.core.publish;

import com.bea.workshop.common.ui.dialogs.DialogService;
import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.controls.core.ControlsCorePlugin;
import com.bea.workshop.webservices.core.WebServicesCorePlugin;

import java.util.Map;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;

public class
  WebServicesPublishCleaner
  extends IncrementalProjectBuilder
  {

    public static final String PLUGIN_ID = "com.bea.workshop.webservices.core";
    /**
     * Builder id formed from the plugin id, giving
     * com.bea.workshop.webservices.core.WebServicesPublishCleaner.
     */
    public static final String ID = PLUGIN_ID + ".WebServicesPublishCleaner";

    /**
     * Project-relative folders cleared on clean; getFolder resolves each against the project root.
     */
    private static final String BUILD_JWS_SRC_DIR = "build/jws/.src";
    private static final String BUILD_JWS_WEBOUT_DIR = "build/jws/weboutput";
    private static final String BUILD_JWS_CLASSES_DIR = "build/jws/classes";
    
    private final static String BUILD_WEBOUT_DIR = "build/weboutput";

    /**
     * Marker type used both for clearing old problems and for reporting a failed clean.
     */
    private static final String PROBLEM_MARKER_TYPE = "com.bea.workshop.webservices.core.problem";

    public WebServicesPublishCleaner()
    {
    }

    /* (non-Javadoc)
     * @see org.eclipse.core.internal.events.InternalBuilder#build(int, java.util.Map, org.eclipse.core.runtime.IProgressMonitor)
     */
    protected IProject[] build(int kind, Map args, IProgressMonitor monitor) throws CoreException    
    {
      // Returning null asks for no deltas of other projects, so ordinary builds do no work here.
      return null;
    }

    /* (non-Javadoc)
     * @see org.eclipse.core.internal.events.InternalBuilder#clean(org.eclipse.core.runtime.IProgressMonitor)
     */
    protected void clean(IProgressMonitor monitor) throws CoreException
    {
      IProject currentProject = getProject();
      // Markers of this type are removed from the project and every resource below it, subtypes
      // included, before any folder is touched.
      currentProject.deleteMarkers( PROBLEM_MARKER_TYPE, true, IResource.DEPTH_INFINITE );
      
      if( currentProject == null || !currentProject.isAccessible())
        return;
      
      try
      {
        // Delete the transient build folders of the project:
        IFolder assemblyFolder = currentProject.getFolder(BUILD_JWS_SRC_DIR);
        // Each folder is refreshed before deletion so the workspace matches the disk; the deletes
        // that pass false for force would otherwise fail on out-of-sync files. This folder is then
        // recreated empty, so it still exists after a clean.
        if (assemblyFolder.exists())
        {
          assemblyFolder.refreshLocal(IResource.DEPTH_INFINITE, monitor);
          assemblyFolder.delete(false, false, monitor);
          assemblyFolder.create(true, true, monitor);
        }
                    
        IFolder jwsWeboutputFolder = currentProject.getFolder(BUILD_JWS_WEBOUT_DIR);
        if (jwsWeboutputFolder.exists())          
        {          
          jwsWeboutputFolder.refreshLocal(IResource.DEPTH_INFINITE, monitor);
          // This folder and the classes folder are deleted with force, so files out of sync with
          // the workspace are removed as well.
          jwsWeboutputFolder.delete(true, false, monitor);
        }

        IFolder jwsClassesFolder = currentProject.getFolder(BUILD_JWS_CLASSES_DIR);
        if (jwsClassesFolder.exists())         
        {          
          jwsClassesFolder.refreshLocal(IResource.DEPTH_INFINITE, monitor);
          jwsClassesFolder.delete(true, false, monitor);
        }
        
        IFolder weboutputFolder = currentProject.getFolder(BUILD_WEBOUT_DIR);
        if (weboutputFolder.exists())         
        {          
          weboutputFolder.refreshLocal(IResource.DEPTH_INFINITE, monitor);
          weboutputFolder.delete(false, false, monitor);
        }        
        
      } 
      catch (CoreException e)
      {
        // The first failing folder ends the cleanup and later folders stay in place. The localized
        // exception text is formatted into the clean.failed resource for both the project marker
        // and the dialog.
        LoggingService.logException( WebServicesCorePlugin.getDefault(), e );
        createMarker(currentProject, _resourceLoader.resource( "clean.failed", new Object[] { e.getLocalizedMessage() } ), IMarker.SEVERITY_ERROR );
        DialogService.showErrorDialog( _resourceLoader.resource( "clean.failed", new Object[] { e.getLocalizedMessage() } ), e ); 
      }
    }

    /**
     * Add a marker to the specified resource with the specified message and severity.
     * @param resource
     * @param msg
     * @param severity
     */
    private void createMarker( IResource resource, String msg, int severity )
    {
      // A null resource produces no marker. A CoreException while creating or filling the marker
      // is only logged, so reporting a clean failure does not throw again.
      if (resource == null)
        return;

      IMarker marker;
      try
      {
        marker = resource.createMarker( PROBLEM_MARKER_TYPE );
        marker.setAttribute( IMarker.SEVERITY, severity );
        marker.setAttribute( IMarker.MESSAGE, msg );
      }
      catch ( CoreException e )
      {
        LoggingService.logException( ControlsCorePlugin.getDefault(), e );
      }
    }    

    
    /* (non-Javadoc)
     * @see org.eclipse.core.runtime.IExecutableExtension#setInitializationData(org.eclipse.core.runtime.IConfigurationElement, java.lang.String, java.lang.Object)
     */
    public void setInitializationData(IConfigurationElement config, String propertyName, Object data) throws CoreException
    {
      super.setInitializationData(config, propertyName, data);
    }

    /* (non-Javadoc)
     * @see org.eclipse.core.internal.events.InternalBuilder#startupOnInitialize()
     */
    protected void startupOnInitialize()
    {
      super.startupOnInitialize();
    }
    
    /**
     * Loads localized strings such as clean.failed from resources tied to this class.
     */
    final static ResourceLoader _resourceLoader = new ResourceLoader( WebServicesPublishCleaner.class );
}
