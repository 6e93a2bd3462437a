/*
 * Stand-in for the component-model framework of the maker's common plug-in: a model object that
 * stands for a declaration in source.
 */
package com.bea.workshop.common.model;

import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.dom.ASTNode;

public interface ISourceReference<T extends ASTNode> {

  T getASTNode();

  IType getDeclaringType();

  boolean isInherited();
}
