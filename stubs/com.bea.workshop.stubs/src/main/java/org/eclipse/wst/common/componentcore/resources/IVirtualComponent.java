/*
 * Stand-in for WTP's module core: the deployable view of a project.
 */
package org.eclipse.wst.common.componentcore.resources;

import org.eclipse.core.resources.IProject;

public interface IVirtualComponent {

  IProject getProject();

  IVirtualFolder getRootFolder();
}
