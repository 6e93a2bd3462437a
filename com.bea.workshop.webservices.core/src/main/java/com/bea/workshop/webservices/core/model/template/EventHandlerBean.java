package com.bea.workshop.webservices.core.model.template;

import com.bea.workshop.controls.core.model.IEventSetMethod;
import com.bea.workshop.webservices.core.model.structure.EventHandlerStructure;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.Signature;

/**
 * Bean encapsulating the information on a event handler.
 */
public final class EventHandlerBean extends MethodSignatureBean
{
	/** {@inheritDoc} */
	public String getTemplateId()
	{
		return "com.bea.workshop.webservices.core.model.eventHandler";
	}

	private String _fieldName, _event, _eventControlType, _eventSetName;

	/** {@inheritDoc} */
	public List<String> getImportTypes()
	{
		// A fresh list is built on each call, so repeated calls do not accumulate entries. If the
		// control type was never set, a null entry is added.
		List<String> types = new ArrayList<String>();
		types.addAll(super.getImportTypes());
		types.add(EventHandlerStructure.EVENT_HANDLER.asString());
		types.add(_eventControlType);
		return types;
	}

	/**
	 * Sets all the values on the bean.  For convenience purposes.
	 * @param m The event info.
	 */
	public void setIEventSetMethod(final IEventSetMethod m)
	{
		// The parameter, exception and return setters append to the inherited lists, so calling
		// this twice duplicates entries. The field name is not set here and must be set
		// separately.
		setEventControlInterfaceType(m.getEventSet().getControl()
								     .getInterfaceType());
		setEventSetName(m.getEventSet().getName());
		setParamNames(m.getParameterNames());
		setParamTypes(m.getParameterTypes());
		setExceptions(m.getExceptionTypes());
		setEvent(m.getMethodName());
		setReturnType(m.getReturnType());
	}

	/**
	 * @param fieldName The name of the field that provides the bean instance
	 * referencing the bean from which this event set is called.
	 */
	public void setFieldName(final String fieldName)
	{
		_fieldName = fieldName;
	}

	/**
	 * @return The name of the field that provides the bean instance
	 * referencing the bean from which this event set is called.
	 */
	public String getFieldName()
	{
		return _fieldName;
	}

	/**
	 * @return Source code reference to the framework event set class argument
	 * to the listener registration.
	 */
	public String getEventSet()
	{
		// For control type "a.b.MyControl" and set name "Callback" this yields
		// "MyControl.Callback.class". The simple name resolves because getImportTypes() includes
		// the control type.
		return Signature.getSimpleName(_eventControlType) + '.' +
		  _eventSetName	+ ".class";
	}

	/** @param evt The name of the event.*/
	public void setEvent(String evt)
	{
		_event = evt;
	}

	/** @return The name of the event. */
	public String getEvent()
	{
		return _event;
	}

	/** @param s The fully-qualified name of the type of the event control.*/
	public void setEventControlInterfaceType(final String s)
	{
		_eventControlType = s;
	}

	/** @param s The event set name (without set.) */
	public void setEventSetName(final String s)
	{
		_eventSetName = s;
	}
}
