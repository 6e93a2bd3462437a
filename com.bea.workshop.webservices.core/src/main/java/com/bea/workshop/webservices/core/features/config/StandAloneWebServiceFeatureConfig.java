package com.bea.workshop.webservices.core.features.config;

import org.eclipse.core.resources.IProject;

/**
 * Configuration object for a stand alone web-service project: holds the
 * context root and the name of the EAR project.
 */
public class StandAloneWebServiceFeatureConfig {
  /**
   * Both fields stay null until set; a null context root makes getContextRoot(IProject) use the
   * project name.
   */
  private String _contextRoot = null;
  private String _earProjectName = null;

  public StandAloneWebServiceFeatureConfig() {
  }
  /*
   * Context Root
   */
  public void setContextRoot(final String cr) {
    this._contextRoot = cr;
  }

  public String getContextRoot() {
    return _contextRoot;
  }

  public void setEarProjectName(final String projName) {
    this._earProjectName = projName;
  }

  public String getEarProjectName() {
    return _earProjectName;
  }
  
	// falls back to the project name when no context root is set
	public String getContextRoot(IProject project) {
		assert project != null;
		// Only null triggers the fallback; an empty context root is returned unchanged.
		return _contextRoot == null ? project.getName() : _contextRoot;
	}



}
