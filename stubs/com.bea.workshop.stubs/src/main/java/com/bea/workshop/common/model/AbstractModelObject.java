/*
 * Stand-in for the component-model framework of the maker's common plug-in: an object of a model,
 * kept up to date from a structure, with attributes that tell the model's listeners of changes.
 */
package com.bea.workshop.common.model;

import com.bea.workshop.common.model.structure.AbstractStructure;
import com.bea.workshop.common.util.ObjectUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

@SuppressWarnings("rawtypes")
public abstract class AbstractModelObject<M extends IComponentModel, S extends AbstractStructure>
    implements IModelObject<M>, IDiagnosticProvider {

  private final M _model;
  private final IModelObject _parent;
  private List<IDiagnostic> _diagnostics = Collections.emptyList();
  /** The objects this one created through its child update sets, disposed with it. */
  private final List<AbstractModelObject> _owned = new ArrayList<AbstractModelObject>();
  private boolean _disposed;

  protected AbstractModelObject(M model, IModelObject parent) {
    _model = model;
    _parent = parent;
  }

  protected AbstractModelObject(M model) {
    this(model, null);
  }

  public M getModel() {
    return _model;
  }

  protected AbstractComponentModel getModelInternal() {
    return (AbstractComponentModel) _model;
  }

  public IModelObject getParent() {
    return _parent;
  }

  public List<IDiagnostic> getDiagnostics() {
    return _diagnostics;
  }

  protected abstract boolean isMatch(S struct);

  protected void update(S struct) {
    _diagnostics = new ArrayList<IDiagnostic>(struct.getDiagnostics());
  }

  protected List<ChildUpdateSet> getChildUpdateSets(S struct) {
    return new ArrayList<ChildUpdateSet>();
  }

  protected IStatus runRequest(RequestRunner runner) {
    return getModelInternal().runRequest(runner);
  }

  void own(AbstractModelObject child) {
    _owned.add(child);
  }

  public boolean isDisposed() {
    return _disposed;
  }

  public void dispose() {
    if (_disposed)
      return;
    _disposed = true;
    getModelInternal().unregister(this);
    for (AbstractModelObject child : _owned)
      child.dispose();
    _owned.clear();
  }

  /** A value of a model object; a change is told to the model's listeners. */
  public static class Attribute<T> {

    private final AbstractModelObject _owner;
    private final String _name;
    private T _value;

    public Attribute(AbstractModelObject owner, String name) {
      _owner = owner;
      _name = name;
    }

    public T getValue() {
      return _value;
    }

    public void setValue(T value) {
      T old = _value;
      _value = value;
      if (!ObjectUtil.areEqual(old, value))
        _owner.getModelInternal().fireModelEvent(new ModelEvent(_owner, _name));
    }

    /** Writes the value to the artifacts through the runner the subclass gives. */
    public IStatus requestSetValue(T value) {
      RequestRunner runner = createUpdateArtifactRequestRunner(value);
      if (runner == null)
        return new Status(IStatus.ERROR, "com.bea.workshop.common", -1, "attribute " + _name + " can not be edited", null);
      return _owner.runRequest(runner);
    }

    protected RequestRunner createUpdateArtifactRequestRunner(T value) {
      return null;
    }
  }
}
