/*
 * Stand-in for the annotation informant framework of the maker's common plug-in: reading the
 * annotations of a JWS source's AST.
 */
package com.bea.workshop.common.informant.util;

import com.bea.workshop.common.ast.ReaderUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.Annotation;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MarkerAnnotation;
import org.eclipse.jdt.core.dom.MemberValuePair;
import org.eclipse.jdt.core.dom.NormalAnnotation;
import org.eclipse.jdt.core.dom.SingleMemberAnnotation;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public final class ASTUtil {

  public static final String WEB_SERVICE = "javax.jws.WebService";

  private ASTUtil() {
  }

  /** The first top-level class or interface of the node's unit. */
  private static TypeDeclaration topType(ASTNode node) {
    ASTNode root = node.getRoot();
    if (root instanceof CompilationUnit) {
      TypeDeclaration primary = ReaderUtil.getPrimaryType((CompilationUnit) root);
      if (primary != null)
        return primary;
    }
    TypeDeclaration top = null;
    for (ASTNode n = node; n != null; n = n.getParent())
      if (n instanceof TypeDeclaration)
        top = (TypeDeclaration) n;
    return top;
  }

  /**
   * 0 for a JWS class, 1 for a service endpoint interface, 2 for a class that names its endpoint
   * interface; decided by the top-level type of the node's unit.
   */
  public static int getJWSContentType(ASTNode node) {
    TypeDeclaration top = topType(node);
    if (top == null)
      return 0;
    if (top.isInterface())
      return 1;
    return getJWSEndPointInterfaceValue(top) != null ? 2 : 0;
  }

  /** The endpointInterface of the @WebService of the node's top-level type, or null. */
  public static String getJWSEndPointInterfaceValue(ASTNode node) {
    TypeDeclaration top = topType(node);
    Annotation ws = top == null ? null : getAnnotation(top, WEB_SERVICE);
    String value = ws == null ? null : getAttributeValue(ws, "endpointInterface");
    return value == null || value.trim().isEmpty() ? null : value;
  }

  /** The value of the member as written, literals unquoted, or null when it is not set. */
  public static String getAttributeValue(Annotation annotation, String name) {
    if (annotation instanceof NormalAnnotation)
      return ReaderUtil.getExpressionValue((NormalAnnotation) annotation, name);
    if (annotation instanceof SingleMemberAnnotation && "value".equals(name))
      return ReaderUtil.getExpressionValue(((SingleMemberAnnotation) annotation).getValue());
    return null;
  }

  public static List<Annotation> getAnnotationList(BodyDeclaration declaration) {
    return annotations(declaration.modifiers());
  }

  public static List<Annotation> getAnnotationList(SingleVariableDeclaration declaration) {
    return annotations(declaration.modifiers());
  }

  private static List<Annotation> annotations(List<?> modifiers) {
    List<Annotation> result = new ArrayList<Annotation>();
    for (Object m : modifiers)
      if (m instanceof Annotation)
        result.add((Annotation) m);
    return result;
  }

  public static Annotation getAnnotation(TypeDeclaration type, String qualifiedName) {
    return ReaderUtil.findAnnotationMatch(type, qualifiedName);
  }

  /** The member of the type's @WebService, or null. */
  public static MemberValuePair getMemberValuePair(TypeDeclaration type, String name) {
    Annotation ws = getAnnotation(type, WEB_SERVICE);
    if (ws instanceof NormalAnnotation)
      for (Object o : ((NormalAnnotation) ws).values())
        if (((MemberValuePair) o).getName().getIdentifier().equals(name))
          return (MemberValuePair) o;
    return null;
  }

  /** The resolved type of a field, or null when the node is no field or its type does not resolve. */
  public static ITypeBinding getResolvedTypeBindingOnField(ASTNode node) {
    if (!(node instanceof FieldDeclaration))
      return null;
    ITypeBinding b = ((FieldDeclaration) node).getType().resolveBinding();
    return b == null || b.isRecovered() ? null : b;
  }

  public static boolean hasAnnotation(BodyDeclaration declaration, String qualifiedName) {
    return ReaderUtil.findAnnotationMatch(declaration, qualifiedName) != null;
  }

  /** The qualified name of the annotation's type, or its name as written when it does not resolve. */
  public static String getFullyQualifiedName(Annotation annotation) {
    ITypeBinding b = annotation.resolveTypeBinding();
    return b != null && !b.isRecovered() ? b.getQualifiedName() : annotation.getTypeName().getFullyQualifiedName();
  }

  /** Every annotation in the unit, in source order. */
  public static List<Annotation> getAnnotationListForCompilationUnit(ASTNode root) {
    final List<Annotation> result = new ArrayList<Annotation>();
    root.accept(new ASTVisitor() {
      public boolean visit(MarkerAnnotation node) {
        result.add(node);
        return true;
      }

      public boolean visit(NormalAnnotation node) {
        result.add(node);
        return true;
      }

      public boolean visit(SingleMemberAnnotation node) {
        result.add(node);
        return true;
      }
    });
    return result;
  }
}
