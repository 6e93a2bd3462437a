/*
 * Stand-in for the control model of the maker's controls plug-in: the @Control fields of a type.
 */
package com.bea.workshop.controls.core.model.reference;

import com.bea.workshop.common.ast.ReaderUtil;
import com.bea.workshop.controls.core.ControlsProjectUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

public final class ControlReferenceReader {

  private ControlReferenceReader() {
  }

  /** The @Control field of that name, or null. */
  public static FieldDeclaration getControlField(TypeDeclaration type, String fieldName) {
    for (FieldDeclaration f : getVisibleControlFields(type, null))
      for (Object frag : f.fragments())
        if (((VariableDeclarationFragment) frag).getName().getIdentifier().equals(fieldName))
          return f;
    return null;
  }

  /**
   * The @Control fields of the type. When mainTypeName names a subtype, the type is a supertype
   * of it and its private fields are not visible.
   */
  public static List<FieldDeclaration> getVisibleControlFields(TypeDeclaration type, String mainTypeName) {
    List<FieldDeclaration> result = new ArrayList<FieldDeclaration>();
    if (type == null)
      return result;
    for (FieldDeclaration f : type.getFields()) {
      if (ReaderUtil.findAnnotationMatch(f, ControlsProjectUtil.CONTROL_ANNOTATION) == null)
        continue;
      if (mainTypeName != null && Modifier.isPrivate(f.getModifiers()))
        continue;
      result.add(f);
    }
    return result;
  }
}
