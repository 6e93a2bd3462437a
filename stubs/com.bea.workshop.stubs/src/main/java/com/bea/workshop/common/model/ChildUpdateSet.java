/*
 * Stand-in for the component-model framework of the maker's common plug-in: the existing children
 * of one kind, the structures now read for them, and the factory for new ones.
 */
package com.bea.workshop.common.model;

import com.bea.workshop.common.model.structure.AbstractStructure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class ChildUpdateSet<O extends AbstractModelObject, M extends IComponentModel, S extends AbstractStructure> {

  private final List<O> _existing;
  private final List<S> _structures;
  private final IModelObjectFactory<O, M, S> _factory;

  public ChildUpdateSet(List<? extends O> existing, List<? extends S> structures, IModelObjectFactory<O, M, S> factory) {
    _existing = new ArrayList<O>(existing);
    _structures = new ArrayList<S>(structures);
    _factory = factory;
  }

  public ChildUpdateSet(O existing, S structure, IModelObjectFactory<O, M, S> factory) {
    this(existing == null ? Collections.<O>emptyList() : Collections.singletonList(existing),
        structure == null ? Collections.<S>emptyList() : Collections.singletonList(structure), factory);
  }

  /**
   * Each structure updates the first unmatched existing object that matches it, or becomes a new
   * object; the existing objects left over are disposed. Children are applied after their parent.
   */
  void apply(AbstractComponentModel model, AbstractModelObject owner) {
    List<O> unused = new ArrayList<O>(_existing);
    for (S struct : _structures) {
      O match = null;
      for (O candidate : unused) {
        if (!candidate.isDisposed() && candidate.isMatch(struct)) {
          match = candidate;
          break;
        }
      }
      if (match != null) {
        unused.remove(match);
        match.update(struct);
      }
      else {
        match = _factory.create((M) model, struct);
        model.register(match);
        if (owner != null)
          owner.own(match);
      }
      for (ChildUpdateSet set : (List<ChildUpdateSet>) match.getChildUpdateSets(struct))
        set.apply(model, match);
    }
    for (O stale : unused)
      stale.dispose();
  }
}
