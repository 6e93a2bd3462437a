package com.bea.workshop.webservices.core.model.reader;

import com.bea.workshop.common.ast.WriterContext;
import com.bea.workshop.common.ast.WriterUtil;
import com.bea.workshop.webservices.core.model.structure.MethodPair;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.SimpleType;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Method descriptor for reader internals.
 */
public final class ASTMethod
{
    /**
     * A null returnType matches any return type.
     */
    private final String returnType;
    private final String name;
    /**
     * A null params matches any parameter list, while an empty array matches only methods with no
     * parameters.
     */
    private final String[] params;
    /**
     * Never null, because the constructor stores an empty array when no annotation is given.
     */
    private final ASTAnnotation[] annotations;

    /**
     * Load a method descriptor given a return type, name and parameter types.
     * 
     * @param returnType  the fully qualified return type
     * @param name        the method name
     * @param parameters  the parameter types
     */
    public ASTMethod(String returnType, String name, List<String> parameters)
    {
        this(null, returnType, name, parameters);
    }

    /**
     * Load a method descriptor given a return type, name and parameter types.
     * 
     * @param annotation  an optional annotation the method is required to have
     * @param returnType  the fully qualified return type
     * @param name        the method name
     * @param parameters  the parameter types
     */
    public ASTMethod(ASTAnnotation annotation, String returnType, String name, List<String> parameters)
    {
        // A null list stays null, which means any parameters, not no parameters.
        this(annotation, returnType, name, parameters == null ? null : parameters.toArray(new String[parameters.size()]));
    }

    /**
     * Load a method descriptor given a return type, name and parameter types.
     * 
     * @param annotation  an optional annotation the method is required to have
     * @param returnType  the fully qualified return type
     * @param name        the method name
     * @param parameters  the parameter types
     */
    public ASTMethod(ASTAnnotation annotation, String returnType, String name, String... parameters)
    {
        assert name != null;
        this.returnType = returnType;
        this.name = name;
        this.params = parameters;
        // The annotations take part only in equals, hashCode and toString. isSameMethod does not
        // check them.
        this.annotations = annotation == null ? new ASTAnnotation[0] : new ASTAnnotation[]{annotation};
    }

    /**
     * Create an AST method descriptor for the given model method.
     * 
     * @param method the method to create an AST descriptor for
     */
    public ASTMethod( MethodPair method )
    {
        this( null, method.getReturnType(), method.getMethodName(), method.getParameterTypes() );
    }

    /**
     * Find the declaration for this method in the given type node, or
     * <code>null</code> if not found.
     * 
     * @param type  the AST type declaration to inspect
     */
    public MethodDeclaration findFirstMethodDeclaration(TypeDeclaration type)
    {
        // Returns the first match in declaration order. With params null, that is the first method
        // with the name, whatever its overload.
        if (type == null)
        {
            return null;
        }
        MethodDeclaration[] methods = type.getMethods();
        
        for (MethodDeclaration method : methods)
        {
            if (isSameMethod(method))
            {
                return method;
            }
        }
        
        return null;
    }

    /**
     * Returns the field itself, so writing to the array changes equals and hashCode.
     */
    public ASTAnnotation[] getAnnotations()
    {
        return this.annotations;
    }

    /**
     * Removes an ASTMethod from a TypeDeclaration.
     * 
     * @param type  the type declaration to search for the method
     * @param ctx   the writer context
     * @return <code>true</code> if the method was removed, <code>false</code> if not found
     */
    public boolean removeFromType( TypeDeclaration type, WriterContext ctx )
    {
        // A null type returns false without touching ctx. Only the first matching method is
        // removed.
        if (type == null)
            return false;
        
        MethodDeclaration method = findFirstMethodDeclaration(type);
        if (method != null)
        {
            WriterUtil.removeElement(method, ctx);
            return true;
        }
        return false;
    }

