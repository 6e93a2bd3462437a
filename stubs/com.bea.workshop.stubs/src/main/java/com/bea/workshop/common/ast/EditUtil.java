/*
 * Stand-in for the source reading and writing of the maker's common plug-in: opens and ends edits.
 * While an edit of a unit is open, every start on that unit shares its context; the unit is
 * written once, when the last of them ends.
 */
package com.bea.workshop.common.ast;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.text.edits.TextEdit;

public final class EditUtil {

  private static final Map<ICompilationUnit, WriterContext> _open = new HashMap<ICompilationUnit, WriterContext>();

  private EditUtil() {
  }

  public static WriterContext startEdit(ICompilationUnit unit) throws CoreException {
    synchronized (_open) {
      WriterContext ctx = _open.get(unit);
      if (ctx == null) {
        ctx = new WriterContext(unit);
        _open.put(unit, ctx);
      }
      else {
        ctx._references++;
      }
      return ctx;
    }
  }

  /** Ends one start of the edit; null does nothing. */
  public static void endEdit(WriterContext ctx) throws BadLocationException, CoreException {
    if (ctx == null)
      return;
    synchronized (_open) {
      if (--ctx._references > 0)
        return;
      _open.remove(ctx.getICompilationUnit());
    }
    ICompilationUnit unit = ctx.getICompilationUnit();
    TextEdit edit = ctx.getRewrite().rewriteAST();
    if (!edit.hasChildren() && edit.getLength() == 0)
      return;
    unit.applyTextEdit(edit, null);
    if (!unit.isWorkingCopy())
      unit.save(null, true);
  }
}
