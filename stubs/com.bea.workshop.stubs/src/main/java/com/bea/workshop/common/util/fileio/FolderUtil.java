/*
 * Stand-in for the utilities of the maker's common plug-in: workspace folders.
 */
package com.bea.workshop.common.util.fileio;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public final class FolderUtil {

  private FolderUtil() {
  }

  /** Creates the folder and its missing parents. */
  public static void createFolder(IProject project, IFolder folder) throws CoreException {
    ensure(folder, false, null);
  }

  /** Creates the folder and its missing parents, and marks it derived. */
  public static void ensureDerivedFolderExists(IFolder folder, IProgressMonitor monitor) throws CoreException {
    ensure(folder, true, monitor);
  }

  private static void ensure(IFolder folder, boolean derived, IProgressMonitor monitor) throws CoreException {
    IContainer parent = folder.getParent();
    if (parent instanceof IFolder && !parent.exists())
      ensure((IFolder) parent, false, monitor);
    if (!folder.exists())
      folder.create(IResource.FORCE, true, monitor);
    if (derived)
      folder.setDerived(true, monitor);
  }
}
