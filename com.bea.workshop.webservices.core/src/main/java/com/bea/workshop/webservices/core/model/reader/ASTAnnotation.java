package com.bea.workshop.webservices.core.model.reader;

import com.bea.workshop.common.ast.ReaderUtil;
import com.bea.workshop.common.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.core.compiler.CharOperation;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Annotation;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.NormalAnnotation;
import org.eclipse.jdt.core.dom.SingleMemberAnnotation;
import org.eclipse.jdt.core.util.IAnnotation;
import org.eclipse.jdt.core.util.IAnnotationComponent;
import org.eclipse.jdt.core.util.IAnnotationComponentValue;
import org.eclipse.jdt.core.util.IAttributeNamesConstants;
import org.eclipse.jdt.core.util.IClassFileAttribute;
import org.eclipse.jdt.core.util.IConstantPoolConstant;
import org.eclipse.jdt.core.util.IConstantPoolEntry;
import org.eclipse.jdt.core.util.IRuntimeVisibleAnnotationsAttribute;

/**
 * Reference to an annotation for use in readers.
 */
public final class ASTAnnotation
{
    /**
     * Base class for representing AST elements that can have annotations on them.
     */
    public static abstract class Annotatable
    {
        protected abstract BodyDeclaration getBodyDeclaration();

        protected abstract IClassFileAttribute[] getAttributes();

        /**
         * Source wins: the class-file attributes are consulted only when there is no body
         * declaration. The wrapper returned is never null, but both of its fields may be null when
         * the annotation is absent.
         */
        private final AnnotationWrapper find(ASTAnnotation annotation)
        {
            BodyDeclaration body = getBodyDeclaration();

            return body != null ? new AnnotationWrapper(annotation.find(body))
                                : new AnnotationWrapper(getAnnotation(annotation.asString()));
        }

        /**
         * Only the RuntimeVisibleAnnotations attribute is searched, so annotations kept in the
         * class file without runtime visibility are not found. Returns null when that attribute is
         * missing.
         */
        private IAnnotation getAnnotation(String annotation)
        {
            IClassFileAttribute[] attributes = getAttributes();
            assert (attributes != null);

            IRuntimeVisibleAnnotationsAttribute rva = 
                (IRuntimeVisibleAnnotationsAttribute)
                    findClassFileAttribute(attributes, IAttributeNamesConstants.RUNTIME_VISIBLE_ANNOTATIONS);
            
            if (rva == null)
            {
                return null;
            }

            IAnnotation[] annotations = rva.getAnnotations();
            
            return findAnnotation(annotations, annotation);
        }

        /**
         * Names are compared in the dotted form produced by toStringType, so the name passed in
         * must be fully qualified with dots. The first match wins.
         */
        private IAnnotation findAnnotation(IAnnotation[] annotations, String name)
        {
            for (IAnnotation annotation : annotations)
            {
                if (name.equals(toStringType( annotation.getTypeName() )))
                {
                    return annotation;
                }
            }
                        
            return null;
        }
        
        
        /**
         * Returns the first attribute whose name matches, or null when none does. Array elements
         * must not be null.
         */
        private IClassFileAttribute findClassFileAttribute( IClassFileAttribute[] attributes, 
                                                            char[]               attributeName )
        {
            assert (attributes != null) : "classfile attributes array is null";
            
            int max = attributes.length;
            
            for (int i = 0; i < max; i++)
            {
                assert (attributes[i] != null) : "classfile attribute array contains a null";
                
                if (CharOperation.equals(attributes[i].getAttributeName(), attributeName))
                {
                    return attributes[i];
                }
            }
    
            return null;
        }
        
        /**
         * Turns a class-file type signature into a dotted name. For example,
         * "Ljavax/jws/WebService;" becomes "javax/jws/WebService", which then becomes
         * "javax.jws.WebService".
         */
        protected String toStringType( char[] type )
        {
            return Signature.toString(new String(type)).replace('/', '.');
        }

        /**
         * Converts element by element, keeping order and length. An empty array gives an empty
         * array.
         */
        protected String[] toStringTypes( char[][] types )
        {
            String[] stypes = new String[types.length];
            
            for (int i = 0; i < types.length; i++)
            {
                stypes[i] = toStringType(types[i]);
            }
            
            return stypes;
        }
    }

    /**
     * Holds the result of one lookup. Each constructor sets only one side, so at most one field is
     * non-null, and both are null when nothing was found.
     */
    private static final class AnnotationWrapper
    {
        private Annotation _annotation;
        
        private IAnnotation _iannotation;
        
        public AnnotationWrapper( Annotation annotation )
        {
            _annotation = annotation;
        }
        
        public AnnotationWrapper( IAnnotation annotation )
        {
            _iannotation = annotation;
        }
    }
    
    
    private final String name;
    /**
     * One Attribute is cached per name. The default given on the first request sticks, so a later
     * getAttribute(name, otherDefault) returns the earlier default.
     */
    private final Map<String, Attribute> attributes = new HashMap<String, Attribute>();

    /**
     * Create the reference to the given annotation.
     * 
     * @param annotationName  the fully-qualified annotation name, (i.e., "o.a.c.MyService")
     */
    public ASTAnnotation(String annotationName)
    {
        this.name = annotationName;
    }

    /**
     * Get the AST annotation reference from the given declaration.
     * 
     * @param declaration  the body declaration to get the annotation reference from
     * @return The annotation or <code>null</code> if it doesn't exist.
     */
    public Annotation find(BodyDeclaration declaration)
    {
        return ReaderUtil.findAnnotationMatch(declaration, name);
    }

