/*
 * Stand-in for the component-model framework of the maker's common plug-in: the model of one
 * artifact. It holds the model objects, applies what the structure builder reads, runs edit
 * requests and tells listeners of attribute changes.
 */
package com.bea.workshop.common.model;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

@SuppressWarnings({ "rawtypes", "unchecked" })
public abstract class AbstractComponentModel<A> implements IComponentModel<A> {

  private static final String PLUGIN_ID = "com.bea.workshop.common";

  protected AbstractExternalEventAdapter _eventAdapter;

  private A _artifact;
  private final List<AbstractModelObject> _objects = new ArrayList<AbstractModelObject>();
  private final List<IModelListener> _listeners = new CopyOnWriteArrayList<IModelListener>();
  private boolean _editInProgress;
  private boolean _readOnly;
  private boolean _valid;
  private boolean _built;
  private boolean _disposed;

  protected AbstractComponentModel(A artifact) {
    _artifact = artifact;
  }

  protected abstract AbstractExternalEventAdapter createExternalEventAdapter();

  /** Starts listening for changes of the artifacts and builds the model once. */
  public void activateEventAdapter() {
    _eventAdapter = createExternalEventAdapter();
    _eventAdapter.startListening();
    _eventAdapter.updateModel(null);
  }

  public A getArtifact() {
    return _artifact;
  }

  protected void setArtifact(A artifact) {
    _artifact = artifact;
  }

  public boolean isReadOnly() {
    return _readOnly;
  }

  public boolean isValid() {
    return _valid;
  }

  public boolean isDisposed() {
    return _disposed;
  }

  /** True once the first structure has been applied. */
  public boolean isBuilt() {
    return _built;
  }

  public void dispose() {
    _disposed = true;
    if (_eventAdapter != null)
      _eventAdapter.dispose();
    for (AbstractModelObject o : new ArrayList<AbstractModelObject>(_objects))
      o.dispose();
  }

  public void addListener(IModelListener listener) {
    _listeners.add(listener);
  }

  public void removeListener(IModelListener listener) {
    _listeners.remove(listener);
  }

  void fireModelEvent(ModelEvent event) {
    for (IModelListener l : _listeners)
      l.modelChanged(event);
  }

  public <T> T getSingletonModelObject(Class<T> c) {
    synchronized (_objects) {
      for (AbstractModelObject o : _objects)
        if (c.isInstance(o))
          return (T) o;
    }
    return null;
  }

  public <T> List<T> getModelObjectsByClass(Class<T> c) {
    List<T> result = new ArrayList<T>();
    synchronized (_objects) {
      for (AbstractModelObject o : _objects)
        if (c.isInstance(o))
          result.add((T) o);
    }
    return result;
  }

  void register(AbstractModelObject o) {
    synchronized (_objects) {
      _objects.add(o);
    }
  }

  void unregister(AbstractModelObject o) {
    synchronized (_objects) {
      _objects.remove(o);
    }
  }

  /** Applies what the structure builder put in the root; unset parts leave the model as it is. */
  void applyStructure(ModelStructureRoot root) {
    if (root.getValidState() != null)
      _valid = root.getValidState();
    if (root.getReadOnly() != null)
      _readOnly = root.getReadOnly();
    if (root.getChildUpdateSets() != null) {
      for (ChildUpdateSet set : root.getChildUpdateSets())
        set.apply(this, null);
      _built = true;
    }
  }

  protected boolean isEditInProgress() {
    return _editInProgress;
  }

  protected void startEdit() throws ModelEditException {
    _editInProgress = true;
  }

  protected void endEdit() throws ModelEditException {
    _editInProgress = false;
  }

  /**
   * Validates the request, then runs it inside an edit and brings the model up to date with what
   * it wrote, holding the adapter's lock so that no update runs meanwhile. A request made while an
   * edit is open runs inside that edit.
   */
  protected IStatus runRequest(RequestRunner runner) {
    IStatus status = runner.validateEdit();
    if (!status.isOK())
      return status;
    if (_editInProgress) {
      try {
        runner.runRequest();
        return runner.getStatus();
      }
      catch (ModelEditException e) {
        return error(e);
      }
    }
    if (_eventAdapter != null)
      _eventAdapter.writeLock();
    try {
      return runEdit(runner);
    }
    finally {
      if (_eventAdapter != null)
        _eventAdapter.releaseWriteLock();
    }
  }

  private IStatus runEdit(RequestRunner runner) {
    IStatus result;
    try {
      startEdit();
      try {
        runner.runRequest();
        result = runner.getStatus();
      }
      finally {
        endEdit();
      }
    }
    catch (ModelEditException e) {
      result = error(e);
      if (_editInProgress) {
        try {
          endEdit();
        }
        catch (ModelEditException e2) {
          // the first failure is the one reported
        }
      }
    }
    if (_eventAdapter != null && !_disposed)
      _eventAdapter.updateModel(null);
    return result;
  }

  private static IStatus error(ModelEditException e) {
    String msg = e.getMessage() != null ? e.getMessage() : String.valueOf(e.getCause());
    return new Status(IStatus.ERROR, PLUGIN_ID, -1, msg, e);
  }
}
