package com.bea.workshop.webservices.core.model;

import org.eclipse.jdt.core.IType;

/**
 * A singular method guard which controls whether or not code generation
 * requests are allowed on an artifact of the web service module.
 */
public interface IWebServiceArtifactEditGuard
{
	/**
	 * Gives the implementor of the interface a chance to veto the modification 
	 * of the specified artifact by the model surrounding the model argument.
	 * 
	 * @param model The model that requests manipulation of the artifact
	 * @param artifact The type for which manipulation is requested
	 * @return True iff the modification is allowed
	 */
	public boolean shouldModifyArtifact(IWebServiceModel model, IType artifact);

}
