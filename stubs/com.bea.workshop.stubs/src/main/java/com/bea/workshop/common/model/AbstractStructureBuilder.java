/*
 * Stand-in for the component-model framework of the maker's common plug-in: reads the artifacts
 * into a structure root.
 */
package com.bea.workshop.common.model;

import org.eclipse.core.runtime.IProgressMonitor;

public abstract class AbstractStructureBuilder {

  public abstract void build(ModelStructureRoot root, IProgressMonitor monitor);
}
