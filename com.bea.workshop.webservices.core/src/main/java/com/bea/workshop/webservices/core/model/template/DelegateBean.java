package com.bea.workshop.webservices.core.model.template;

/**
 * Bean encapsulating the information on a call to a control method from a
 * web method.
 */
public final class DelegateBean extends MethodSignatureBean
{
	private String _field;

	/** @return Not valid template class. */
	public String getTemplateId()
	{
		// A null id means this bean has no template of its own. It is reached through
		// WebMethodBean.getDelegate().
		return null;
	}

	/**
	 * @param fieldName The name of the field reference to the control which
	 * has the method that is delegated to.
	 */
	public void setFieldName(final String fieldName)
	{
		_field = fieldName;
	}

	/**
	 * @return The name of the field reference to the control which has the
	 * method that is delegated to.
	 */
	public String getFieldName()
	{
		return _field;
	}
}
