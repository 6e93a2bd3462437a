/*
 * Stand-in for the component-model framework of the maker's common plug-in: turns changes of a
 * model's artifacts into model updates. Updates run in a job, one at a time, under the lock that an
 * edit of the model holds; each runs the structure builder and applies the root it fills.
 */
package com.bea.workshop.common.model;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.ReentrantLock;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.ElementChangedEvent;
import org.eclipse.jdt.core.IElementChangedListener;
import org.eclipse.jdt.core.IJavaElementDelta;
import org.eclipse.jdt.core.ITypeHierarchy;
import org.eclipse.jdt.core.ITypeHierarchyChangedListener;
import org.eclipse.jdt.core.JavaCore;

@SuppressWarnings("rawtypes")
public abstract class AbstractExternalEventAdapter<M extends AbstractComponentModel> {

  /** The job family of all model updates, for callers that wait for them. */
  public static final Object UPDATE_FAMILY = AbstractExternalEventAdapter.class;

  private final M _model;
  private final ReentrantLock _lock = new ReentrantLock();
  private volatile boolean _disposed;
  private final Job _updateJob;

  public AbstractExternalEventAdapter(M model) {
    _model = model;
    _updateJob = new Job("Updating " + model) {
      protected IStatus run(IProgressMonitor monitor) {
        updateModel(monitor);
        return Status.OK_STATUS;
      }

      public boolean belongsTo(Object family) {
        return family == UPDATE_FAMILY;
      }
    };
    _updateJob.setSystem(true);
  }

  public M getModel() {
    return _model;
  }

  public abstract void startListening();

  protected abstract AbstractStructureBuilder getStructureBuilder();

  public boolean isDisposed() {
    return _disposed;
  }

  protected void dispose() {
    _disposed = true;
    _updateJob.cancel();
  }

  /** Queues an update of the model; several queued before it runs make one. */
  public void queueModelUpdate(String reason) {
    if (!_disposed)
      _updateJob.schedule();
  }

  /** Reads the artifacts and applies the result to the model now, in the caller's thread. */
  void updateModel(IProgressMonitor monitor) {
    writeLock();
    try {
      if (_disposed)
        return;
      ModelStructureRoot root = new ModelStructureRoot();
      getStructureBuilder().build(root, monitor);
      _model.applyStructure(root);
    }
    finally {
      releaseWriteLock();
    }
  }

  public void writeLock() {
    _lock.lock();
  }

  /** Releases the lock if this thread holds it. */
  public void releaseWriteLock() {
    if (_lock.isHeldByCurrentThread())
      _lock.unlock();
  }

  /** A listener that lets its adapter be collected. */
  protected static abstract class WeakListener {

    private final WeakReference<AbstractExternalEventAdapter> _adapter;

    protected WeakListener(AbstractExternalEventAdapter adapter) {
      _adapter = new WeakReference<AbstractExternalEventAdapter>(adapter);
    }

    public AbstractExternalEventAdapter getEventAdapter() {
      return _adapter.get();
    }

    public void dispose() {
    }
  }

  /** Queues an update for each Java element change that the subclass finds relevant. */
  protected static abstract class JavaChangeListener extends WeakListener implements IElementChangedListener {

    protected JavaChangeListener(AbstractExternalEventAdapter adapter) {
      super(adapter);
    }

    protected abstract boolean isRelevant(IJavaElementDelta delta);

    public void elementChanged(ElementChangedEvent event) {
      AbstractExternalEventAdapter adapter = getEventAdapter();
      if (adapter == null || adapter.isDisposed()) {
        JavaCore.removeElementChangedListener(this);
        return;
      }
      if (isRelevant(event.getDelta()))
        adapter.queueModelUpdate("Java element changed");
    }
  }

  /** Queues an update when the supertypes of an artifact change. */
  public static class TypeHierarchyListener extends WeakListener implements ITypeHierarchyChangedListener {

    private final ITypeHierarchy _hierarchy;

    public TypeHierarchyListener(AbstractExternalEventAdapter adapter, ITypeHierarchy hierarchy) {
      super(adapter);
      _hierarchy = hierarchy;
    }

    public void typeHierarchyChanged(ITypeHierarchy hierarchy) {
      AbstractExternalEventAdapter adapter = getEventAdapter();
      if (adapter == null || adapter.isDisposed()) {
        dispose();
        return;
      }
      adapter.queueModelUpdate("Type hierarchy changed");
    }

    public void dispose() {
      _hierarchy.removeTypeHierarchyChangedListener(this);
    }
  }
}
