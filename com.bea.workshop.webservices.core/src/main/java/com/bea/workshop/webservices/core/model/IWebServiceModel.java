package com.bea.workshop.webservices.core.model;

import com.bea.workshop.common.model.IComponentModel;

import org.eclipse.jdt.core.IType;

/**
 * A Web Service Model describes the concept of what the web service is.
 */
public interface IWebServiceModel
  extends IComponentModel<IType>
{
  /**
   * Get the component which this model represents.
   *
   * @return Return the {@link IWebService} represented by this
   *         {@link IComponentModel}
   */
  public IWebService getWebService();

  /**
   * Get the interface artifact associated with this model.
   *
   * @return Returns the IType representing the interface artifact for this
   * component model. This may be <code>null</code> if this model does not have
   * an interface source artifact.
   */
  public IType getInterfaceArtifact();

  /**
   * Determine if the component's interface source artifact is writable.
   *
   * @return Returns <code>true</code> if the interface artifact is read-only.
   */
  public boolean isInterfaceArtifactReadOnly();

  /**
   * @return Returns the callback type which corresponds with this model, or
   * null.
   */
  public IType getCallbackArtifact();

  /**
   * Determine if the artifact which corresponds with the callback interface of
   * a web service is read-only.
   * @return <code>true</code> if the callback artifact is read-only
   * @see #getCallbackArtifact()
   */
  public boolean isCallbackArtifactReadOnly();

  /**
   * Determine if the artifact of this model is read-only.
   *
   * @return Returns <code>true</code> if the artifact is read-only
   */
  public boolean isPrimaryArtifactReadOnly();

}
