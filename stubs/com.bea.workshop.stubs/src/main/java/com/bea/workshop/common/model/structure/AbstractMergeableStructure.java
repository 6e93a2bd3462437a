/*
 * Stand-in for the component-model framework of the maker's common plug-in: a type's structure
 * into which those of its supertypes are merged.
 */
package com.bea.workshop.common.model.structure;

import java.util.List;

import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public abstract class AbstractMergeableStructure extends AbstractStructure {

  public AbstractMergeableStructure(IType type, TypeDeclaration node) {
    super(type, node);
  }

  public abstract void merge(AbstractMergeableStructure base);

  /** Appends, as inherited, each base entry that no derived entry overrides. */
  protected <T extends AbstractStructure> void merge(List<T> derived, List<T> base) {
    int ownCount = derived.size();
    for (T b : base) {
      boolean hidden = false;
      for (int i = 0; i < ownCount && !hidden; i++)
        hidden = derived.get(i).overrides(b);
      if (!hidden) {
        b.setInherited();
        derived.add(b);
      }
    }
  }
}
