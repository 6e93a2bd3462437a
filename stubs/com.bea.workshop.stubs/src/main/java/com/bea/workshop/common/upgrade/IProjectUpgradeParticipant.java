/*
 * Stand-in for the project upgrade framework of the maker's common plug-in: one step that brings a
 * project of an older version up to date. The framework asks check, then the files the step will
 * touch, then runs execute.
 */
package com.bea.workshop.common.upgrade;

import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IProjectUpgradeParticipant {

  boolean check(IProject project) throws CoreException;

  Set<Action> getActions(IProject project) throws CoreException;

  void execute(IProject project, IProgressMonitor monitor) throws CoreException;

  /** A file the upgrade will change. */
  static class Action {

    public enum Type { ADD, EDIT, DELETE }

    private final Type _type;
    private final IFile _file;

    public Action(Type type, IFile file) {
      _type = type;
      _file = file;
    }

    public Type getType() {
      return _type;
    }

    public IFile getFile() {
      return _file;
    }

    @Override
    public String toString() {
      return _type + " " + _file.getProjectRelativePath();
    }
  }
}
