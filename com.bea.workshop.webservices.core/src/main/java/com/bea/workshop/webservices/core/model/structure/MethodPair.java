/*
 * Pairs a method with its declaring type and is built from a source method declaration or from
 * class-file method info. It extracts the name, return type, parameter types and names, exception
 * types, and the public and constructor flags up front. Source methods prefer resolved bindings
 * and fall back to type names read off the syntax tree. Class-file methods decode the descriptor
 * and the Exceptions attribute. An overriding link, set after construction, points at the method
 * this one overrides, and annotations come from whichever form the pair was built from.
 */
package com.bea.workshop.webservices.core.model.structure;

import com.bea.workshop.common.model.IDiagnostic;
import com.bea.workshop.common.util.Pair;
import com.bea.workshop.webservices.core.model.reader.ASTAnnotation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.SimpleType;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jdt.core.util.IClassFileAttribute;
import org.eclipse.jdt.core.util.IExceptionAttribute;
import org.eclipse.jdt.core.util.IMethodInfo;
import org.eclipse.jdt.core.util.IModifierConstants;

public final class MethodPair extends ASTAnnotation.Annotatable {

    private TypePair _type;
    private MethodDeclaration _method;
    private IMethodInfo _imethod;
    private String _returnType;
    private String _name;
    private String[] _ptypes = new String[0];  // parameter types
    private String[] _pnames = new String[0];  // parameter names
    private String[] _etypes = new String[0];  // exception types
    private MethodPair _overriding;
    private boolean _isPublic;
    private boolean _isConstructor;

    /**
     * Builds a pair with no method behind it: no name or return type, empty parameter and
     * exception arrays, marked public and not a constructor.
     */
    public MethodPair(TypePair theType) {
        assert theType != null;
        this._type = theType;
        _isPublic = true;
        _isConstructor = false;
    }
    
    /**
     * A null declaration leaves everything but the type unset, with both flags false.
     */
    public MethodPair(TypePair theType, MethodDeclaration theMethod) {
        assert theType != null;
        this._type = theType;
        if (theMethod != null) {
            this._method = theMethod;
            this._name = _method.getName().getFullyQualifiedName();
            _isPublic = Modifier.isPublic(_method.getModifiers());
            _isConstructor = _method.isConstructor();
            IMethodBinding binding = _method.resolveBinding();
            if (binding != null) {
                ITypeBinding returnBinding = binding.getReturnType();
                _returnType = returnBinding != null ? returnBinding.getQualifiedName() : null;
                _ptypes = toStringArray(binding.getParameterTypes());
                _etypes = toStringArray(binding.getExceptionTypes());
                // Only the names half of the pair is used here, since the binding already supplies
                // the types.
                _pnames = (String[]) toStringArray(_method.parameters()).getSecond();
            }
            else {
                // Without a binding, types are taken from the tree as written and exception types
                // stay empty.
                _returnType = resolveType(_method.getReturnType2());
                Pair<String[], String[]> p = toStringArray(_method.parameters());
                _ptypes = p.getFirst();
                _pnames = p.getSecond();
            }
        }
    }
    
    /**
     * Parameter names are not read on this path, so getParameterNames returns an empty array.
     */
    public MethodPair(TypePair theType, IMethodInfo imethod) {
        assert theType != null;
        assert imethod != null;
        this._type = theType;
        this._imethod = imethod;
        // Public is tested on the access-flags bit, not on a source modifier.
        _isPublic = (imethod.getAccessFlags() & IModifierConstants.ACC_PUBLIC) != 0;
        _isConstructor = _imethod.isConstructor();
        char[] description = imethod.getDescriptor();
        _returnType = toStringType(Signature.getReturnType(description));        
        _ptypes = toStringTypes(Signature.getParameterTypes(description));        
        // The descriptor has no throws clause: the class file keeps it in the Exceptions
        // attribute, by internal names such as java/io/IOException.
        IExceptionAttribute exceptions = imethod.getExceptionAttribute();
        // A method with no throws clause has no Exceptions attribute, which yields an empty array
        // here.
        char[][] exceptionNames = exceptions == null ? new char[0][] : exceptions.getExceptionNames();
        _etypes = new String[exceptionNames.length];
        for (int i = 0; i < _etypes.length; i++)
            _etypes[i] = new String(exceptionNames[i]).replace('/', '.');
        _name = new String(imethod.getName());      
    }    
    
