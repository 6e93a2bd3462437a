/*
 * Stand-in for the annotation informant framework of the maker's common plug-in: holds on an
 * @EventHandler method of a @WebService type, that is, a handler of a control's callback.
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

public class CallbackSecurityCondition {

  public boolean evaluate(Vector<InformantAnnotationMetadata> candidates, List<Annotation> existing,
      ICompilationUnit icu, ASTNode node) {
    if (!(node instanceof MethodDeclaration) || !(node.getParent() instanceof TypeDeclaration))
      return false;
    boolean handler = ASTUtil.hasAnnotation((MethodDeclaration) node, "org.apache.beehive.controls.api.events.EventHandler");
    for (Annotation a : existing)
      handler |= "org.apache.beehive.controls.api.events.EventHandler".equals(ASTUtil.getFullyQualifiedName(a));
    return handler && ASTUtil.hasAnnotation((TypeDeclaration) node.getParent(), ASTUtil.WEB_SERVICE);
  }
}
