/*
 * Stand-in for the web project support of the maker's web project plug-in: every open project is
 * seen as a web project whose web root is WebContent.
 */
package com.bea.workshop.web.project.core.util;

import org.eclipse.core.resources.IProject;

public final class WebProjectManager {

  private WebProjectManager() {
  }

  /** The web project view of the project, or null when it is not open. */
  public static WebProject getWebProject(IProject project) {
    return project != null && project.isOpen() ? new WebProject(project) : null;
  }
}
