/*
 * Stand-in for the source reading and writing of the maker's common plug-in: one edit of one
 * compilation unit. It holds the unit's AST, parsed with bindings once when the edit starts, and
 * one rewrite that records every change until the edit ends.
 */
package com.bea.workshop.common.ast;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.rewrite.ASTRewrite;

public class WriterContext {

  private final ICompilationUnit _unit;
  private final CompilationUnit _ast;
  private final ASTRewrite _rewrite;
  private final Set<String> _addedImports = new HashSet<String>();
  int _references = 1;

  WriterContext(ICompilationUnit unit) {
    _unit = unit;
    _ast = ReaderUtil.parse(unit, true);
    _rewrite = ASTRewrite.create(_ast.getAST());
  }

  /** The AST the edit works on. */
  public CompilationUnit getCompilationUnit() {
    return _ast;
  }

  public ICompilationUnit getICompilationUnit() {
    return _unit;
  }

  ASTRewrite getRewrite() {
    return _rewrite;
  }

  Set<String> getAddedImports() {
    return _addedImports;
  }
}
