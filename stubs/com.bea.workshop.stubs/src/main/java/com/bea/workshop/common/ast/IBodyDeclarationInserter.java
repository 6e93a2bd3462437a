/*
 * Stand-in for the source reading and writing of the maker's common plug-in: places a new body
 * declaration in the member list of a type.
 */
package com.bea.workshop.common.ast;

import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.rewrite.ListRewrite;

public interface IBodyDeclarationInserter {

  void insert(ListRewrite lrw, ASTNode newNode);

  abstract class AbstractASTNodeInserter implements IBodyDeclarationInserter {

    /** The last original member of the class, or null. */
    protected ASTNode findLast(ListRewrite lrw, Class<?> kind) {
      ASTNode last = null;
      for (Object o : (List<?>) lrw.getOriginalList())
        if (kind.isInstance(o))
          last = (ASTNode) o;
      return last;
    }
  }

  /** After the last method, else before the first member type, else at the end. */
  class MethodInserter extends AbstractASTNodeInserter {

    public void insert(ListRewrite lrw, ASTNode newNode) {
      ASTNode last = findLast(lrw, MethodDeclaration.class);
      if (last != null) {
        lrw.insertAfter(newNode, last, null);
        return;
      }
      for (Object o : (List<?>) lrw.getOriginalList()) {
        if (o instanceof AbstractTypeDeclaration) {
          lrw.insertBefore(newNode, (ASTNode) o, null);
          return;
        }
      }
      lrw.insertLast(newNode, null);
    }
  }

  /** After the last field, else first. */
  class FieldInserter extends AbstractASTNodeInserter {

    public void insert(ListRewrite lrw, ASTNode newNode) {
      ASTNode last = findLast(lrw, FieldDeclaration.class);
      if (last != null)
        lrw.insertAfter(newNode, last, null);
      else
        lrw.insertFirst(newNode, null);
    }
  }
}
