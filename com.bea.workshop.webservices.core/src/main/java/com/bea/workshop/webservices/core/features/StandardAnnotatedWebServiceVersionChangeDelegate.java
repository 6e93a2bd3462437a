/*
 * Facet delegate whose execute body is empty, so when the framework calls it the project, version,
 * config and monitor are ignored and nothing changes.
 */
package com.bea.workshop.webservices.core.features;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.common.project.facet.core.IDelegate;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

public class StandardAnnotatedWebServiceVersionChangeDelegate implements IDelegate {

  public void execute(IProject project, IProjectFacetVersion facetVersion, Object config, IProgressMonitor monitor) throws CoreException {
  }

}
