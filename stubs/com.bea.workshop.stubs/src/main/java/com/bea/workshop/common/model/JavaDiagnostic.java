/*
 * Stand-in for the component-model framework of the maker's common plug-in: a Java problem (from
 * a marker, an editor annotation or the parser) at a range of the source.
 */
package com.bea.workshop.common.model;

import org.eclipse.jdt.core.compiler.IProblem;

public class JavaDiagnostic extends BaseDiagnostic {

  private final int _start;
  private final int _end;
  private final int _id;

  public JavaDiagnostic(Level level, String message, int start, int end, int problemId) {
    super(level, message);
    _start = start;
    _end = end;
    _id = problemId;
  }

  public int getStart() {
    return _start;
  }

  /** True for the problems of the Java syntax category. */
  public boolean isSyntaxError() {
    return (_id & IProblem.Syntax) != 0;
  }

  @Override
  public boolean equals(Object o) {
    return super.equals(o) && _start == ((JavaDiagnostic) o)._start
        && _end == ((JavaDiagnostic) o)._end && _id == ((JavaDiagnostic) o)._id;
  }

  @Override
  public int hashCode() {
    return super.hashCode() * 31 + _start;
  }
}
