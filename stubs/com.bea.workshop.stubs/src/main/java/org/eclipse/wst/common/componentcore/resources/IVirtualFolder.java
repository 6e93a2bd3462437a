/*
 * Stand-in for WTP's module core: a folder of a component's deployed layout.
 */
package org.eclipse.wst.common.componentcore.resources;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IVirtualFolder {

  IVirtualFolder getFolder(String path);

  /** Removes the link of the project-relative source path to this folder. */
  void removeLink(IPath projectRelativePath, int updateFlags, IProgressMonitor monitor) throws CoreException;
}
