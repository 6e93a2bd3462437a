/*
 * Stand-in for the utilities of the maker's common plug-in: project natures and builders.
 */
package com.bea.workshop.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public final class ProjectUtil {

  private ProjectUtil() {
  }

  public static void removeNature(IProject project, String natureId) throws CoreException {
    IProjectDescription desc = project.getDescription();
    List<String> natures = new ArrayList<String>(Arrays.asList(desc.getNatureIds()));
    if (natures.remove(natureId)) {
      desc.setNatureIds(natures.toArray(new String[natures.size()]));
      project.setDescription(desc, null);
    }
  }

  public static void runBuilder(IProject project, String builderId, IProgressMonitor monitor) throws CoreException {
    project.build(IncrementalProjectBuilder.FULL_BUILD, builderId, null, monitor);
  }
}
