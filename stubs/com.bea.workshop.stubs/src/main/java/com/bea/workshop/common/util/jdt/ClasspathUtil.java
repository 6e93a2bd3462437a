/*
 * Stand-in for the JDT utilities of the maker's common plug-in: a Java project's classpath as file
 * system paths.
 */
package com.bea.workshop.common.util.jdt;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

public final class ClasspathUtil {

  private ClasspathUtil() {
  }

  /**
   * The output folders of the project and of the projects it depends on, and its libraries; the
   * JRE's own entries are left out. The list is new and may be changed.
   */
  public static List<IPath> createClasspath(IJavaProject project) throws CoreException {
    List<IPath> result = new ArrayList<IPath>();
    add(project, result, new ArrayList<IJavaProject>());
    return result;
  }

  private static void add(IJavaProject project, List<IPath> result, List<IJavaProject> seen) throws CoreException {
    if (seen.contains(project))
      return;
    seen.add(project);
    addLocation(project.getOutputLocation(), result);
    for (IClasspathEntry raw : project.getRawClasspath()) {
      if (raw.getEntryKind() == IClasspathEntry.CPE_CONTAINER) {
        IClasspathContainer c = JavaCore.getClasspathContainer(raw.getPath(), project);
        if (c == null || c.getKind() != IClasspathContainer.K_APPLICATION)
          continue;
      }
      IClasspathEntry[] resolved = raw.getEntryKind() == IClasspathEntry.CPE_CONTAINER
          ? JavaCore.getClasspathContainer(raw.getPath(), project).getClasspathEntries()
          : new IClasspathEntry[] { JavaCore.getResolvedClasspathEntry(raw) };
      for (IClasspathEntry e : resolved) {
        switch (e.getEntryKind()) {
          case IClasspathEntry.CPE_SOURCE:
            if (e.getOutputLocation() != null)
              addLocation(e.getOutputLocation(), result);
            break;
          case IClasspathEntry.CPE_PROJECT:
            add(JavaCore.create(ResourcesPlugin.getWorkspace().getRoot().getProject(e.getPath().lastSegment())), result, seen);
            break;
          case IClasspathEntry.CPE_LIBRARY:
            addLocation(e.getPath(), result);
            break;
          default:
            break;
        }
      }
    }
  }

  /** A workspace path is turned into its location; any other path is kept. */
  private static void addLocation(IPath path, List<IPath> result) {
    IResource r = ResourcesPlugin.getWorkspace().getRoot().findMember(path);
    IPath location = r != null ? r.getLocation() : path;
    if (location != null && !result.contains(location))
      result.add(location);
  }

  public static String createClasspathString(List<IPath> classpath) {
    StringBuilder sb = new StringBuilder();
    for (IPath p : classpath) {
      if (sb.length() > 0)
        sb.append(File.pathSeparatorChar);
      sb.append(p.toOSString());
    }
    return sb.toString();
  }
}
