/*
 * Stand-in for the source reading and writing of the maker's common plug-in: changes recorded in
 * the rewrite of an edit's context. New source text is checked by parsing it as the kind of node
 * asked for before it is placed.
 */
package com.bea.workshop.common.ast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.core.compiler.IProblem;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.Annotation;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.ImportDeclaration;
import org.eclipse.jdt.core.dom.MemberValuePair;
import org.eclipse.jdt.core.dom.NormalAnnotation;
import org.eclipse.jdt.core.dom.SingleMemberAnnotation;
import org.eclipse.jdt.core.dom.StringLiteral;
import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jdt.core.dom.rewrite.ASTRewrite;
import org.eclipse.jdt.core.dom.rewrite.ListRewrite;
import org.eclipse.jface.text.BadLocationException;

public final class WriterUtil {

  private static final String PLUGIN_ID = "com.bea.workshop.common";
  private static final List<String> NOT_IMPORTED = List.of("boolean", "byte", "char", "short", "int", "long",
      "float", "double", "void");

  private WriterUtil() {
  }

  public static void removeElement(ASTNode node, WriterContext ctx) {
    ctx.getRewrite().remove(node, null);
  }

  /**
   * Imports the type, each of its type arguments and the element type of an array, unless it is a
   * primitive, in java.lang or in the unit's own package, or is imported already.
   */
  public static void ensureImport(TypeDeclaration type, String qualifiedName, WriterContext ctx)
      throws CoreException, BadLocationException {
    if (qualifiedName == null)
      return;
    String name = qualifiedName.replace("[]", "").replace("...", "").trim();
    int lt = name.indexOf('<');
    if (lt >= 0) {
      for (String arg : splitTypeArguments(name.substring(lt + 1, name.lastIndexOf('>'))))
        ensureImport(type, arg.replaceFirst("^\\?\\s*(extends|super)\\s+", ""), ctx);
      name = name.substring(0, lt).trim();
    }
    int dot = name.lastIndexOf('.');
    if (dot < 0 || NOT_IMPORTED.contains(name))
      return;
    String simple = name.substring(dot + 1);
    CompilationUnit unit = (CompilationUnit) type.getRoot();
    if (isVisibleBySimpleName(unit, name, ctx))
      return;
    for (ImportDeclaration imp : (List<ImportDeclaration>) unit.imports())
      if (!imp.isStatic() && !imp.isOnDemand() && imp.getName().getFullyQualifiedName().endsWith("." + simple))
        return; // another type holds the simple name
    for (String added : ctx.getAddedImports())
      if (added.endsWith("." + simple))
        return;
    ctx.getAddedImports().add(name);
    AST ast = unit.getAST();
    ImportDeclaration imp = ast.newImportDeclaration();
    imp.setName(ast.newName(name));
    ctx.getRewrite().getListRewrite(unit, CompilationUnit.IMPORTS_PROPERTY).insertLast(imp, null);
  }

  private static List<String> splitTypeArguments(String args) {
    List<String> result = new ArrayList<String>();
    int depth = 0;
    int start = 0;
    for (int i = 0; i < args.length(); i++) {
      char c = args.charAt(i);
      if (c == '<')
        depth++;
      else if (c == '>')
        depth--;
      else if (c == ',' && depth == 0) {
        result.add(args.substring(start, i).trim());
        start = i + 1;
      }
    }
    result.add(args.substring(start).trim());
    return result;
  }

  /** Parses the text as one body declaration of the node type and places it with the inserter. */
  public static void insertDeclaration(TypeDeclaration type, String source, int nodeType,
      IBodyDeclarationInserter inserter, WriterContext ctx) throws CoreException, BadLocationException {
    check(source, nodeType);
    ASTRewrite rewrite = ctx.getRewrite();
    ASTNode node = rewrite.createStringPlaceholder(source, nodeType);
    inserter.insert(rewrite.getListRewrite(type, TypeDeclaration.BODY_DECLARATIONS_PROPERTY), node);
  }

  /** Parses the text as one member type and puts it last in the parent. */
  public static void insertType(TypeDeclaration parent, String typeSource, WriterContext ctx)
      throws CoreException, BadLocationException {
    check(typeSource, ASTNode.TYPE_DECLARATION);
    ASTRewrite rewrite = ctx.getRewrite();
    ASTNode node = rewrite.createStringPlaceholder(typeSource, ASTNode.TYPE_DECLARATION);
    rewrite.getListRewrite(parent, TypeDeclaration.BODY_DECLARATIONS_PROPERTY).insertLast(node, null);
  }

  private static void check(String source, int nodeType) throws CoreException {
    ASTParser parser = ASTParser.newParser(AST.getJLSLatest());
    parser.setKind(ASTParser.K_CLASS_BODY_DECLARATIONS);
    parser.setSource(source.toCharArray());
    ASTNode result = parser.createAST(null);
    List<?> body = result instanceof TypeDeclaration ? ((TypeDeclaration) result).bodyDeclarations() : List.of();
    boolean problems = false;
    if (result.getRoot() instanceof CompilationUnit)
      for (IProblem p : ((CompilationUnit) result.getRoot()).getProblems())
        problems |= p.isError() && (p.getID() & IProblem.Syntax) != 0;
    if (problems || body.size() != 1 || ((ASTNode) body.get(0)).getNodeType() != nodeType)
      throw new CoreException(new Status(IStatus.ERROR, PLUGIN_ID,
          "not a single " + ASTNode.nodeClassForType(nodeType).getSimpleName() + ": " + source));
  }

