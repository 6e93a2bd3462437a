/*
 * Stand-in for the source reading and writing of the maker's common plug-in: parsing with
 * bindings, and reading annotations and their values.
 */
package com.bea.workshop.common.ast;

import java.util.List;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.Annotation;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.BooleanLiteral;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.IAnnotationBinding;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.ImportDeclaration;
import org.eclipse.jdt.core.dom.MemberValuePair;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.NormalAnnotation;
import org.eclipse.jdt.core.dom.NumberLiteral;
import org.eclipse.jdt.core.dom.StringLiteral;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.TypeLiteral;

public final class ReaderUtil {

  private ReaderUtil() {
  }

  public static CompilationUnit parse(ICompilationUnit unit, boolean resolveBindings) {
    ASTParser parser = ASTParser.newParser(AST.getJLSLatest());
    parser.setSource(unit);
    parser.setResolveBindings(resolveBindings);
    parser.setBindingsRecovery(resolveBindings);
    return (CompilationUnit) parser.createAST(null);
  }

  /** The top-level class or interface named like the file, else the first one; null for null. */
  public static TypeDeclaration getPrimaryType(CompilationUnit unit) {
    if (unit == null)
      return null;
    String name = null;
    if (unit.getJavaElement() != null) {
      name = unit.getJavaElement().getElementName();
      int dot = name.lastIndexOf('.');
      name = dot > 0 ? name.substring(0, dot) : name;
    }
    TypeDeclaration first = null;
    for (AbstractTypeDeclaration t : (List<AbstractTypeDeclaration>) unit.types()) {
      if (t instanceof TypeDeclaration) {
        if (t.getName().getIdentifier().equals(name))
          return (TypeDeclaration) t;
        if (first == null)
          first = (TypeDeclaration) t;
      }
    }
    return first;
  }

  /**
   * The annotation of the declaration that denotes the type of that name: by its binding, or, when
   * the binding is missing, by the name as written and the unit's imports.
   */
  public static Annotation findAnnotationMatch(BodyDeclaration declaration, String qualifiedName) {
    if (declaration == null)
      return null;
    for (Object modifier : declaration.modifiers()) {
      if (modifier instanceof Annotation && denotes((Annotation) modifier, qualifiedName))
        return (Annotation) modifier;
    }
    return null;
  }

  static boolean denotes(Annotation annotation, String qualifiedName) {
    ITypeBinding binding = annotation.resolveTypeBinding();
    if (binding != null && !binding.isRecovered())
      return qualifiedName.equals(binding.getQualifiedName());
    return denotes(annotation.getTypeName(), qualifiedName);
  }

  /** Whether the name as written refers to the type, given the imports of its unit. */
  static boolean denotes(Name name, String qualifiedName) {
    String written = name.getFullyQualifiedName();
    if (written.equals(qualifiedName))
      return true;
    String simple = qualifiedName.substring(qualifiedName.lastIndexOf('.') + 1);
    return written.equals(simple) && name.getRoot() instanceof CompilationUnit
        && isImported((CompilationUnit) name.getRoot(), qualifiedName);
  }

  /** Whether the unit sees the type by its simple name: same package, or imported by name or package. */
  static boolean isImported(CompilationUnit unit, String qualifiedName) {
    int dot = qualifiedName.lastIndexOf('.');
    String pkg = dot < 0 ? "" : qualifiedName.substring(0, dot);
    if (unit.getPackage() != null ? unit.getPackage().getName().getFullyQualifiedName().equals(pkg) : pkg.isEmpty())
      return true;
    for (ImportDeclaration imp : (List<ImportDeclaration>) unit.imports()) {
      String imported = imp.getName().getFullyQualifiedName();
      if (!imp.isStatic() && (imp.isOnDemand() ? imported.equals(pkg) : imported.equals(qualifiedName)))
        return true;
    }
    return false;
  }

  /** The annotation of the method that has the type of that name, or null. */
  public static IAnnotationBinding findAnnotationMatch(IMethodBinding method, String qualifiedName) {
    if (method == null)
      return null;
    for (IAnnotationBinding a : method.getAnnotations()) {
      if (a.getAnnotationType() != null && qualifiedName.equals(a.getAnnotationType().getQualifiedName()))
        return a;
    }
    return null;
  }

  /** The value of the member, or null when the annotation does not set it. */
  public static String getExpressionValue(NormalAnnotation annotation, String memberName) {
    for (MemberValuePair pair : (List<MemberValuePair>) annotation.values()) {
      if (pair.getName().getIdentifier().equals(memberName))
        return getExpressionValue(pair.getValue());
    }
    return null;
  }

  /**
   * A literal gives its value, a class literal its type without .class, a name its constant value
   * or else the name as written (Conversation.Phase.START).
   */
  public static String getExpressionValue(Expression e) {
    if (e instanceof StringLiteral)
      return ((StringLiteral) e).getLiteralValue();
    if (e instanceof BooleanLiteral)
      return String.valueOf(((BooleanLiteral) e).booleanValue());
    if (e instanceof NumberLiteral)
      return ((NumberLiteral) e).getToken();
    if (e instanceof TypeLiteral)
      return ((TypeLiteral) e).getType().toString();
    Object constant = e.resolveConstantExpressionValue();
    return constant != null ? String.valueOf(constant) : e.toString();
  }
}
