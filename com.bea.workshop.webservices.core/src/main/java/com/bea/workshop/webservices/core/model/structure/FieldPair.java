/*
 * Pairs a field with its declaring type and is built either from a source field declaration or
 * from class-file field info. Each path records the declared identifiers and tries to resolve the
 * field's type into a TypePair through the declaring type. When that fails, typeFound is false and
 * the type-based getters return null. As an annotatable, it serves annotations from the source
 * declaration or from the class-file attributes, depending on which one it was built from.
 */
package com.bea.workshop.webservices.core.model.structure;

import com.bea.workshop.common.model.IDiagnostic;
import com.bea.workshop.webservices.core.model.reader.ASTAnnotation;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jdt.core.util.IClassFileAttribute;
import org.eclipse.jdt.core.util.IFieldInfo;

public final class FieldPair extends ASTAnnotation.Annotatable {

    private TypePair declaringType;
    private TypePair type;
    private FieldDeclaration field;
    private String[] identifiers;
    private IFieldInfo _info;
    private boolean _isArray = false;
    
    /**
     * With a null declaration, the pair keeps only its declaring type; field, identifiers and type
     * stay unset.
     */
    public FieldPair(TypePair theType, FieldDeclaration theField) {
        assert theType != null;
        this.declaringType = theType;
        if (theField != null) {
            this.field = theField;
            // A declaration such as int a, b; has two fragments, which give the identifiers a and
            // b in that order.
            identifiers = getIdentifiers(field.fragments());
            // The binding is null when the source cannot be resolved; type then stays unset and
            // the field counts as non-array.
            ITypeBinding typeBinding = field.getType().resolveBinding();
            if (typeBinding != null) {
                _isArray = typeBinding.isArray();
                // For a String[] field, the element type java.lang.String is looked up, so an
                // array field resolves to the type of its elements.
                String qualifiedName = _isArray ? typeBinding.getElementType().getQualifiedName() 
                                                : typeBinding.getQualifiedName();
                // The qualified name is first turned into a Java model type, then into the
                // TypePair that represents it.
                IType foundType = theType.findIType(qualifiedName);
                if (foundType != null) {
                    this.type = theType.findType(foundType);
                }
            }
        }
    }
    
    /**
     * Class-file fields have no fragments, so the single name comes from the field info, and
     * _isArray stays false on this path.
     */
    public FieldPair(TypePair theType, IFieldInfo info) {
        assert theType != null;
        assert info != null;

        this.declaringType = theType;
        this._info = info;
        this.identifiers = new String[] { new String(info.getName()) };
        // The field descriptor is converted to a type name before the lookup.
        IType typeOfVar = theType.findIType(toStringType(info.getDescriptor()));
        if (typeOfVar != null) {
            this.type = theType.findType(typeOfVar);
        }
    }

    public boolean typeFound() {
        return type != null;
    }
    
    private String[] getIdentifiers(List<VariableDeclarationFragment> frags) {
        List<String> names = new ArrayList<String>();        
        for (VariableDeclarationFragment frag : frags) {
            names.add(frag.getName().getFullyQualifiedName());
        }
        return names.toArray(new String[names.size()]);
    }

    public String getQualifiedType() {
        return typeFound() ? type.getQualifiedTypeName() : null;
    }

    /**
     * Returns null rather than failing when the identifier array is empty.
     */
    public String getFirstIdentifier() {
        return identifiers.length > 0 ? identifiers[0] : null;
    }
    
    public String[] getIdentifiers() {
        return identifiers;
    }
    
    public IType getDeclaringIType() {
        return declaringType.getIType();
    }
    
    public IType getIType() {
        return typeFound() ? type.getIType() : null;
    }
    
    public FieldDeclaration getField() {
        return field;
    }

    public List<IDiagnostic> getDiagnostics() {
        // Diagnostics are looked up by the source declaration, which is null for a pair built from
        // class-file info.
        return declaringType.getDiagnostics(field);
    }
    
    @Override
    protected IClassFileAttribute[] getAttributes() {
        // A source-built pair has no class-file attributes, so an empty array is returned instead
        // of null.
        return _info != null ? _info.getAttributes() : new IClassFileAttribute[0];
    }

    @Override
    protected BodyDeclaration getBodyDeclaration() {
        return field;
    }
    
    public boolean isArray() {
        return _isArray;    
    }
}