    /**
     * Get the name of this AST annotation.
     * 
     * @return The fully-qualified annotation name
     */
    public String asString()
    {
        return name;
    }

    /**
     * Tests if the given annotatable has this annotation.
     * 
     * @param declaration  the declaration to test
     */
    public boolean isPresent(Annotatable declaration)
    {
        // The null check on the wrapper never fails with Annotatable.find. Presence means that
        // either the source or the class-file side is set.
        AnnotationWrapper wrapper = declaration.find(this);
        boolean present = wrapper != null &&
                          ( wrapper._annotation != null || wrapper._iannotation != null );

        return present;
    }

    /**
     * Get the annotation attribute with the given name and no default value.
     * 
     * @param name  the name of the attribute
     */
    public Attribute getAttribute(String name)
    {
        return getAttribute(name, null);
    }
    
    /**
     * Get the annotation attribute with the given name and default value.
     * 
     * @param name the name of the attribute
     * @param defaultValue the default value to return if the actual value is not present
     */
    public Attribute getAttribute(String name, String defaultValue)
    {
        // Repeated calls with the same name return the same Attribute instance.
        Attribute att = attributes.get(name);
        
        if (att == null)
        {
            att = new Attribute(name, defaultValue, this);
            attributes.put(name, att);
        }
        
        return att;
    }

    @Override
    public String toString()
    {
        return '@' + StringUtil.stripPackage(name);
    }
        


    /**
     * This class represents an attribute on an annotation.
     */
    public class Attribute
    {
        private final String name;
        private final ASTAnnotation annotation;
        private final String _defaultValue;

        /**
         * Create a reference to the given annotation attribute.
         * 
         * @param name  the name of the attribute
         */
        Attribute(String name, String defaultValue, ASTAnnotation theAnno)
        {
            this.name = name;
            this.annotation = theAnno;
            this._defaultValue = defaultValue;
        }

        /**
         * Get the name of this annotation attribute.
         */
        public String asString()
        {
            return name;
        }

        public Annotation findAnnotation(BodyDeclaration declaration)
        {
            return this.annotation.find( declaration );
        }

        /**
         * Get the name of the containing annotation.
         */
        public String getAnnotationName()
        {
            return this.annotation.asString();
        }

        /**
         * Get the value from a proccessed AST annotation.
         * 
         * @param node  the AST annotation from which the value should be extracted
         * @return The value defined in the source or the default value if the attribute is not defined.
         */
        public String getValue(Annotation node)
        {
            // Marker annotations, and a single-member annotation asked for any name other than
            // "value", fall through to the default.
            String value = null;
            
            if (node != null)
            {
                if (node.getNodeType() == ASTNode.NORMAL_ANNOTATION)
                {
                    value = ReaderUtil.getExpressionValue((NormalAnnotation) node, this.name);
                }
                
                // Node types are exclusive, so at most one of the two branches assigns a value.
                if (node.getNodeType() == ASTNode.SINGLE_MEMBER_ANNOTATION && "value".equals(this.name))
                {
                    value = ReaderUtil.getExpressionValue(((SingleMemberAnnotation) node).getValue());
                }
            }
            
            return value == null ? _defaultValue : value;
        }

        /**
         * The first component with this name decides the result. Only String or UTF8 constants and
         * enum constants are read. Enums give just the constant name, without its type. Any other
         * value kind, such as an array, a class literal, a nested annotation or a number, returns
         * the default.
         */
        private String getValue(IAnnotation classFileAnnotation)
        {
            String retValue = null;
            IAnnotationComponent[] components = classFileAnnotation.getComponents();
            int count = components.length;

            for (int i = 0; i < count; ++i)
            {
                IAnnotationComponent comp = components[i];

                if (this.name.equals(new String(comp.getComponentName())))
                {
                    IAnnotationComponentValue value = comp.getComponentValue();
                    if (value.getConstantValue() != null)
                    {
                        IConstantPoolEntry entry = comp.getComponentValue().getConstantValue();
                        if (entry.getKind() == IConstantPoolConstant.CONSTANT_String)
                        {
                            retValue = entry.getStringValue();
                        }
                        else if (entry.getKind() == IConstantPoolConstant.CONSTANT_Utf8)
                        {
                            retValue = new String(entry.getUtf8Value());
                        }
                    }
                    else if (value.getEnumConstantTypeName() != null)
                    {
                        retValue = new String(value.getEnumConstantName());
                    }

                    // Stops at the first name match even if its value could not be read, so that
                    // case yields the default.
                    break;
                }
            }

            return retValue == null ? _defaultValue : retValue;
        }

        /**
         * When the annotation itself is absent, the result is null rather than the default. The
         * default applies only when the annotation is present but the attribute is not.
         */
        private String getValue( AnnotationWrapper wrapper )
        {
            return wrapper._annotation != null? getValue( wrapper._annotation )
                                              : wrapper._iannotation != null? getValue( wrapper._iannotation )
                                                                            : null;
        }

        /**
         * Gets the value from the annotation on the given decl, if defined.
         * 
         * @param source the token from which the annotation can be retrieved
         * @return The value defined in the source or <code>null</code> if the attribute is not defined.
         */
        public String getValue(Annotatable source)
        {
            // A null source gives null, not the default.
            return source == null? null : getValue( source.find( this.annotation ) );
        }
    }
}
