/*
 * Stand-in for the component-model framework of the maker's common plug-in: the Java problems
 * of one source, each held once in the order they came, handed out per AST node by source range.
 */
package com.bea.workshop.common.model;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jdt.core.compiler.IProblem;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.CompilationUnit;

public class JavaDiagnosticSet {

  /** Severity of a marker or an editor annotation. */
  public enum Level {
    ERROR(IDiagnostic.Level.Error), WARNING(IDiagnostic.Level.Warning), INFO(IDiagnostic.Level.Info);

    private final IDiagnostic.Level _level;

    Level(IDiagnostic.Level level) {
      _level = level;
    }

    public IDiagnostic.Level getIDiagnosticLevel() {
      return _level;
    }

    public static Level findLevel(int markerSeverity) {
      switch (markerSeverity) {
        case IMarker.SEVERITY_ERROR:
          return ERROR;
        case IMarker.SEVERITY_WARNING:
          return WARNING;
        default:
          return INFO;
      }
    }

    /** From an editor annotation type such as org.eclipse.jdt.ui.error. */
    public static Level findLevel(String annotationType) {
      if (annotationType != null && annotationType.endsWith(".error"))
        return ERROR;
      if (annotationType != null && annotationType.endsWith(".warning"))
        return WARNING;
      return INFO;
    }
  }

  private final Set<JavaDiagnostic> _diagnostics = new LinkedHashSet<JavaDiagnostic>();

  public JavaDiagnosticSet() {
  }

  /** The problems the parser and the binding resolution found in the unit. */
  public JavaDiagnosticSet(CompilationUnit unit) {
    for (IProblem problem : unit.getProblems()) {
      Level level = problem.isError() ? Level.ERROR : problem.isWarning() ? Level.WARNING : Level.INFO;
      addDiagnostic(new JavaDiagnostic(level.getIDiagnosticLevel(), problem.getMessage(),
          problem.getSourceStart(), problem.getSourceEnd() + 1, problem.getID()));
    }
  }

  public void addDiagnostic(JavaDiagnostic diagnostic) {
    _diagnostics.add(diagnostic);
  }

  /** A new list of the diagnostics that start inside the node's range; empty for null. */
  public List<IDiagnostic> getDiagnostics(ASTNode node) {
    List<IDiagnostic> result = new ArrayList<IDiagnostic>();
    if (node == null)
      return result;
    int start = node instanceof CompilationUnit ? 0 : node.getStartPosition();
    int end = node instanceof CompilationUnit ? Integer.MAX_VALUE : start + node.getLength();
    for (JavaDiagnostic d : _diagnostics) {
      if (d.getStart() >= start && d.getStart() < end)
        result.add(d);
    }
    return result;
  }
}