    /**
     * Returns parameter types first and names second. It keeps only declarations whose type
     * resolveType can name, so index i in both arrays refers to the same parameter.
     */
    private Pair<String[], String[]> toStringArray(List<SingleVariableDeclaration> declarations) {
        List<String> types = new ArrayList<String>(declarations.size());
        List<String> names = new ArrayList<String>(declarations.size());
        for (SingleVariableDeclaration svd : declarations) {
            String typeString = resolveType(svd.getType());
            if (typeString != null) {
                names.add(svd.getName().getFullyQualifiedName());
                types.add(typeString);
            }
        }
        return new Pair<String[], String[]>(types.toArray(new String[types.size()]),
                                            names.toArray(new String[names.size()]));
    }

    /**
     * Prefers the binding's qualified name. Without a binding, only a simple type yields a name,
     * as written, such as List. Primitive, array and parameterized types give null, as does a null
     * type.
     */
    private String resolveType(Type type) {
        if (type != null) {
            ITypeBinding binding = type.resolveBinding();
            if (binding != null) {
                return binding.getQualifiedName();
            }
            else if (type instanceof SimpleType) {
                return ((SimpleType) type).getName().getFullyQualifiedName();
            }
        }
        return null;
    }
    
    /**
     * Maps each binding to its qualified name, in order.
     */
    private String[] toStringArray(ITypeBinding[] bindings) {
        List<String> list = new ArrayList<String>(bindings.length);
        for (ITypeBinding type : bindings) {
            list.add(type.getQualifiedName());
        }
        return list.toArray(new String[bindings.length]);
    }

    public String getMethodName() {
        return _name;
    }
    public IType getIType() {
        return _type.getIType();
    }

    public MethodDeclaration getMethod() {
        return _method;
    }

    public String getReturnType() {
        return _returnType;
    }
    
    /**
     * Get an array of fully-qualified parameter types.
     *
     * @return an array of fully-qualified parameter types.
     */

    public String[] getParameterTypes() {
        return _ptypes;
    }

    public String[] getParameterNames() {
        return _pnames;
    }

    public String[] getExceptionTypes() {
        return _etypes;
    }

    public TypePair getTypePair() {
        return _type;
    }
    
    public List<IDiagnostic> getDiagnostics() {
        // A pair with no source declaration reports no diagnostics.
        return _method != null ? _type.getDiagnostics(_method) : Collections.<IDiagnostic>emptyList();
    }
    
    @Override
    public String toString() {
        return "MethodPair for " + getMethodName() + "  in type " + _type.getType().getName().getFullyQualifiedName();
    }

	/**
	 * Never true for a method of an interface. Otherwise the method needs a body in source or a
	 * Code attribute in the class file, so abstract and native methods count as not implemented.
	 */
	public boolean isImplemented() {
		return ( !_type.isInterface() && ((_method != null && _method.getBody() != null) 
				|| (_imethod != null && _imethod.getCodeAttribute() != null)));
	}

    @Override
    protected IClassFileAttribute[] getAttributes() {
        // A source-built pair has no class-file attributes and returns an empty array.
        return _imethod != null ? _imethod.getAttributes() : new IClassFileAttribute[0];
    }

    @Override
    protected BodyDeclaration getBodyDeclaration() {
        return _method;
    }

    public boolean isOverriding() {
        return _overriding != null;
    }
    
    /**
     * Called after construction; passing null clears the link and makes isOverriding false.
     */
    public void setOverriding(MethodPair methodPair) {
        _overriding = methodPair;
    }

    public MethodPair getOverriddenMethod() {
        return _overriding;
    }

    public boolean isPublic() {
        return _isPublic;
    }
    
    public boolean isConstructor() {
        return _isConstructor;
    }
}
