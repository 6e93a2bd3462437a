/*
 * Undoes the web service feature setup when it is removed from a project. execute first calls
 * validateUninstall, which throws a cancel CoreException if the user declines a warning about
 * service controls with callbacks. It then runs a clean build, drops the publish cleaner builder,
 * disables the plugin on the APT factory path and removes the informant mapping. Last, it deletes
 * the build/jws folder, its classpath entries and its link under WEB-INF/classes. The monitor may
 * be null and is checked before each use.
 */
package com.bea.workshop.webservices.core.features;

import com.bea.workshop.common.builder.core.BuilderUtils;
import com.bea.workshop.common.informant.registry.AnnotationInformantRegistry;
import com.bea.workshop.common.ui.dialogs.DialogService;
import com.bea.workshop.common.util.jdt.ClassUtil;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.controls.core.model.ControlManager;
import com.bea.workshop.controls.core.model.IControl;
import com.bea.workshop.controls.core.model.IEventSet;
import com.bea.workshop.webservices.core.WebServicesCoreMessages;
import com.bea.workshop.webservices.core.WebServicesCorePlugin;
import com.bea.workshop.webservices.core.informants.JWSInformant;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.apt.core.util.AptConfig;
import org.eclipse.jdt.apt.core.util.IFactoryPath;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.wst.common.componentcore.ComponentCore;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.componentcore.resources.IVirtualFolder;
import org.eclipse.wst.common.project.facet.core.IDelegate;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

/**
 * This delegate defines the tasks to be accomplished when the standard
 * annotated web service faceted project feature is removed from a project.
 */
@SuppressWarnings("restriction")
public final class StandardAnnotatedWebServiceFeatureUninstallDelegate implements IDelegate {

  /**
   * Project-relative folder deleted on uninstall; its full path also selects which raw classpath
   * entries are dropped.
   */
  public static final String BUILD_JWS_SRC_DIR = "build/jws";
  /**
   * Folder inside the virtual component root from which the link to BUILD_JWS_SRC_DIR is removed.
   */
  public static final String CLASSES_DIR = "/WEB-INF/classes";

  public void execute(IProject project, IProjectFacetVersion facetVersion,
      Object config, IProgressMonitor monitor) throws CoreException {

    if (monitor != null) {
      // Three units: one after validation, one after the clean build, one after the folder
      // cleanup.
      monitor.beginTask("", 3);
    }

    try {
      // Runs before any change, so a declined confirmation leaves the project untouched; the
      // cancel exception skips every later step and only the finally block runs.
      validateUninstall(project, monitor);


      // build the project to get rid of the informant and previous build artifacts
      // this needs to be done before everything else
      if (monitor != null) {
        monitor.worked(1);
      }
      project.build(IncrementalProjectBuilder.CLEAN_BUILD, monitor);
      if (monitor != null) {
        monitor.worked(1);
      }

      // Remove the WebServicesPublishCleaner builder
      BuilderUtils.removeFromBuildSpec(project, "com.bea.workshop.webservices.core.WebServicesPublishCleaner");
      IJavaProject jproj = JavaCore.create(project);
      // Changes the factory path only when the project has its own; otherwise it just logs a
      // warning.
      disablePluginForProject(jproj, "com.bea.workshop.webservices.core");

      // removing from the annotation informant registry will cause the apt adapter for the informant to be unregistered
      removeInformant(jproj);

      cleanOutputSourceFolder(project, monitor);
      if (monitor != null) {
        monitor.worked(1);
      }
    } finally {
      if (monitor != null) {
        monitor.done();
      }
    }
  }

  private void removeInformant(IJavaProject jproj) {
    // Remove the informant for web service sources
    AnnotationInformantRegistry.getInstance().removeInformantMapping(jproj, "com.bea.workshop.webservices.core.webServiceSource", JWSInformant.class);
  }