  /**
   * Sets the member of the annotation, turning a marker or single-member annotation into a normal
   * one when it must. The value is quoted when the member is a String.
   */
  public static void setAnnotationAttribute(Annotation annotation, String member, String valueText, WriterContext ctx) {
    ASTRewrite rewrite = ctx.getRewrite();
    AST ast = annotation.getAST();
    String annotationName = annotationName(annotation);
    if (annotation instanceof NormalAnnotation) {
      for (MemberValuePair pair : (List<MemberValuePair>) ((NormalAnnotation) annotation).values()) {
        if (pair.getName().getIdentifier().equals(member)) {
          rewrite.replace(pair.getValue(), value(annotationName, member, valueText, rewrite, ctx), null);
          return;
        }
      }
      rewrite.getListRewrite(annotation, NormalAnnotation.VALUES_PROPERTY)
          .insertLast(pair(ast, annotationName, member, valueText, rewrite, ctx), null);
      return;
    }
    if (annotation instanceof SingleMemberAnnotation && member.equals("value")) {
      rewrite.replace(((SingleMemberAnnotation) annotation).getValue(),
          value(annotationName, member, valueText, rewrite, ctx), null);
      return;
    }
    if (member.equals("value")) {
      SingleMemberAnnotation single = ast.newSingleMemberAnnotation();
      single.setTypeName((org.eclipse.jdt.core.dom.Name) rewrite.createCopyTarget(annotation.getTypeName()));
      single.setValue(value(annotationName, member, valueText, rewrite, ctx));
      rewrite.replace(annotation, single, null);
      return;
    }
    NormalAnnotation replacement = ast.newNormalAnnotation();
    replacement.setTypeName((org.eclipse.jdt.core.dom.Name) rewrite.createCopyTarget(annotation.getTypeName()));
    if (annotation instanceof SingleMemberAnnotation) {
      MemberValuePair old = ast.newMemberValuePair();
      old.setName(ast.newSimpleName("value"));
      old.setValue((Expression) rewrite.createCopyTarget(((SingleMemberAnnotation) annotation).getValue()));
      replacement.values().add(old);
    }
    replacement.values().add(pair(ast, annotationName, member, valueText, rewrite, ctx));
    rewrite.replace(annotation, replacement, null);
  }

  /** Adds the annotation, imported, after the declaration's other annotations; null members give a marker. */
  public static void appendAnnotation(BodyDeclaration declaration, String qualifiedName, Map<String, String> members,
      WriterContext ctx) {
    ASTRewrite rewrite = ctx.getRewrite();
    AST ast = declaration.getAST();
    String simple = qualifiedName.substring(qualifiedName.lastIndexOf('.') + 1);
    TypeDeclaration top = topType(declaration);
    String written = qualifiedName;
    if (top != null) {
      try {
        ensureImport(top, qualifiedName, ctx);
      }
      catch (CoreException | BadLocationException e) {
        // the annotation is then written with its qualified name
      }
      if (isVisibleBySimpleName((CompilationUnit) declaration.getRoot(), qualifiedName, ctx))
        written = simple;
    }
    Annotation annotation;
    if (members == null || members.isEmpty()) {
      annotation = ast.newMarkerAnnotation();
    }
    else if (members.size() == 1 && members.containsKey("value")) {
      SingleMemberAnnotation single = ast.newSingleMemberAnnotation();
      single.setValue(value(qualifiedName, "value", members.get("value"), rewrite, ctx));
      annotation = single;
    }
    else {
      NormalAnnotation normal = ast.newNormalAnnotation();
      for (Map.Entry<String, String> e : members.entrySet())
        normal.values().add(pair(ast, qualifiedName, e.getKey(), e.getValue(), rewrite, ctx));
      annotation = normal;
    }
    annotation.setTypeName(ast.newName(written));
    ListRewrite modifiers = rewrite.getListRewrite(declaration, declaration.getModifiersProperty());
    ASTNode lastAnnotation = null;
    for (Object m : modifiers.getOriginalList())
      if (m instanceof Annotation)
        lastAnnotation = (ASTNode) m;
    if (lastAnnotation != null)
      modifiers.insertAfter(annotation, lastAnnotation, null);
    else
      modifiers.insertFirst(annotation, null);
  }

