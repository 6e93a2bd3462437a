/*
 * Stand-in for the project upgrade framework of the maker's common plug-in.
 */
package com.bea.workshop.common.upgrade;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public abstract class AbstractProjectUpgradeParticipant implements IProjectUpgradeParticipant {

  public Set<Action> getActions(IProject project) throws CoreException {
    Set<Action> actions = new LinkedHashSet<Action>();
    prepare(project, actions);
    return actions;
  }

  protected abstract void prepare(IProject project, Set<Action> actions) throws CoreException;
}
