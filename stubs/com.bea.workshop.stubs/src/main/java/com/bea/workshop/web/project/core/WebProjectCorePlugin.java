/*
 * Stand-in for the plug-in class of the maker's web project plug-in, used for logging only.
 */
package com.bea.workshop.web.project.core;

import org.eclipse.core.runtime.Plugin;

public class WebProjectCorePlugin extends Plugin {

  private static final WebProjectCorePlugin INSTANCE = new WebProjectCorePlugin();

  public static WebProjectCorePlugin getDefault() {
    return INSTANCE;
  }
}
