/*
 * Stand-in for the builder utilities of the maker's common plug-in: the build spec of a project.
 */
package com.bea.workshop.common.builder.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;

public final class BuilderUtils {

  private BuilderUtils() {
  }

  /**
   * Adds the builder, with its arguments, before the builder beforeId or at the end, unless the
   * project has it already.
   */
  public static void augmentBuildSpec(IProject project, String builderId, Map<String, String> args, String beforeId)
      throws CoreException {
    IProjectDescription desc = project.getDescription();
    List<ICommand> commands = new ArrayList<ICommand>(Arrays.asList(desc.getBuildSpec()));
    int at = commands.size();
    for (int i = 0; i < commands.size(); i++) {
      if (commands.get(i).getBuilderName().equals(builderId))
        return;
      if (commands.get(i).getBuilderName().equals(beforeId))
        at = Math.min(at, i);
    }
    ICommand command = desc.newCommand();
    command.setBuilderName(builderId);
    if (args != null)
      command.setArguments(args);
    commands.add(at, command);
    setBuildSpec(project, desc, commands);
  }

  public static void removeFromBuildSpec(IProject project, String builderId) throws CoreException {
    IProjectDescription desc = project.getDescription();
    List<ICommand> commands = new ArrayList<ICommand>(Arrays.asList(desc.getBuildSpec()));
    if (commands.removeIf(c -> c.getBuilderName().equals(builderId)))
      setBuildSpec(project, desc, commands);
  }

  /** Renames the builder in place, keeping its arguments. */
  public static void replaceBuilder(IProject project, String oldId, String newId) throws CoreException {
    IProjectDescription desc = project.getDescription();
    List<ICommand> commands = new ArrayList<ICommand>(Arrays.asList(desc.getBuildSpec()));
    boolean changed = false;
    for (ICommand c : commands) {
      if (c.getBuilderName().equals(oldId)) {
        c.setBuilderName(newId);
        changed = true;
      }
    }
    if (changed)
      setBuildSpec(project, desc, commands);
  }

  private static void setBuildSpec(IProject project, IProjectDescription desc, List<ICommand> commands)
      throws CoreException {
    desc.setBuildSpec(commands.toArray(new ICommand[commands.size()]));
    project.setDescription(desc, null);
  }
}
