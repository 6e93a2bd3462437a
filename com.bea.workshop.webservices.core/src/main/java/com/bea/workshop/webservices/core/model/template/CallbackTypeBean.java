package com.bea.workshop.webservices.core.model.template;

import com.bea.wlw.template.TemplateBeanAdapter;
import com.bea.workshop.common.util.StringUtil;

/**
 * Bean class for the callback type template
 */
public final class CallbackTypeBean extends TemplateBeanAdapter
{
	private static final String CALLBACK_INTERFACE =
		"weblogic.wsee.jws.CallbackInterface";

	private static final String TEMPLATE_ID =
		"com.bea.workshop.webservices.core.model.callbackInterface";

	private WebMethodBean _methodBean;

	/**
	 * These defaults are used when the template is rendered without calling the setters.
	 */
	private String _typeName = "CallbackSvc";

	private String _fieldIdentifier = "callback";

	public CallbackTypeBean(final WebMethodBean methodBean)
	{
		_methodBean = methodBean;
	}

	/**
	 * @param id The name of the field implementing the callback interface.
	 */
	public void setFieldIdentifier(final String id)
	{
		_fieldIdentifier = id;
	}

	/**
	 * @return The name of the field implementing the callback interface.
	 */
	public String getFieldIdentifier()
	{
		return _fieldIdentifier;
	}

	/** {@inheritDoc} */
	public String getTemplateId()
	{
		return TEMPLATE_ID;
	}

	/**
	 * @param name Set the fully-qualified name of the generated callback
	 * interface type.
	 */
	public void setTypeName(final String name)
	{
		_typeName = name;
	}

	/**
	 * @return The fully-qualified name of the generated callback interface
	 * type.
	 */
	public String getTypeName()
	{
		return _typeName;
	}

	/**
	 * @return The fully-qualified name of the callback interface type that
	 * the generated class extends.
	 */
	public String getQuallifiedSuperTypeName()
	{
		return CALLBACK_INTERFACE;
	}

	/**
	 * @return The name of the callback interface type that the generated
	 * class extends.  Lacks implied imports for the fully-qualified
	 * equivalent.
	 */
	public String getSuperTypeName()
	{
		// This gives the name without its package. The generated source resolves it only if
		// getQuallifiedSuperTypeName() is imported.
		return StringUtil.stripPackage(CALLBACK_INTERFACE);
	}

	/**
	 * @return The web method bean.
	 */
	public WebMethodBean getMethodBean()
	{
		return _methodBean;
	}
}
