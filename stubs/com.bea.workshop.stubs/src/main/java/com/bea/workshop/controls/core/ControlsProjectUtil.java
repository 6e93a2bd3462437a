/*
 * Stand-in for the project utilities of the maker's controls plug-in: a controls project is a Java
 * project whose classpath holds the Beehive control annotations.
 */
package com.bea.workshop.controls.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

public final class ControlsProjectUtil {

  public static final String CONTROL_ANNOTATION = "org.apache.beehive.controls.api.bean.Control";

  private ControlsProjectUtil() {
  }

  public static boolean isControlsProject(IProject project) {
    try {
      IJavaProject jp = JavaCore.create(project);
      return jp != null && jp.exists() && jp.findType(CONTROL_ANNOTATION) != null;
    }
    catch (JavaModelException e) {
      return false;
    }
  }
}