    @Override
    public boolean equals(Object o)
    {
        // A null params or returnType equals only a null one, so that equal descriptors have equal
        // hash codes.
        if (!(o instanceof ASTMethod))
            return false;
        ASTMethod method = (ASTMethod) o;
        if (!name.equals(method.name))
            return false;
        if (this.annotations != null && method.annotations != null)
        {
            if(annotations.length != method.annotations.length)
                return false;
            for(int i = 0; i < annotations.length; ++i)
            {
                // ASTAnnotation does not override equals, so the annotations must be the same
                // instances.
                if(!annotations[i].equals(method.annotations[i]))
                    return false;
            }
        }
        if(params != null)
        {
            if(method.params == null)
                return false;
            if(params.length != method.params.length)
                return false;
            for(int i = 0; i < params.length; ++i)
            {
                if(!params[i].equals(method.params[i]))
                    return false;
            }
        }
        else if(method.params != null)
            return false;
        if (returnType != null ? !returnType.equals(method.returnType) : method.returnType != null)
            return false;
        return true;
    }

    
    @Override
    public int hashCode()
    {
        // Summing makes parameter order irrelevant to the hash. For example, (String, int) and
        // (int, String) collide, and equals still tells them apart.
        int hash = name.hashCode();
        
        for(ASTAnnotation annotation : this.annotations)
        {
            hash += annotation.hashCode();
        }
        
        if(params != null)
        {
            for(String param : params)
            {
                hash += param.hashCode();
            }
        }
        if(returnType != null)
            hash += returnType.hashCode();
        
        return hash;
    }

    private boolean isSameMethod(MethodDeclaration method)
    {
        // With a binding, names are compared by resolved qualified names. Without one, the check
        // falls back to the syntax as written.
        IMethodBinding methodBinding = method.resolveBinding();
        
        if (methodBinding != null)
        {
            if (!methodBinding.getName().equals(name))
                return false;
            if (params != null)
            {
                if (!isSameParameters(params, methodBinding.getParameterTypes()))
                    return false;
            }
            if (returnType != null)
                if (!isSameType(returnType, methodBinding.getReturnType()))
                    return false;
        }
        else
        {
            if (!method.getName().getFullyQualifiedName().equals(name))
                return false;
            if (params != null)
            {
                Boolean same = isSameParameters(params, method.parameters());
                if (same != null && !same)
                    return false;
            }
            if (returnType != null)
            {
                // A return type that cannot be resolved is treated as a match.
                ITypeBinding binding = method.getReturnType2().resolveBinding();
                if(binding != null)
                {
                    if (!isSameType(returnType, binding))
                        return false;
                }
            }
        }
        return true;
    }

    /**
     * The list holds SingleVariableDeclaration nodes. An unresolved type that is not a SimpleType,
     * such as an array or a parameterized type, is accepted unchecked.
     */
    private Boolean isSameParameters(String[] typeNames, List<?> types)
    {
        if (typeNames.length != types.size())
            return false;
        for (int i = 0; i < typeNames.length; i++)
        {
            SingleVariableDeclaration svd = (SingleVariableDeclaration) types.get(i);
            ITypeBinding binding = svd.getType().resolveBinding();
            // support for source code orignated classes when the binding cannot be resolved
            if (binding == null)
            {
                // match simple type only
                if(svd.getType() instanceof SimpleType)
                {
                    SimpleType simple = (SimpleType)svd.getType();
                    // Compares against the name as written in source, so "Foo" does not match an
                    // expected "com.x.Foo".
                    if(!typeNames[i].equals(simple.getName().getFullyQualifiedName()))
                    {
                        return false;
                    }
                }
            }
            else
            {
                if(!isSameType(typeNames[i], binding))
                {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Tests if the given parameter types matches the bindings.
     * 
     * @param typeNames  fully qualified name of the parameter types to test
     * @param types      the parameter type bindings to test
     * @return <code>true</code> or <code>false</code>
     */
    private boolean isSameParameters(String[] typeNames, ITypeBinding[] types)
    {
        if (typeNames.length != types.length)
            return false;
        
        for (int i = 0; i < typeNames.length; i++)
        {
            if (!isSameType(typeNames[i], types[i]))
                return false;
        }
        
        return true;
    }

    /**
     * Checks if the given name corresponds to the given type descriptor.
     * 
     * @param name        the name to test
     * @param binding     the type to test the name
     */
    private boolean isSameType(String name, ITypeBinding binding)
    {
        assert binding != null;
        assert name != null;
        // Expected names must use the binding's qualified form, for example "java.lang.String",
        // "int", "java.lang.String[]" or "java.util.List<java.lang.String>".
        return name.equals(binding.getQualifiedName());
    }
    
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        
        for(ASTAnnotation annotation : this.annotations)
        {
            sb.append(annotation.toString()).append(' ');
        }
        
        // Arrays.toString adds brackets, so this gives, for example, "ASTMethod [@X ] void
        // foo([java.lang.String])", and "foo(null)" when params is null.
        return "ASTMethod [" + sb.toString() + "] " + returnType + " " + name + "(" + Arrays.toString(params) + ")";

    }
}
