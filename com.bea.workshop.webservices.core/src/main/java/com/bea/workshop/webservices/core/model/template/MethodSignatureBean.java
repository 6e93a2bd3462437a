package com.bea.workshop.webservices.core.model.template;

import com.bea.wlw.template.TemplateBeanAdapter;
import com.bea.workshop.common.util.jdt.ClassUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Abstract base class for beans where a method signature is useful.
 */
public abstract class MethodSignatureBean extends TemplateBeanAdapter
{
	/**
	 * @return The fully-qualified identifier of the template to use with this
	 * bean.
	 */
	public abstract String getTemplateId();

	/**
	 * Defaults are a void return, an empty name and empty lists.
	 */
	private String _returnType = "void";

	private String _methodName = "";

	private List<String> _exceptions = new ArrayList<String>();

	private List<String> _paramTypes = new ArrayList<String>();

	private List<String> _paramNames = new ArrayList<String>();

	/**
	 * This collects every type name that may need an import, in call order. It can hold duplicates
	 * and parameter primitives.
	 */
	private List<String> _types = new ArrayList<String>();

	public List<String> getImportTypes()
	{
		return Collections.unmodifiableList(_types);
	}

	public void setReturnType(final String returnType)
	{
		_returnType = returnType;
		// Only return types that are not void, boolean-like or primitive are queued for import. A
		// second call does not remove the first type from the import list.
		if (!isReturnTypeVoid() &&
		  !isReturnTypeBoolean() &&
		  !isReturnTypePrimitive())
		{
			_types.add(returnType);
		}        
	}

	/**
	 * @return The fully-qualified type name of the method return type.
	 */
	public String getReturnType()
	{
		return _returnType;
	}

	public void setMethodName(final String name)
	{
		_methodName = name;
	}

	/**
	 * @return The name of the method, which may have different names here than
	 * the source of the method.
	 */
	public String getMethodName()
	{
		return _methodName;
	}

	/**
	 * This appends rather than replaces, so a second call duplicates every exception in both
	 * lists.
	 */
	public void setExceptions(List<String> exceptions)
	{
		_types.addAll(exceptions);
		_exceptions.addAll(exceptions);
	}

	/**
	 * @return The fully-qualified type names of the types of exceptions the
	 * method may throw.
	 */
	public List<String> getExceptions()
	{
		return Collections.unmodifiableList(_exceptions);
	}

	/**
	 * @return <code>true</code> if the return type of the method is void.
	 */
	public final boolean isReturnTypeVoid()
	{
		return "void".equals(this.getReturnType());
	}

	/**
	 * @return <code>true</code> if the return type of the method is boolean.
	 */
	public final boolean isReturnTypeBoolean()
	{
		// The comparison with "Boolean" ignores case, so it matches "boolean" and "Boolean" but
		// not "java.lang.Boolean".
		return Boolean.class.getSimpleName().equalsIgnoreCase(this.getReturnType());
	}

	/**
	 * @return <code>true</code> if the return type of the method is a primitive
	 * type.
	 */
	public final boolean isReturnTypePrimitive()
	{
		return ClassUtil.isPrimitiveType(this.getReturnType());
	}

	/**
	 * @return <code>true</code> if there are any checked exceptions that the
	 * method may throw.
	 */
	public final boolean hasExceptions()
	{
		return getExceptions().size() > 0;
	}

	/**
	 * This appends. Callers must keep names in step with setParamTypes so both lists stay the same
	 * length.
	 */
	public void setParamNames(List<String> names)
	{
		_paramNames.addAll(names);
	}

	public void setParamTypes(List<String> types)
	{
		_types.addAll(types);
		_paramTypes.addAll(types);
	}

	/**
	 * @return The names of each parameter.
	 */
	public List<String> getParamNames()
	{
		return Collections.unmodifiableList(_paramNames);
	}

	/**
	 * @return The fully-qualified types of each method parameter.
	 */
	public List<String> getParamTypes()
	{
		return Collections.unmodifiableList(_paramTypes);
	}
}
