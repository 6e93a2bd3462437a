/*
 * Stand-in for the annotation informant framework of the maker's common plug-in: the base of the
 * informants that tell an annotation editor which annotations may stand at a node of a source,
 * with their members read from the annotation types of the project.
 */
package com.bea.workshop.common.informant.informants;

import com.bea.workshop.common.ast.WriterUtil;
import com.bea.workshop.common.informant.metadata.InformantAnnotationMetadata;
import com.bea.workshop.common.informant.metadata.InformantAttributeMetadata;
import com.bea.workshop.common.informant.metadata.PotentialAnnotation;
import com.bea.workshop.common.informant.metadata.PotentialAnnotationRegistry;
import com.bea.workshop.common.informant.util.ASTUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Annotation;
import org.eclipse.jdt.core.dom.IAnnotationBinding;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;

public abstract class BaseInformant {

  /** The annotations that may be added at the node, found at the location (TYPE, METHOD, FIELD, PARAMETER). */
  public abstract List<InformantAnnotationMetadata> getAnnotations(ASTNode astNode, String location,
      IContentType content, List<Annotation> existingAnnotationList, ICompilationUnit icu);

  /** The annotations that the node takes over from another source; none by default. */
  public List<InformantAnnotationMetadata> getMultiFileMergeTarget(ICompilationUnit icu, ASTNode astNode,
      String location, List<Annotation> existingAnnotationList, IContentType contentType) {
    return new ArrayList<InformantAnnotationMetadata>();
  }

  /** The value an unset member stands for at the node, or null when the informant has none. */
  public String getSymbolicValue(String annotationName, String defaultVal, String attrName, ICompilationUnit icu,
      ASTNode astNode) {
    return null;
  }

  /** Metadata for each annotation listed for the location, with the members of its type. */
  public Vector<InformantAnnotationMetadata> getPotentialAnnotations(ASTNode astNode, String location,
      List<Annotation> existingAnnotationList, ICompilationUnit icu, Map<String, String[]> annotationLists) {
    Vector<InformantAnnotationMetadata> result = new Vector<InformantAnnotationMetadata>();
    String[] names = annotationLists.get(location);
    if (names == null)
      return result;
    for (String name : names) {
      Annotation existing = find(existingAnnotationList, name);
      List<InformantAttributeMetadata> attributes = new ArrayList<InformantAttributeMetadata>();
      ITypeBinding type = WriterUtil.getTypeBinding(name, icu.getJavaProject());
      if (type != null) {
        for (IMethodBinding m : type.getDeclaredMethods())
          attributes.add(attribute(name, m, existing == null ? null : ASTUtil.getAttributeValue(existing, m.getName()),
              icu, astNode));
      }
      PotentialAnnotation pa = PotentialAnnotationRegistry.get().getAllAnnotations().get(name);
      result.add(new InformantAnnotationMetadata(name, pa != null && pa.isIdentifying(), true,
          new ArrayList<String>(), existing != null, attributes, null, null));
    }
    return result;
  }

  /** An annotation the node carries already may not be added again; null gives an empty list. */
  public Vector<InformantAnnotationMetadata> doPreRequisites(Vector<InformantAnnotationMetadata> candidates,
      List<Annotation> existingAnnotationList, ICompilationUnit icu, ASTNode astNode) {
    if (candidates == null)
      return new Vector<InformantAnnotationMetadata>();
    for (InformantAnnotationMetadata m : candidates) {
      if (m.isExisting())
        m.setAllowed(false);
      for (String required : m.getRequiredAnnotations())
        if (find(existingAnnotationList, required) == null)
          m.setAllowed(false);
    }
    return candidates;
  }

  /** One entry per member of the annotation's type, with the value the annotation sets. */
  public List<InformantAttributeMetadata> buildAttrMetadataExistingAnnotation(Annotation annotation,
      ICompilationUnit icu, ASTNode astNode) {
    List<InformantAttributeMetadata> result = new ArrayList<InformantAttributeMetadata>();
    IAnnotationBinding binding = annotation.resolveAnnotationBinding();
    if (binding == null)
      return result;
    String name = binding.getAnnotationType().getQualifiedName();
    for (IMethodBinding m : binding.getAnnotationType().getDeclaredMethods())
      result.add(attribute(name, m, ASTUtil.getAttributeValue(annotation, m.getName()), icu, astNode));
    return result;
  }

  public InformantAnnotationMetadata buildAnnoMetadata(String fullyQualifiedName, PotentialAnnotation potential,
      List<InformantAttributeMetadata> attributes) {
    return new InformantAnnotationMetadata(fullyQualifiedName, potential != null && potential.isIdentifying(), true,
        new ArrayList<String>(), true, attributes, null, null);
  }

  private InformantAttributeMetadata attribute(String annotationName, IMethodBinding member, String value,
      ICompilationUnit icu, ASTNode astNode) {
    String defaultValue = toString(member.getDefaultValue());
    InformantAttributeMetadata a = new InformantAttributeMetadata(member.getName(),
        member.getReturnType().getQualifiedName(), defaultValue, value);
    a.setSymbolicDefault(getSymbolicValue(annotationName, defaultValue, member.getName(), icu, astNode));
    return a;
  }

  private static String toString(Object value) {
    if (value == null)
      return null;
    if (value instanceof ITypeBinding)
      return ((ITypeBinding) value).getQualifiedName() + ".class";
    if (value instanceof IVariableBinding)
      return ((IVariableBinding) value).getName();
    if (value instanceof Object[]) {
      List<String> parts = new ArrayList<String>();
      for (Object o : (Object[]) value)
        parts.add(toString(o));
      return "{" + String.join(", ", parts) + "}";
    }
    return String.valueOf(value);
  }

  private static Annotation find(List<Annotation> annotations, String qualifiedName) {
    if (annotations != null)
      for (Annotation a : annotations)
        if (qualifiedName.equals(ASTUtil.getFullyQualifiedName(a)))
          return a;
    return null;
  }
}
