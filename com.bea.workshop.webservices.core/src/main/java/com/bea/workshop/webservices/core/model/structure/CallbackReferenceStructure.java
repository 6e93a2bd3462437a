/*
 * Holds what is known about a field that refers to a callback. It records the field's first
 * declared name and, for a non-array field, its qualified type. The list of callback methods and
 * the annotation flag are set afterwards through setters. The two constants name the callback
 * annotations by their qualified names.
 */
package com.bea.workshop.webservices.core.model.structure;

import com.bea.workshop.common.model.structure.AbstractStructure;
import com.bea.workshop.webservices.core.model.reader.ASTAnnotation;

import java.util.Collections;
import java.util.List;

public final class CallbackReferenceStructure extends AbstractStructure {

    public static final ASTAnnotation CALLBACK =  new ASTAnnotation("weblogic.jws.Callback");
    public static final ASTAnnotation CALLBACK_SERVICE = new ASTAnnotation("weblogic.jws.CallbackService");

    private String            _name;
    private String            _qualifiedType;
    private boolean           _usingAnnotation = true;
    /**
     * Empty until setWebMethods is called; the list passed in is stored and returned as is.
     */
    private List<CallbackMethodStructure> _callbackMethods = Collections.emptyList();

    public CallbackReferenceStructure(FieldPair fieldField) {
        super(fieldField.getIType(), fieldField.getField());
        // An array field gets no qualified type, so getQualifiedType returns null for it, as it
        // does when the field's type could not be found.
        _qualifiedType = fieldField.isArray() ? null : fieldField.getQualifiedType();
        _name = fieldField.getFirstIdentifier();
    }
    
    public String getFieldName() {
        return _name;
    }

    public String getQualifiedType() {
        return _qualifiedType;
    }
    
    public List<CallbackMethodStructure> getWebMethods() {
        return _callbackMethods;
    }
    
    public void setWebMethods(List<CallbackMethodStructure> methods) {
        _callbackMethods = methods;
    }

    public void setUsingWebMethodAnnotation(boolean value) {
        _usingAnnotation = value;
    }
    
    public boolean usingWebMethodAnnotation() {
        return _usingAnnotation;
    }
}
