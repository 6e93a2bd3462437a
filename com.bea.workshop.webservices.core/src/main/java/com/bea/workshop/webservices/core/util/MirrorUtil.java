package com.bea.workshop.webservices.core.util;

import com.sun.mirror.declaration.TypeDeclaration;
import com.sun.mirror.util.SourcePosition;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class MirrorUtil {

	private MirrorUtil() {
		/* no instances */
	}

	/**
	 * Get the project that the declaration is defined in
	 * 
	 * @param decl
	 * @return The project or null if no project
	 */
	public static IProject getProject(TypeDeclaration decl) {
		IFile file = findFile(decl);
		return (file == null) ? null : file.getProject();
	}

	/**
	 * Returns null when the declaration has no source file or the file lies outside the workspace.
	 * One location can map to several IFiles. The first that exists is returned.
	 */
	public static IFile findFile(TypeDeclaration decl) {
		SourcePosition pos = decl.getPosition();
		if (pos == null || pos.file() == null)
			return null;
		IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
		IPath typeFileLocation = new Path(pos.file().getAbsolutePath());
		IFile[] typeFiles = workspaceRoot.findFilesForLocation(typeFileLocation);
		if (typeFiles.length == 0) // then type must not be in the workspace
		{
			return null;
		}
		for (IFile f : typeFiles) {
			if (f.exists()) {
				return f;
			}
		}
		return null;
	}

}
