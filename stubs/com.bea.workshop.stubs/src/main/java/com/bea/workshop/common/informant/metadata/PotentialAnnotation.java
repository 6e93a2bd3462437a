/*
 * Stand-in for the annotation informant framework of the maker's common plug-in: an annotation
 * type an editor may offer.
 */
package com.bea.workshop.common.informant.metadata;

public class PotentialAnnotation {

  private final String _name;
  private final boolean _identifying;

  public PotentialAnnotation(String fullyQualifiedName, boolean identifying) {
    _name = fullyQualifiedName;
    _identifying = identifying;
  }

  public String getFullyQualifiedName() {
    return _name;
  }

  /** Whether the annotation makes its declaration what it is (as @WebService makes a service). */
  public boolean isIdentifying() {
    return _identifying;
  }
}
