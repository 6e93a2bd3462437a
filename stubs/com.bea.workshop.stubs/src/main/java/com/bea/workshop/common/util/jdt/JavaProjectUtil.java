/*
 * Stand-in for the JDT utilities of the maker's common plug-in: the APT factory path of a project.
 */
package com.bea.workshop.common.util.jdt;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.apt.core.internal.FactoryPluginManager;
import org.eclipse.jdt.apt.core.internal.util.FactoryContainer;
import org.eclipse.jdt.apt.core.internal.util.FactoryPath;
import org.eclipse.jdt.apt.core.internal.util.FactoryPath.Attributes;
import org.eclipse.jdt.apt.core.util.AptConfig;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

@SuppressWarnings("restriction")
public final class JavaProjectUtil {

  private JavaProjectUtil() {
  }

  /**
   * Puts the plug-in container newId where the container of plug-in oldId stands in the project's
   * factory path, with the same attributes. Nothing changes when oldId is not on it.
   */
  public static void replaceAptFactoryPathPlugin(IProject project, String oldId, String newId) throws CoreException {
    IJavaProject jproj = JavaCore.create(project);
    FactoryPath path = (FactoryPath) AptConfig.getFactoryPath(jproj);
    Map<FactoryContainer, Attributes> replaced = new LinkedHashMap<FactoryContainer, Attributes>();
    boolean found = false;
    for (Map.Entry<FactoryContainer, Attributes> e : path.getAllContainers().entrySet()) {
      boolean old = e.getKey().getType() == FactoryContainer.FactoryType.PLUGIN && oldId.equals(e.getKey().getId());
      FactoryContainer newContainer = old ? FactoryPluginManager.getPluginFactoryContainer(newId) : null;
      if (old && newContainer != null) {
        replaced.put(newContainer, e.getValue());
        found = true;
      }
      else {
        replaced.put(e.getKey(), e.getValue());
      }
    }
    if (found) {
      path.setContainers(replaced);
      AptConfig.setFactoryPath(jproj, path);
    }
  }
}
