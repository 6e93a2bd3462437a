/*
 * Stand-in for the component-model framework of the maker's common plug-in: what a structure
 * builder found. A value left unset means no change.
 */
package com.bea.workshop.common.model;

import java.util.List;

@SuppressWarnings("rawtypes")
public class ModelStructureRoot {

  private Boolean _validState;
  private Boolean _readOnly;
  private List<ChildUpdateSet> _childUpdateSets;

  public void setValidState(boolean valid) {
    _validState = valid;
  }

  public Boolean getValidState() {
    return _validState;
  }

  public void setReadOnly(boolean readOnly) {
    _readOnly = readOnly;
  }

  public Boolean getReadOnly() {
    return _readOnly;
  }

  public void setChildUpdateSets(List<ChildUpdateSet> sets) {
    _childUpdateSets = sets;
  }

  public List<ChildUpdateSet> getChildUpdateSets() {
    return _childUpdateSets;
  }
}
