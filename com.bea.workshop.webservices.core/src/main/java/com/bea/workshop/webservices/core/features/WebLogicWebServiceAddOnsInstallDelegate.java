package com.bea.workshop.webservices.core.features;

import com.bea.workshop.common.informant.registry.AnnotationInformantRegistry;
import com.bea.workshop.webservices.core.informants.JWSValueAddedInformant;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.wst.common.project.facet.core.IDelegate;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

/**
 * This delegate defines the tasks to be accomplished when the WebLogic web
 * service add-ons faceted project feature is added to a project.
 */
public final class WebLogicWebServiceAddOnsInstallDelegate implements IDelegate {
  
  /** 
   * {@inheritDoc}
   */
  public void execute(IProject project, IProjectFacetVersion facetVersion, Object cfg, IProgressMonitor monitor) throws CoreException {
    // Only the value-added informant is registered, under the same source key JWSInformant uses.
    // Builder, factory path and folders are not touched, and monitor is unused.
    IJavaProject jproj = JavaCore.create(project);
    // Add the value-added informant for web service sources
    AnnotationInformantRegistry.getInstance().addInformantMapping(jproj, "com.bea.workshop.webservices.core.webServiceSource", JWSValueAddedInformant.class);
  }

}
