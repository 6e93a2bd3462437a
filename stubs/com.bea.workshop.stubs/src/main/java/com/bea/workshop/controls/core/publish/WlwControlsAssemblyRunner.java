/*
 * Stand-in for the control assembly of the maker's controls plug-in: assembly generates the
 * support code of the controls a project uses. The stand-in reads the project's control model and
 * logs the controls it would assemble; it generates nothing.
 */
package com.bea.workshop.controls.core.publish;

import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.controls.core.model.ControlManager;
import com.bea.workshop.controls.core.model.IControl;

import java.util.Map;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class WlwControlsAssemblyRunner {

  public void run(IProject project, IFolder outputFolder, Map<String, String> options, IProgressMonitor monitor)
      throws CoreException {
    for (IControl control : ControlManager.getControlModel(project).getControls())
      LoggingService.logInfo(null, "control assembly of " + project.getName() + ": " + control.getInterfaceType());
  }
}
