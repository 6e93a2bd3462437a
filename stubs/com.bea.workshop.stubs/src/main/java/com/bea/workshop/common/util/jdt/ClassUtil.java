/*
 * Stand-in for the JDT utilities of the maker's common plug-in: type names and look-ups.
 */
package com.bea.workshop.common.util.jdt;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeHierarchy;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

public final class ClassUtil {

  private static final List<String> PRIMITIVES = Arrays.asList("boolean", "byte", "char", "short", "int", "long",
      "float", "double");

  private ClassUtil() {
  }

  public static boolean isPrimitiveType(String type) {
    return type != null && PRIMITIVES.contains(type);
  }

  /** a.List&lt;b.X&gt; gives a.List. */
  public static String stripTypeParameters(String type) {
    int lt = type.indexOf('<');
    return lt < 0 ? type : type.substring(0, lt);
  }

  /** The type of that name (nested types dotted) in the project's classpath, or null. */
  public static IType getType(String qualifiedName, IProject project) {
    try {
      IJavaProject jproj = JavaCore.create(project);
      return jproj != null && jproj.exists() ? jproj.findType(qualifiedName) : null;
    }
    catch (JavaModelException e) {
      return null;
    }
  }

  /** Whether a value of the type can be assigned to the super type, both looked up in the project. */
  public static boolean isAssignableFrom(String type, String superType, IProject project) throws CoreException {
    IType t = getType(type, project);
    IType s = getType(superType, project);
    if (t == null || s == null)
      return false;
    if (t.equals(s))
      return true;
    ITypeHierarchy hierarchy = t.newSupertypeHierarchy(null);
    return hierarchy.contains(s);
  }
}
