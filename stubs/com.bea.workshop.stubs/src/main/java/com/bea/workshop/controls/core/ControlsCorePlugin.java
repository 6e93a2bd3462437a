/*
 * Stand-in for the plug-in class of the maker's controls plug-in, used for logging only.
 */
package com.bea.workshop.controls.core;

import org.eclipse.core.runtime.Plugin;

public class ControlsCorePlugin extends Plugin {

  private static final ControlsCorePlugin INSTANCE = new ControlsCorePlugin();

  public static ControlsCorePlugin getDefault() {
    return INSTANCE;
  }
}
