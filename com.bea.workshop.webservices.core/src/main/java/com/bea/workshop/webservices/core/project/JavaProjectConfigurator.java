/*
 * Creates an Eclipse project with the Java nature and sets up its raw classpath. The base class
 * creates and opens the project, then ensureNature makes the Java nature the primary one.
 * configure then builds the classpath from one source entry followed by the caller's entries, and
 * sets the output location. Call configure only on a project that already exists and is open.
 */
package com.bea.workshop.webservices.core.project;

import com.bea.workshop.webservices.core.util.PlatformUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

public class JavaProjectConfigurator extends ProjectConfigurator {
    private IJavaProject _javaProject;

    public JavaProjectConfigurator(IProject project) {
        this(JavaCore.create(project));
    }

    public JavaProjectConfigurator(IJavaProject javaProject) {
        super(javaProject.getProject());
        _javaProject = javaProject;
    }

    public IJavaProject getJavaProject() {
        return _javaProject;
    }

    public void createProject(
            IPath location,
            IProgressMonitor monitor)
            throws CoreException {
        super.createProject(location, monitor);

        // This runs after super.createProject because ensureNature reads the description of the
        // newly opened project.
        ensureNature(JavaCore.NATURE_ID, monitor);
    }

    public void createProject(
            IPath location,
            IFolder sourceFolder,
            IFolder outputFolder,
            IClasspathEntry[] initialEntries,
            IProgressMonitor monitor)
            throws CoreException {
        // The project must be created and opened first, so that configure can create folders in it
        // and write its classpath.
        createProject(location, monitor);
        configure(sourceFolder, outputFolder, initialEntries, monitor);
    }

    public void configure(
            IFolder sourceFolder,
            IFolder outputFolder,
            IClasspathEntry[] initialEntries,
            IProgressMonitor monitor)
            throws CoreException {
        IProject project = getProject();

        IPath srcPath;

        // A null source folder makes the project root itself the source path, so project /P gets
        // the source entry /P.
        if (sourceFolder == null) {
            srcPath = project.getFullPath();
        }
        else {
            srcPath = sourceFolder.getFullPath();

            PlatformUtil.ensureFolder(sourceFolder, monitor);
        }

        IPath binPath;

        // A null output folder likewise puts class output at the project root.
        if (outputFolder == null) {
            binPath = project.getFullPath();
        }
        else {
            binPath = outputFolder.getFullPath();

            PlatformUtil.ensureFolder(outputFolder, monitor);
        }

        List<IClasspathEntry> entries = new ArrayList<IClasspathEntry>();

        // The source entry always comes first, ahead of every caller-supplied entry.
        entries.add(JavaCore.newSourceEntry(srcPath));
        // initialEntries must not be null, because Arrays.asList throws NullPointerException on a
        // null array; an empty array leaves only the source entry.
        entries.addAll(Arrays.asList(initialEntries));

        // Cancellation is checked after the folders are created but before the classpath is
        // written, so a cancel can leave the new folders in place.
        if (monitor.isCanceled()) {
            throw new OperationCanceledException();
        }

        IJavaProject javaProject = getJavaProject();

        javaProject.setRawClasspath(
                entries.toArray(
                        new IClasspathEntry[entries.size()]),
                binPath,
                monitor);
    }
}
