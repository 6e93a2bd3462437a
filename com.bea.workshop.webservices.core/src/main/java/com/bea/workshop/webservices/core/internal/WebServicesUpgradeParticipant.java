/*
 * Upgrades a project that still carries the old web-service nature. check reports whether that
 * nature is present. prepare records .project as the file the upgrade will edit, because Eclipse
 * keeps a project's natures and builders there. execute removes the old nature and replaces the
 * old publish-cleaner builder id with the new one.
 */
package com.bea.workshop.webservices.core.internal;

import com.bea.workshop.common.builder.core.BuilderUtils;
import com.bea.workshop.common.upgrade.AbstractProjectUpgradeParticipant;
import com.bea.workshop.common.upgrade.IProjectUpgradeParticipant;
import com.bea.workshop.common.util.ProjectUtil;

import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Upgrade participant that updates the nature and builder information in the
 * project.
 * 
 */
public final class WebServicesUpgradeParticipant extends AbstractProjectUpgradeParticipant
{
  private static final String OLD_NATURE    = "com.bea.wlw.webservices.core.webServiceProjectNature";

  private static final String OLD_BUILDER   = 
    "com.bea.wlw.webservices.core.WebServicesPublishCleaner";
  private static final String NEW_BUILDER   =
    "com.bea.workshop.webservices.core.WebServicesPublishCleaner";

  public boolean check(IProject project) throws CoreException
  {
    // Only the nature is tested, so a project that has the old builder but not the old nature is
    // not selected.
    return project.hasNature(OLD_NATURE);
  }

  @Override
  protected void prepare(IProject project, Set<Action> actions)
  {
    IFile f = project.getFile(".project");
    actions.add(new Action(IProjectUpgradeParticipant.Action.Type.EDIT, f));
  }

  public void execute(IProject project, IProgressMonitor monitor) throws CoreException 
  {
    // The old nature is removed and no replacement nature is added; only the builder gets a new
    // id.
    ProjectUtil.removeNature(project, OLD_NATURE);
    BuilderUtils.replaceBuilder(project, OLD_BUILDER, NEW_BUILDER);
  }

}