  private void cleanOutputSourceFolder(IProject project, IProgressMonitor monitor) throws CoreException {
    // Refreshing first brings the workspace in line with files written by earlier builds, so
    // exists() and the unforced delete see the folder as it is on disk.
    project.refreshLocal(IResource.DEPTH_INFINITE, monitor);
    IFolder folder = project.getFolder(BUILD_JWS_SRC_DIR);
    if(folder.exists())
      folder.delete(false, false, monitor);
    // Runs even when the folder did not exist, using the path of the folder handle.
    removeClassPathEntries(JavaCore.create(project), folder.getFullPath());
    IVirtualComponent component = ComponentCore.createComponent(project);
    IVirtualFolder root = component.getRootFolder().getFolder(CLASSES_DIR);
    root.removeLink(folder.getProjectRelativePath(), 0, monitor);
  }

  private void removeClassPathEntries(IJavaProject jproj, IPath path)
      throws JavaModelException {
    if (path == null)
      return;
    List<IClasspathEntry> list = new LinkedList<IClasspathEntry>();
    // Keeps every entry except the folder and anything beneath it; with path /P/build/jws, entries
    // /P/build/jws and /P/build/jws/x are dropped while /P/src stays.
    for (IClasspathEntry entry : jproj.getRawClasspath()) {
      IPath entryPath = entry.getPath();
      if (!path.equals(entryPath) && !path.isPrefixOf(entryPath))
        list.add(entry);
    }
    // Writes the filtered array back even when nothing was removed.
    jproj.setRawClasspath(list.toArray(new IClasspathEntry[list.size()]), null);
  }

  private void disablePluginForProject(IJavaProject jproj, final String pluginId) throws CoreException {
    if (AptConfig.hasProjectSpecificFactoryPath(jproj)) {
      IFactoryPath ifp = AptConfig.getFactoryPath(jproj);
      ifp.disablePlugin(pluginId);
      AptConfig.setFactoryPath(jproj, ifp);
    } else {
      LoggingService.logWarning(WebServicesCorePlugin.getDefault(), "project does NOT have a factory path");
    }
  }
  
  private void validateUninstall(IProject project, IProgressMonitor monitor) throws CoreException {
    // Declining marks the monitor cancelled and throws a CoreException with the cancel status, so
    // execute stops before any change.
    if (hasServiceControlsWithCallbacks(project)) {
      if (!DialogService.showConfirmDialog(WebServicesCoreMessages.getString("StandardAnnotatedWebServicesFacet.UninstallWarning.title"),
          WebServicesCoreMessages.getString("StandardAnnotatedWebServicesFacet.UninstallWarning.serviceControlCallbacks"))) {
        if (monitor != null) {
          monitor.setCanceled(true);
        }
        throw new CoreException(Status.CANCEL_STATUS);
      }
    }
  }

  /** 
   * Does the project have any ServiceControls, defined by source files,
   * with callbacks?
   * 
   * @param project
   * @return true if one exists
   * @throws CoreException 
   */
  private boolean hasServiceControlsWithCallbacks(IProject project) throws CoreException {
    // Returns at the first control that comes from a source file, has a service control interface
    // and has at least one event set; other controls are skipped.
    for (IControl control : ControlManager.getControlModel(project).getControls()) {
      if (IControl.ControlOrigin.SOURCE_FILE.equals(control.getOrigin())) {
        if (isServiceControl(control.getInterfaceType(), project)) {
          if (hasCallbacks(control)) {
            return true;
          }
        }
      }
    }
    return false;
  }

  private boolean hasCallbacks(IControl control) {
    Collection<IEventSet> eventSets = control.getEventSets();
    // A null collection counts as no callbacks.
    return (eventSets != null && eventSets.size() > 0) ? true : false;
  }

  private boolean isServiceControl(String controlInterfaceType, IProject project) throws CoreException {
    // Assignability is checked by type name in the project, so interfaces extending the service
    // control type also count.
    return ClassUtil.isAssignableFrom(controlInterfaceType, "com.bea.control.ServiceControl", project);
  }

}
