/*
 * Stand-in for the web project support of the maker's web project plug-in: a project with its web
 * root in WebContent. It holds a web module when WebContent/WEB-INF exists; the module is the one
 * the server stand-in's module factory makes for the project.
 */
package com.bea.workshop.web.project.core.util;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.ServerUtil;

public class WebProject {

  public static final String WEB_CONTENT = "WebContent";

  private final IProject _project;

  WebProject(IProject project) {
    _project = project;
  }

  public IProject getProject() {
    return _project;
  }

  private IFolder getWebContentFolder() {
    return _project.getFolder(WEB_CONTENT);
  }

  public IFolder getWebInfFolder() {
    return getWebContentFolder().getFolder("WEB-INF");
  }

  /** The context root of the web application: the project's name. */
  public String getWebAppContextRoot() {
    return _project.getName();
  }

  public boolean containsWebModule() {
    return getWebInfFolder().exists();
  }

  public IModule getModule() {
    return ServerUtil.getModule(_project);
  }
}
