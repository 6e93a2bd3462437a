/*
 * Stand-in for the component-model framework of the maker's common plug-in: a custom edit run
 * inside one model edit.
 */
package com.bea.workshop.common.model;

import org.eclipse.core.runtime.IStatus;

public interface ISingleEditRequest {

  IStatus runRequest() throws ModelEditException;
}
