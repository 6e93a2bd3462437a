package com.bea.workshop.webservices.core.util;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Static helper that flattens a Java project's resolved classpath into path strings.
 */
public class ClassPathBuilder {

	private ClassPathBuilder() {
	}

	// Construct the classpath including checking the output location for different source folders
	// Also include the projects that are referenced
	// return set preserve the original order.
	public static Collection<String> buildClassPath(IJavaProject jp)
			throws JavaModelException {
		return buildClassPathImpl(jp, new HashSet<IClasspathEntry>());
	}

	/**
	 * Project entries are not added themselves. They are expanded into the referenced project's
	 * classpath. circularCheck is shared across the whole walk, so each project entry is followed
	 * once and cycles stop. The LinkedHashSet drops duplicate paths and keeps first-seen order.
	 */
	private static Collection<String> buildClassPathImpl(IJavaProject jp,
			Set<IClasspathEntry> circularCheck) throws JavaModelException {
		Set<String> classpaths = new LinkedHashSet<String>();

		IProject proj = jp.getProject();
		IClasspathEntry[] entries = jp.getResolvedClasspath(true);
		for (IClasspathEntry entry : entries) {
			if (entry.getEntryKind() == IClasspathEntry.CPE_PROJECT) {
				if (!circularCheck.contains(entry)) {
					circularCheck.add(entry);
					classpaths.addAll(buildClassPathImpl(
							getJavaProjectForEntry(entry), circularCheck));
				}
			} else {
				IPath path = qualifyPath(entry, jp, proj);
				if (path != null) {
					classpaths.add(path.toString());
				}
			}
		}
		return classpaths;
	}

	// Get java project for classpath entry of a project
	private static IJavaProject getJavaProjectForEntry(IClasspathEntry entry) {

		// Uses the last path segment as the project name.
		String projectName = entry.getPath().lastSegment();
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(
				projectName);
		return JavaCore.create(project);
	}

	// Construct the classpath including checking the output location for
	// different source folders
	private static IPath qualifyPath(IClasspathEntry entry,
			IJavaProject javaProject, IProject project) throws JavaModelException {
		int kind = entry.getEntryKind();
		if ((kind == IClasspathEntry.CPE_SOURCE)
				|| (kind == IClasspathEntry.CPE_PROJECT)) {
			IPath path = entry.getOutputLocation();
			if (path == null) {
				path = javaProject.getOutputLocation();
			}
			// Below it removes the last segment from base project location
			IPath projPath = project.getLocation();
			// Output locations are workspace paths starting with the project name. The parent of
			// the project location plus that path gives the disk path: /ws/proj with /proj/bin
			// gives /ws/proj/bin. This holds only when the project sits directly under that
			// parent.
			projPath = projPath.removeLastSegments(1);
			return projPath.append(path);
		}
		IPath entryPath = entry.getPath();
		IResource entryResource = ResourcesPlugin.getWorkspace().getRoot()
				.findMember(entryPath);
		// Workspace members map to their disk location. Paths not found in the workspace are
		// returned unchanged.
		if (entryResource != null) {
			return entryResource.getLocation();
		} else {
			return entryPath;
		}
	}

}
