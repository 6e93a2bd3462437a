package com.bea.workshop.webservices.core.publish;

import com.bea.workshop.webservices.core.WebServicesCorePlugin;
import com.bea.workshop.webservices.core.util.WebServiceProject;
import com.bea.workshop.webservices.core.util.WebServiceUtil;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.JavaCore;

/**
 * Prebuild listener to ensure that the proper output source folder 
 * exists when building. The functionality provided by this class ensures
 * that when building a web service project that folder will be created
 * during the prebuild step.
 */
public final class WebServicePreBuildListener 
        implements IResourceChangeListener {


    /* (non-Javadoc)
     * @see org.eclipse.core.resources.IResourceChangeListener#resourceChanged(org.eclipse.core.resources.IResourceChangeEvent)
     */
    public void resourceChanged(IResourceChangeEvent event) {
        // Only pre-build events are handled. All other resource change events are ignored.
        if (event.getType() == IResourceChangeEvent.PRE_BUILD) {
            // build delta
            IResourceDelta delta = event.getDelta();
            try {
                PreBuildVisitor visitor = new PreBuildVisitor();
                delta.accept(visitor);
                // One CoreException ends the loop, so the remaining projects are not handled in
                // that event.
                for (IProject project : visitor.getProjectsToEnsure()) {
                    if (WebServiceUtil.isWebServiceProject(project)) {
                        WebServiceProject wsProject =
                            new WebServiceProject(JavaCore.create(project));
                        wsProject.ensureOutputSourceFolder(new NullProgressMonitor());
                    }
                }
            }
            catch (CoreException e) {
                WebServicesCorePlugin.log(e);
            }
        }
    }
    
    /**
     * Logic related to what projects need to be ensured.
     * This class keeps track of which changed projects can be updated
     * and which were removed or cannot be updated.
     */
    private static class PreBuildVisitor implements IResourceDeltaVisitor {
        
        /**
         * Stores the projects to ensure the output source folder for.
         */
        private final Set<IProject> ensureGenDirs = new HashSet<IProject>();
        
        /**
         * Stores the projects that need to be removed from getProjectsToEnsure set.
         */
        private final Set<IProject> removedProjects = new HashSet<IProject>();
        
        public boolean visit(IResourceDelta delta) throws CoreException {
            IResource r = delta.getResource();
            // The workspace root has no project. Returning true still visits its children, where
            // the project deltas are.
            if (r.getProject() == null) return true;
            if (r instanceof IProject) {
                IProject proj = (IProject)r;
                // A removed or unusable project is placed in removedProjects, which overrides any
                // add to ensureGenDirs for the same project.
                if (delta.getKind() == IResourceDelta.REMOVED) {
                    removedProjects.add(proj);
                }
                else if (canUpdate(proj)) {
                    ensureGenDirs.add(proj);
                }
                else {
                    removedProjects.add(proj);
                }
            }
            return true;
        }
        
        /**
         * Projects that need to be ensured.
         * This method returns the updatable projects minus the removed ones.
         * @return Collection containing projects that need to be ensured.
         */
        public Collection<IProject> getProjectsToEnsure() {
            Collection<IProject> result = new HashSet<IProject>(ensureGenDirs);
            // Example: ensureGenDirs {A, B} minus removedProjects {B} gives {A}. A copy is
            // returned so the visitor's own sets stay unchanged.
            result.removeAll(removedProjects);
            return result;
        }

        /**
         * Return whether the project can have its output source folder ensured.
         * @param proj Project to check.
         * @return {@code true} if the project is open and exists.
         */
        private static boolean canUpdate(IProject proj) throws CoreException {
            // A closed project's folders cannot be created, so only open, existing projects
            // qualify.
            return proj.isOpen() && proj.exists();
        }
    }
}
