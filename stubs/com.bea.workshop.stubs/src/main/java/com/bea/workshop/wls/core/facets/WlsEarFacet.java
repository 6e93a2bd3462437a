/*
 * Stand-in for the WebLogic server support of the maker's WLS plug-in: the facet of an enterprise
 * application deployed on WebLogic (defined in the stand-in's plugin.xml).
 */
package com.bea.workshop.wls.core.facets;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.common.project.facet.core.FacetedProjectFramework;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

public final class WlsEarFacet {

  public static final String ID = "wls.ear";
  public static final IProjectFacet FACET = ProjectFacetsManager.getProjectFacet(ID);

  private WlsEarFacet() {
  }

  public static boolean isInstalled(IProject project) {
    try {
      return FacetedProjectFramework.hasProjectFacet(project, ID);
    }
    catch (CoreException e) {
      return false;
    }
  }
}
