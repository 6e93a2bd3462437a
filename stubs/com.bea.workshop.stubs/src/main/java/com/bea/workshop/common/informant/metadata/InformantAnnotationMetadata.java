/*
 * Stand-in for the annotation informant framework of the maker's common plug-in: what an informant
 * tells an annotation editor of one annotation at a node.
 */
package com.bea.workshop.common.informant.metadata;

import java.util.List;

import org.eclipse.jdt.core.dom.Annotation;

public class InformantAnnotationMetadata {

  private final String _name;
  private final boolean _identifying;
  private boolean _allowed;
  private final List<String> _requiredAnnotations;
  private final boolean _existing;
  private final List<InformantAttributeMetadata> _attributes;
  private final Annotation _superAnnotation;
  private final String _superName;

  /**
   * @param allowed whether it may be added at the node
   * @param requiredAnnotations the annotations the node must carry first
   * @param existing whether the node carries it already
   * @param superAnnotation the annotation of another source it is merged from, or null
   * @param superName the type that source declares, or null
   */
  public InformantAnnotationMetadata(String fullyQualifiedName, boolean identifying, boolean allowed,
      List<String> requiredAnnotations, boolean existing, List<InformantAttributeMetadata> attributes,
      Annotation superAnnotation, String superName) {
    _name = fullyQualifiedName;
    _identifying = identifying;
    _allowed = allowed;
    _requiredAnnotations = requiredAnnotations;
    _existing = existing;
    _attributes = attributes;
    _superAnnotation = superAnnotation;
    _superName = superName;
  }

  public String getFullyQualifiedAnnoName() {
    return _name;
  }

  public boolean isIdentifying() {
    return _identifying;
  }

  public boolean isAllowed() {
    return _allowed;
  }

  public void setAllowed(boolean allowed) {
    _allowed = allowed;
  }

  public List<String> getRequiredAnnotations() {
    return _requiredAnnotations;
  }

  public boolean isExisting() {
    return _existing;
  }

  public List<InformantAttributeMetadata> getAttributeDetail() {
    return _attributes;
  }

  public Annotation getSuperAnnotation() {
    return _superAnnotation;
  }

  public String getSuperName() {
    return _superName;
  }

  /** The attribute of that name, or null. */
  public InformantAttributeMetadata getAttribute(String name) {
    for (InformantAttributeMetadata a : _attributes)
      if (a.getAttributeName().equals(name))
        return a;
    return null;
  }

  @Override
  public String toString() {
    return "@" + _name + (_allowed ? "" : " (not allowed)") + " " + _attributes;
  }
}