  /** Adds the interface to the type's implemented (or, for an interface, extended) types unless it has it. */
  public static void ensureInterfaceImplemented(TypeDeclaration type, String qualifiedInterface, WriterContext ctx)
      throws BadLocationException, CoreException {
    ITypeBinding binding = type.resolveBinding();
    if (binding != null && implementsInterface(binding, qualifiedInterface))
      return;
    for (Type t : (List<Type>) type.superInterfaceTypes()) {
      ITypeBinding b = t.resolveBinding();
      if (b != null ? qualifiedInterface.equals(b.getErasure().getQualifiedName())
          : qualifiedInterface.endsWith(t.toString()))
        return;
    }
    ensureImport(type, qualifiedInterface, ctx);
    AST ast = type.getAST();
    String simple = qualifiedInterface.substring(qualifiedInterface.lastIndexOf('.') + 1);
    boolean imported = isVisibleBySimpleName((CompilationUnit) type.getRoot(), qualifiedInterface, ctx);
    ctx.getRewrite().getListRewrite(type, TypeDeclaration.SUPER_INTERFACE_TYPES_PROPERTY)
        .insertLast(ast.newSimpleType(ast.newName(imported ? simple : qualifiedInterface)), null);
  }

  /** Inserts the field source after the other fields unless a field of that name exists. */
  public static void ensureFieldPresent(TypeDeclaration type, String fieldName, String fieldSource, WriterContext ctx)
      throws BadLocationException, CoreException {
    for (FieldDeclaration field : type.getFields())
      for (VariableDeclarationFragment f : (List<VariableDeclarationFragment>) field.fragments())
        if (f.getName().getIdentifier().equals(fieldName))
          return;
    insertDeclaration(type, fieldSource, ASTNode.FIELD_DECLARATION, new IBodyDeclarationInserter.FieldInserter(), ctx);
  }

  /** The binding of the type in the project, or null. */
  public static ITypeBinding getTypeBinding(String qualifiedName, IJavaProject project) {
    if (qualifiedName == null || project == null)
      return null;
    try {
      IType type = project.findType(qualifiedName);
      if (type == null)
        return null;
      ASTParser parser = ASTParser.newParser(AST.getJLSLatest());
      parser.setProject(project);
      parser.setResolveBindings(true);
      IBinding[] bindings = parser.createBindings(new IJavaElement[] { type }, null);
      return bindings.length == 1 ? (ITypeBinding) bindings[0] : null;
    }
    catch (JavaModelException e) {
      return null;
    }
  }

  private static boolean implementsInterface(ITypeBinding type, String qualifiedInterface) {
    if (type == null)
      return false;
    if (qualifiedInterface.equals(type.getErasure().getQualifiedName()))
      return true;
    for (ITypeBinding i : type.getInterfaces())
      if (implementsInterface(i, qualifiedInterface))
        return true;
    return implementsInterface(type.getSuperclass(), qualifiedInterface);
  }

  /** Whether the unit can name the type by its simple name: java.lang, imported in this edit or before. */
  private static boolean isVisibleBySimpleName(CompilationUnit unit, String qualifiedName, WriterContext ctx) {
    String qualifier = qualifiedName.substring(0, Math.max(0, qualifiedName.lastIndexOf('.')));
    return qualifier.equals("java.lang") || ctx.getAddedImports().contains(qualifiedName)
        || ReaderUtil.isImported(unit, qualifiedName);
  }

  private static TypeDeclaration topType(ASTNode node) {
    TypeDeclaration top = null;
    for (ASTNode n = node; n != null; n = n.getParent())
      if (n instanceof TypeDeclaration)
        top = (TypeDeclaration) n;
    return top;
  }

  private static String annotationName(Annotation annotation) {
    ITypeBinding b = annotation.resolveTypeBinding();
    return b != null && !b.isRecovered() ? b.getQualifiedName() : annotation.getTypeName().getFullyQualifiedName();
  }

  private static MemberValuePair pair(AST ast, String annotationName, String member, String valueText,
      ASTRewrite rewrite, WriterContext ctx) {
    MemberValuePair pair = ast.newMemberValuePair();
    pair.setName(ast.newSimpleName(member));
    pair.setValue(value(annotationName, member, valueText, rewrite, ctx));
    return pair;
  }

  private static Expression value(String annotationName, String member, String valueText, ASTRewrite rewrite,
      WriterContext ctx) {
    if (isStringMember(annotationName, member, valueText, ctx)) {
      StringLiteral literal = rewrite.getAST().newStringLiteral();
      literal.setLiteralValue(valueText);
      return literal;
    }
    return (Expression) rewrite.createStringPlaceholder(valueText, ASTNode.QUALIFIED_NAME);
  }

  /**
   * Whether the member's type is String, read from the annotation type in the project; without
   * it, any text but a boolean, a number or a dotted name counts as a string.
   */
  private static boolean isStringMember(String annotationName, String member, String valueText, WriterContext ctx) {
    try {
      IType type = ctx.getICompilationUnit().getJavaProject().findType(annotationName);
      if (type != null) {
        IMethod m = type.getMethod(member, new String[0]);
        if (m.exists())
          return Signature.toString(m.getReturnType()).endsWith("String");
      }
    }
    catch (JavaModelException e) {
      // fall through to the form of the text
    }
    return !(valueText.equals("true") || valueText.equals("false") || valueText.matches("-?[0-9.]+[lLfFdD]?")
        || valueText.contains("."));
  }
}
