package com.bea.workshop.webservices.core.publish;

import com.bea.workshop.webservices.core.WebServicesCorePlugin;
import com.bea.workshop.webservices.core.util.WebServiceProject;
import com.bea.workshop.webservices.core.util.WebServiceUtil;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.compiler.CompilationParticipant;

public class WebServiceCompilationParticipant extends CompilationParticipant {

    /**
     * Returns whether the given java project is supported by this participant.
     * Return false if not interacting with a web services project.
     *
     * @param javaProject java project to check
     * @return {@code true} if this participant is active.
     */
    public boolean isActive(IJavaProject javaProject) {
        return WebServiceUtil.isWebServiceProject(javaProject.getProject());
    }

    /**
     * Callback called in pre build phase.
     * Will ensure the existence of the output source folder.
     * @param javaProject
     * @return {@code READY_FOR_BUILD}.
     * @see org.eclipse.jdt.core.compiler.CompilationParticipant#aboutToBuild
     *              (org.eclipse.jdt.core.IJavaProject)
     */
    public int aboutToBuild(IJavaProject javaProject) {
        // The callback gets no monitor, so a NullProgressMonitor is passed.
        WebServiceProject wsProject = new WebServiceProject(javaProject);
        try {
            wsProject.ensureOutputSourceFolder(new NullProgressMonitor());
        }
        catch(CoreException e) {
            WebServicesCorePlugin.log(e);
        }
        return READY_FOR_BUILD;
    }
}
