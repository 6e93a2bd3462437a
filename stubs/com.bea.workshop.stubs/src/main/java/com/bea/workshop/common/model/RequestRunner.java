/*
 * Stand-in for the component-model framework of the maker's common plug-in: one edit request,
 * run by the model as validate, start edit, run, end edit.
 */
package com.bea.workshop.common.model;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

@SuppressWarnings("rawtypes")
public abstract class RequestRunner {

  private final AbstractComponentModel _componentModel;
  private IStatus _status = Status.OK_STATUS;

  public RequestRunner(AbstractComponentModel model) {
    _componentModel = model;
  }

  AbstractComponentModel getComponentModel() {
    return _componentModel;
  }

  protected IStatus validateEdit() {
    return Status.OK_STATUS;
  }

  protected abstract void runRequest() throws ModelEditException;

  protected void setStatus(IStatus status) {
    _status = status;
  }

  public IStatus getStatus() {
    return _status;
  }
}
