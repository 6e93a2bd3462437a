package com.bea.workshop.webservices.core.features;

import com.bea.workshop.common.builder.core.BuilderUtils;
import com.bea.workshop.common.informant.registry.AnnotationInformantRegistry;
import com.bea.workshop.webservices.core.informants.JWSInformant;
import com.bea.workshop.webservices.core.util.WebServiceProject;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.apt.core.util.AptConfig;
import org.eclipse.jdt.apt.core.util.IFactoryPath;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.wst.common.project.facet.core.IDelegate;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

/**
 * This delegate defines the tasks to be accomplished when the standard
 * annotated web service faceted project feature is added to a project.
 */
public final class StandardAnnotatedWebServiceFeatureInstallDelegate implements IDelegate {
  
  /** 
   * {@inheritDoc}
   */
  public void execute(IProject project, IProjectFacetVersion facetVersion, Object cfg, IProgressMonitor monitor) throws CoreException {
    // As per the doc on org.eclipse.wst.common.project.facet.core.IDelegate,
    // monitor can be null.
    if (monitor != null) {
      // One unit of work, reported only after every step has succeeded.
      monitor.beginTask("", 1);
    }
    
    // If a step throws, the finally block still calls done, but earlier steps are not undone.
    try {
      // Add the publish cleaner builder
      BuilderUtils.augmentBuildSpec(project,
          "com.bea.workshop.webservices.core.WebServicesPublishCleaner",
          null, null);
      
      // Add the feature as an APT factory
      IJavaProject jproj = JavaCore.create(project);
      // Read, modify, write back: the factory path is saved only by setFactoryPath. APT must also
      // be enabled for the factory to run.
      IFactoryPath ifp = AptConfig.getFactoryPath(jproj);
      ifp.enablePlugin("com.bea.workshop.webservices.core");
      AptConfig.setFactoryPath(jproj, ifp);
      AptConfig.setEnabled(jproj, true);
      
      // Add the informant for web service sources
      AnnotationInformantRegistry.getInstance().addInformantMapping(jproj, "com.bea.workshop.webservices.core.webServiceSource", JWSInformant.class);
      
      WebServiceProject wsProject = new WebServiceProject(jproj);
      
      // Add an output source folder
      wsProject.ensureOutputSourceFolder(monitor);
      if (monitor != null) {
        monitor.worked(1);
      }
    } finally {
      if (monitor != null) {
        monitor.done();
      }
    }
  }

}
