/*
 * Captures a method marked as a control event handler. When it is built, it reads the annotation's
 * field, eventSet and eventName values, along with the method's name, return type and parameter
 * types. overrides compares two handlers by name and the three annotation values only, and ignores
 * return and parameter types.
 */
package com.bea.workshop.webservices.core.model.structure;

import com.bea.workshop.common.model.structure.AbstractStructure;
import com.bea.workshop.webservices.core.model.reader.ASTAnnotation;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class EventHandlerStructure extends AbstractStructure {
    
    public static final ASTAnnotation EVENT_HANDLER = new ASTAnnotation("org.apache.beehive.controls.api.events.EventHandler");
    public static final ASTAnnotation.Attribute FIELD = EVENT_HANDLER.getAttribute("field");
    public static final ASTAnnotation.Attribute EVENT_SET = EVENT_HANDLER.getAttribute("eventSet");
    public static final ASTAnnotation.Attribute EVENT_NAME = EVENT_HANDLER.getAttribute("eventName");

    private String _name;
    private String _controlReferenceFieldName;
    private String _eventSetClassName;
    private String _eventName;
    private String _returnType;
    private List<String> _parameterTypes = Collections.emptyList();

    public EventHandlerStructure(MethodPair methodPair) {
        super(methodPair.getIType(), methodPair.getMethod());
        _name = methodPair.getMethodName();
        _controlReferenceFieldName = FIELD.getValue(methodPair);
        _eventSetClassName = EVENT_SET.getValue(methodPair);
        _eventName = EVENT_NAME.getValue(methodPair);
        _returnType = methodPair.getReturnType();
        // Arrays.asList wraps the pair's parameter type array as a fixed-size list, so callers
        // cannot add to it.
        _parameterTypes = Arrays.asList(methodPair.getParameterTypes());
    }
    
    public String getControlReferenceFieldName() {
        return _controlReferenceFieldName;
    }

    public String getEventName() {
        return _eventName;
    }

    public String getEventSetClassName() {
        return _eventSetClassName;
    }

    public String getName() {
        return _name;
    }

    public String getReturnType() {
        return _returnType;
    }

    public List<String> getParameterTypes() {
        return _parameterTypes;
    }

    /**
     * Returns false for any other kind of structure. Two handlers named onReady for field svc,
     * with the same event set and event name, match even if one returns void and the other a
     * value.
     */
    public boolean overrides(AbstractStructure other) {
        if (!(other instanceof EventHandlerStructure)) {
            return false;
        }
        EventHandlerStructure struct = (EventHandlerStructure) other;
        // equals is called on this handler's values, so all four must be non-null here.
        return _name.equals(struct._name) &&
               _controlReferenceFieldName.equals(struct._controlReferenceFieldName) &&
               _eventSetClassName.equals(struct._eventSetClassName) &&
               _eventName.equals(struct._eventName);
    }
}
