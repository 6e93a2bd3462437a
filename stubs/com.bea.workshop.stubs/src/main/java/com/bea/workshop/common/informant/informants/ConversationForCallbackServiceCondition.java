/*
 * Stand-in for the annotation informant framework of the maker's common plug-in: holds on a method
 * of a @CallbackService interface.
 */
package com.bea.workshop.common.informant.informants;

import com.bea.workshop.common.informant.metadata.InformantAnnotationMetadata;
import com.bea.workshop.common.informant.util.ASTUtil;

import java.util.List;
import java.util.Vector;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Annotation;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class ConversationForCallbackServiceCondition {

  public boolean evaluate(Vector<InformantAnnotationMetadata> candidates, List<Annotation> existing,
      ICompilationUnit icu, ASTNode node) {
    if (!(node instanceof MethodDeclaration) || !(node.getParent() instanceof TypeDeclaration))
      return false;
    TypeDeclaration type = (TypeDeclaration) node.getParent();
    return type.isInterface() && ASTUtil.hasAnnotation(type, "weblogic.jws.CallbackService");
  }
}
