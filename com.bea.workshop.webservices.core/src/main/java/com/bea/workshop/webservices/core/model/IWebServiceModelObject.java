package com.bea.workshop.webservices.core.model;

import com.bea.workshop.common.model.ISourceReference;

import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.dom.ASTNode;

/**
 * Model objects which can be declared both in the Web Service implementation
 * and in its interface.
 */
public interface IWebServiceModelObject<T extends ASTNode>
  extends ISourceReference<T>
{
  /**
   * @return Returns the interface on which this object needs to manipulate.
   */
  public T getInterfaceASTNode();

  /**
   * @return Returns the declaring type of the interface AST node.
   */
  public IType getInterfaceDeclaringType();

  /**
   * This attribute is exposed so users can
   * determine when methods can be manipulated by the model.
   *
   * @return Returns <code>true</code> if this method is to be read -only
   */
  public boolean isReadOnly();

}
