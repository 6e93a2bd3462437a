package com.bea.workshop.webservices.core.model.template;

import com.bea.workshop.controls.core.model.IControlMethod;
import com.bea.workshop.webservices.core.model.IWebMethod;
import com.bea.workshop.webservices.core.model.structure.WebMethodStructure;

import java.util.ArrayList;
import java.util.List;

/**
 * Bean holding the information about the web method required to generate the
 * new web method artifacts.
 */
public class WebMethodBean extends MethodSignatureBean
{
	/** {@inheritDoc} */
	public String getTemplateId()
	{
		return "com.bea.workshop.webservices.core.model.webMethod";
	}

	/**
	 * Default constructor.
	 */
	public WebMethodBean()
	{
	}

	/**
	 * @param method The owning method for the web method.
	 */
	public WebMethodBean(final IWebMethod method)
	{
		// The setters append, so this sequence must run only once per bean.
		setReturnType(method.getReturnType());
		setMethodName(method.getMethodName());
		setParamTypes(method.getParameterTypes());
		setParamNames(method.getParameterNames());

		// When the method supplies types but no names, names are made up by index. For example,
		// two types give "arg0" and "arg1".
		int size = getParamTypes().size();

		// Only a wholly missing name list is filled in. A partial mismatch is left for the
		// assertion, which is checked only with assertions enabled.
		if ((size != 0) && (getParamNames().size() == 0))
		{
			List<String> names = new ArrayList<String>(size);

			for (int i = 0; i < size; i++)
			{
				names.add("arg" + i);
			}

			setParamNames(names);
		}

		assert(getParamNames().size() == getParamTypes().size());

		setExceptions(method.getExceptionTypes());
	}

	/** {@inheritDoc} */
	public List<String> getImportTypes()
	{
		// A fresh list is built on each call, adding the WebMethod annotation type to the
		// signature imports.
		List<String> types = new ArrayList<String>();
		types.addAll(super.getImportTypes());
		types.add(WebMethodStructure.WEB_METHOD.asString());
		return types;
	}

	private DelegateBean _delegate;

	/**
	 * Encapsulates the control call into the delegate information on this
	 * web method.
	 * @param method The delegation.
	 * @param fieldName The name of the field referencing the control.
	 */
	public void setDelegate(final IControlMethod method,
							final String fieldName)
	{
		// The delegate takes its signature from the control method, not from this bean. Its types
		// are not added to this bean's import list.
		DelegateBean delegate = new DelegateBean();
		delegate.setFieldName(fieldName);
		delegate.setMethodName(method.getMethodName());
		delegate.setReturnType(method.getReturnType());
		delegate.setParamTypes(method.getParameterTypes());
		delegate.setParamNames(method.getParameterNames());
		delegate.setExceptions(method.getExceptionTypes());
		setDelegate(delegate);
	}

	/**
	 * @param bean The delegation.
	 */
	public void setDelegate(final DelegateBean bean)
	{
		_delegate = bean;
	}

	/**
	 * @return The delegate information.
	 */
	public DelegateBean getDelegate()
	{
		return _delegate;
	}

	private boolean _useAnnotation;

	/**
	 * @param use Set <code>true</code> if with the @WebMethod annotation.
	 */
	public void setUseAnnotation(final boolean use)
	{
		_useAnnotation = use;
	}

	/**
	 * @return <code>true</code> if with the @WebMethod annotation.
	 */
	public boolean useAnnotation()
	{
		return _useAnnotation;
	}

	private boolean _isInterface;

	/**
	 * @param isInterface Set <code>true</code> if the web method being added is
	 * part of the interface.
	 */
	public void setIsInterface(final boolean isInterface)
	{
		_isInterface = isInterface;
	}

	/**
	 * @return <code>true</code> if the web method being added is part of the
	 * interface.
	 */
	public boolean isInterface()
	{
		return _isInterface;
	}
}
