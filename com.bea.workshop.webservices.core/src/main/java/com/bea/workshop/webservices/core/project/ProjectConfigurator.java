/*
 * Wraps a single IProject. It can create the project at a chosen location and open it, or make a
 * nature the project's first nature. Both operations throw OperationCanceledException if the
 * monitor is already canceled. ensureNature reads and writes the project description, so the
 * project must exist and be open, as createProject leaves it.
 */
package com.bea.workshop.webservices.core.project;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

public class ProjectConfigurator {
    private IProject _project;

    public ProjectConfigurator(IProject project) {
        _project = project;
    }

    public IProject getProject() {
        return _project;
    }

    public void createProject(
            IPath location,
            IProgressMonitor monitor)
            throws CoreException {
        if (monitor.isCanceled()) {
            throw new OperationCanceledException();
        }

        IProject project = getProject();

        IProjectDescription desc =
                project.getWorkspace().newProjectDescription(project.getName());

        // A null location keeps the default location inside the workspace.
        desc.setLocation(location);

        project.create(desc, monitor);
        // The project is opened straight after creation so that later description changes can be
        // applied.
        project.open(monitor);
    }

    public void ensureNature(String id, IProgressMonitor monitor)
            throws CoreException {
        if (monitor.isCanceled()) {
            throw new OperationCanceledException();
        }

        IProject project = getProject();

        IProjectDescription desc = project.getDescription();

        ArrayList<String> natureIds =
                new ArrayList<String>(Arrays.asList(desc.getNatureIds()));

        // move the nature to the front so it becomes the primary one
        natureIds.remove(id);
        // Removing the id and then inserting it at the front keeps it only once: [a, java] with id
        // java becomes [java, a], and [a] becomes [java, a].
        natureIds.add(0, id);

        desc.setNatureIds(natureIds.toArray(new String[natureIds.size()]));

        project.setDescription(desc, monitor);
    }
}
