/*
 * Builds a model of one web service type from annotation values read through ASTAnnotation against
 * two type pairs. The implementation pair supplies the base type, endpointInterface, serviceName
 * and the buffering and conversational markers. The interface pair supplies name, wsdlLocation and
 * WSDL exposure. The constructor derives all of these once; callers then attach web methods,
 * control references, event handlers and a callback through setters. setWebMethods can turn on the
 * conversational flag, so call it before relying on isConversational.
 */
package com.bea.workshop.webservices.core.model.structure;

import com.bea.workshop.common.model.structure.AbstractStructure;
import com.bea.workshop.controls.core.model.reference.ControlReferenceStructure;
import com.bea.workshop.webservices.core.model.IWebMethod;
import com.bea.workshop.webservices.core.model.reader.ASTAnnotation;

import java.util.Collections;
import java.util.List;

import org.eclipse.jdt.core.IType;

/**
 * Structural object for the javax.jws.WebService annotation
 */
public class WebServiceStructure extends AbstractStructure
{
	public static final ASTAnnotation WEB_SERVICE =
		new ASTAnnotation("javax.jws.WebService");
	
	public static final ASTAnnotation BUFFERED =
		new ASTAnnotation("weblogic.jws.MessageBuffer");

	public static final ASTAnnotation CONVERSATIONAL =
		new ASTAnnotation("weblogic.jws.Conversational");

	public static final ASTAnnotation WSDL =
		new ASTAnnotation("weblogic.jws.WSDL");

	/**
	 * Each attribute constant is taken from the annotation it belongs to, so reading it only finds
	 * values on that annotation.
	 */
	public static final ASTAnnotation.Attribute NAME =
		WEB_SERVICE.getAttribute("name");

	public static final ASTAnnotation.Attribute SERVICE_NAME =
		WEB_SERVICE.getAttribute("serviceName");

	public static final ASTAnnotation.Attribute ENDPOINT_INTERFACE =
		WEB_SERVICE.getAttribute("endpointInterface");

	public static final ASTAnnotation.Attribute WSDL_LOCATION =
        WEB_SERVICE.getAttribute("wsdlLocation");

	public static final ASTAnnotation.Attribute WSDL_EXPOSED =
        WSDL.getAttribute("exposed");

	private String _name;

	private String _serviceName;

	private TypePair _implPair;

	private TypePair _seiPair;
	
	private boolean _buffered;

	private String _serviceEndpointInterface;

	private boolean _isImplementation;
	
	private boolean _isServiceEndpointInterface;

	private IType _seiIType;

	private boolean _usingAnnotation;

	private boolean _conversational;

	private List<WebMethodStructure> _methods;

	private List<ControlReferenceStructure> _controlRefs;

	private List<EventHandlerStructure> _eventHandlers;

	private CallbackReferenceStructure _callback;

	private boolean _isStartFromWsdl;

	private boolean _exposeWSDL;

	/**
	 * @param interfacePair The interface type pair where the annotation was
	 * originally found.  May not be the same as implPair.
	 * @param implementationPair The implementation type pair containing the
	 * annotation.
	 */
	public WebServiceStructure(final TypePair interfacePair,
							   final TypePair implementationPair)
	{
		// The base structure always uses the implementation pair, even when the annotation was
		// found on a separate interface pair.
		super(implementationPair.getIType(), implementationPair.getType());

		_buffered = false;
		_isImplementation = false;
		_isServiceEndpointInterface = false;
		_usingAnnotation = true;
		_conversational = false;
		// Collections.emptyList is immutable, so these lists cannot be added to until a setter
		// replaces them.
		_methods = Collections.emptyList();
		_controlRefs = Collections.emptyList();
		_eventHandlers = Collections.emptyList();
		_callback = null;
		_isStartFromWsdl = false;
		_exposeWSDL = true;

		_implPair = implementationPair;
		_seiPair = interfacePair;

		String svcName = NAME.getValue(_seiPair);
		// With no name attribute on the interface pair, the implementation's simple element name
		// is used; e.g. class OrderService yields "OrderService".
		_name = (svcName != null ? svcName : _implPair.getIType().getElementName());

		_isImplementation = !_implPair.getType().isInterface();

		_serviceEndpointInterface = ENDPOINT_INTERFACE.getValue(_implPair);
		_serviceName = SERVICE_NAME.getValue(_implPair);
		_seiIType = _seiPair.getIType();
		// A missing or blank endpointInterface (e.g. "  " trims to empty) means the type serves as
		// its own endpoint interface, so its fully qualified name fills the value.
		if(_serviceEndpointInterface == null || _serviceEndpointInterface.trim().length() == 0)
		{
			_isServiceEndpointInterface = true;
			_serviceEndpointInterface =
				_implPair.getIType().getFullyQualifiedName();
		}
		else
		{
			// Only reached when an endpoint interface is named: start-from-WSDL needs both a
			// wsdlLocation on the interface pair and a binary interface IType.
			_isStartFromWsdl = (WSDL_LOCATION.getValue(_seiPair)!=null &&
								_seiIType.isBinary());
		}

		// Interfaces never read the buffering or conversational markers, so both stay false for
		// them.
		if(_isImplementation)
		{
			_buffered = BUFFERED.isPresent(_implPair);
			_conversational =
				CONVERSATIONAL.isPresent(_implPair);
		}
		
		String exposeWsdlValue = WSDL_EXPOSED.getValue(_seiPair);
		// Only "false" in any letter case hides the WSDL; an absent attribute gives null, which
		// equalsIgnoreCase treats as unequal, so the WSDL stays exposed.
		_exposeWSDL = !"false".equalsIgnoreCase(exposeWsdlValue);
	}
	
	public IType getEndpointInterfaceIType()
	{
		return _seiIType;
	}

	public List<WebMethodStructure> getWebMethods()
	{
		return _methods;
	}

	public void setWebMethods(List<WebMethodStructure> methods)
	{
		// The caller's list is kept by reference, so later changes to it show through
		// getWebMethods.
		_methods = methods;

		// Check to see if any of the webmethods are start methods, and if
		// so, promote the service to be a conversational
		for(WebMethodStructure webMethod : methods)
		{
			// This can only set the flag to true; a later list without a Start method does not
			// clear an earlier true value.
			if(webMethod.getPhase() == IWebMethod.Phase.Start)
			{
				_conversational = true;
				break;
			}
		}
	}

	public List<ControlReferenceStructure> getControlReferences()
	{
		return _controlRefs;
	}

	public void setControlReferences(
		List<ControlReferenceStructure> controlRefs)
	{
		_controlRefs = controlRefs;
	}

	public List<EventHandlerStructure> getEventHandlers()
	{
		return _eventHandlers;
	}

	public void setEventHandlers(List<EventHandlerStructure> eventHandlers)
	{
		_eventHandlers = eventHandlers;
	}

	public void setCallbackReference(CallbackReferenceStructure callback)
	{
		_callback = callback;
	}

	public CallbackReferenceStructure getCallbackReference()
	{
		return _callback;
	}

	public IType getIType()
	{
		// This is the implementation type, while getEndpointInterfaceIType gives the interface
		// pair's type.
		return _implPair.getIType();
	}

	public String getName()
	{
		return _name;
	}

	public String getServiceName()
	{
		return _serviceName;
	}

	public String getServiceEndpointInterface()
	{
		return _serviceEndpointInterface;
	}
	
	public boolean isBuffered()
	{
		return _buffered;
	}

	public boolean isConversational()
	{
		return _conversational;
	}

	@Override
	public String toString()
	{
		return "WebServiceStructure for " + _name;
	}

	public boolean isServiceImplementation()
	{
		return _isImplementation;
	}

	public boolean isServiceEndpointInterface()
	{
		return _isServiceEndpointInterface;
	}

	public void setUsingWebMethodAnnotation(boolean useAnnotation)
	{
		_usingAnnotation = useAnnotation;
	}

	public boolean usingWebMethodAnnotation()
	{
		return _usingAnnotation;
	}

	public boolean isStartFromWsdl()
	{
		return _isStartFromWsdl;
	}
	
	public boolean exposeWSDL()
	{
		return _exposeWSDL;
	}
}
