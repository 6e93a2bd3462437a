package com.bea.workshop.webservices.core.model;

import com.bea.workshop.common.ast.WriterContext;
import com.bea.workshop.common.ast.WriterUtil;
import com.bea.workshop.common.model.AbstractInheritableModelObject;
import com.bea.workshop.common.model.AbstractModelObject;
import com.bea.workshop.common.model.IDiagnostic;
import com.bea.workshop.common.model.IModelObject;
import com.bea.workshop.common.model.JavaDiagnostic;
import com.bea.workshop.common.model.ModelEditException;
import com.bea.workshop.common.model.RequestRunner;
import com.bea.workshop.common.model.structure.AbstractStructure;
import com.bea.workshop.webservices.core.model.reader.ASTAnnotation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Annotation;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.MemberValuePair;
import org.eclipse.jdt.core.dom.NormalAnnotation;

/**
 * Parent abstract class for all other non-component model objects.
 *
 * @param <S> structure type of the model object.
 * @param <B> {@link BodyDeclaration} type of the model object's AST node.
 */
public abstract class WebServiceModelObject<S extends AbstractStructure, B extends BodyDeclaration>
    extends AbstractInheritableModelObject<IWebServiceModel,S>
    implements IWebServiceModelObject<B>
{
    public WebServiceModelObject(IWebServiceModel model, IModelObject parent) {
        super(model, parent);
    }

    public WebServiceModelObject(IWebServiceModel model) {
        super(model);
    }

    /**
     * Subclasses can override this method in order to specify if the artifact
     * should be modified if an attribute is changed for this model object.
     * The default is to modify the artifact.
     */
    protected boolean shouldAttributesModifyImplementation() {
        return true;
    }

    /**
     * Subclasses can override this method in order to specify if the artifact
     * should be modified if an attribute is changed for this model object.
     * The default is to modify the artifact.
     */
    protected boolean shouldAttributesModifyInterface() {
        return true;
    }

    protected WebServiceModel getWebServiceModel() {
        return (WebServiceModel) getModelInternal();
    }

    protected WriterContext getImplementationContext() {
        return getWebServiceModel().getPrimaryWriterContext();
    }

    protected WriterContext getInterfaceContext() {
        return getWebServiceModel().getInterfaceWriterContext();
    }

    protected boolean isSplitSource() {
        return getWebServiceModel().getWebService().isSourceSplit();
    }

    public boolean hasSyntaxErrors() {
        return hasSyntaxErrors(getDiagnostics());
    }

    /**
     * Only JavaDiagnostic syntax errors count; an empty list gives false.
     */
    protected boolean hasSyntaxErrors(List<IDiagnostic> diagnostics) {
        for (IDiagnostic diag : diagnostics) {
            if (diag instanceof JavaDiagnostic && ((JavaDiagnostic) diag).isSyntaxError()) {
                return true;
            }
        }

        return false;
    }

    /**
     * An attribute which encapsulates validation and AST dispatch.
     *
     * It automatically handles updating either the interface artifact or the implementation
     * artifact of a web service, or both, depending on the web service configuration.
     */
    protected abstract class WebServiceAttribute<T> extends AbstractModelObject.Attribute<T> {
        /**
         * By default an attribute applies to both artifacts. The two-argument constructor makes it
         * apply to exactly one of them.
         */
        private boolean isImplementation = true;
        private boolean isInterface = true;

        public WebServiceAttribute(String name) {
            super(WebServiceModelObject.this, name);
        }

        public WebServiceAttribute(String name, boolean isInterface) {
            super(WebServiceModelObject.this, name);

            this.isImplementation = !isInterface;
            this.isInterface = isInterface;
        }

        /**
         * Allow subclasses to completely override updating of artifacts.  This method
         *  allows a subclass to handle its edits in a completely custom way.
         */
        protected RequestRunner createUpdateArtifactRequestRunner(final T value) {
            RequestRunner runner = new WebServiceModelRequestRunner(getWebServiceModel()) {
                private boolean _shouldModifyImpl = false;
                private boolean _shouldModifySei = false;

                // Both flags start false and are set only by createValidationList; if it has not
                // run, nothing is written. updateInterfaceArtifact returns false when the SEI has
                // no matching node, and the implementation is then updated instead.
                protected void runRequest() throws ModelEditException {
                    // The SEI is written first; if it was updated, the
                    // implementation is left alone.
                    if (_shouldModifySei && updateInterfaceArtifact(value)) {
                        return;
                    }

                    if (_shouldModifyImpl) {
                        updateImplementationArtifact(value);
                    }
                }

                protected boolean canRunRequest() {
                    // Always allowed; the artifacts to modify are determined
                    // in createValidationList.
                    return true;
                }

                @Override
                protected List<IType> createValidationList() {
                    IWebService service = _model.getWebService();

                    // The SEI is modified for interface attributes of a split source
                    // service. The implementation is modified for implementation
                    // attributes of a split source service, for interface attributes
                    // of a service that is not a service implementation, and for
                    // implementation attributes of a service implementation.
                    _shouldModifySei = (isSplitSource() && modifyInterface());
                    // Example: take a split-source service that is not a service implementation,
                    // with an interface-only attribute. _shouldModifySei is true, and the second
                    // term also makes _shouldModifyImpl true. Both types are validated, but
                    // runRequest skips the implementation once the SEI write reports success.
                    _shouldModifyImpl = (isSplitSource() && modifyImplementation())
                                        || ((!service.isServiceImplementation() && modifyInterface()))
                                        || (service.isServiceImplementation() && modifyImplementation());

                    // The list holds at most two types, with the SEI before the implementation.
                    List<IType> types = new ArrayList<IType>(2);

                    if (_shouldModifySei) {
                        types.add(getInterfaceDeclaringType());
                    }

                    if (_shouldModifyImpl) {
                        types.add(getDeclaringType());
                    }

                    return types;
                }
            };

            return runner;
        }

        protected boolean modifyImplementation() {
            return isImplementation
                    && shouldAttributesModifyImplementation();
        }

        protected boolean modifyInterface() {
            return isInterface
                    && shouldAttributesModifyInterface();
        }

        private final boolean updateImplementationArtifact(T value) throws ModelEditException {
            BodyDeclaration declaration = getASTNode();

            // With no implementation AST node, nothing is written and false is returned.
            if (declaration == null) {
                return false;
            }

            return updateArtifact(declaration, value, getImplementationContext());
        }

        private final boolean updateInterfaceArtifact(T value) throws ModelEditException {
            BodyDeclaration declaration = getInterfaceASTNode();

            if (declaration == null) {
                return false;
            }

            return updateArtifact(declaration, value, getInterfaceContext());
        }

        /**
         * The default writes nothing and returns false, so runRequest falls through to the
         * implementation. A subclass returns true to keep the implementation from also being
         * written.
         */
        protected boolean updateArtifact(BodyDeclaration declaration, T value, WriterContext ctx) throws ModelEditException {
            return false;
        }
    }

    protected class ASTAttribute<T> extends WebServiceAttribute<T> {
        private final ASTAnnotation.Attribute attribute;

        public ASTAttribute(String name, ASTAnnotation.Attribute attribute) {
            super(name);
            this.attribute = attribute;
        }

        public ASTAttribute(String name, ASTAnnotation.Attribute attribute, boolean isInterface) {
            super(name, isInterface);
            this.attribute = attribute;
        }

        protected boolean updateArtifact(BodyDeclaration declaration, T value, WriterContext ctx) throws ModelEditException {
            // If the annotation is found and shouldRemove is true for the value, this attribute's
            // member is removed, or the whole annotation node when it carries no other member;
            // otherwise the attribute is set. If no annotation is found, one is appended carrying
            // only this attribute, unless the value removes it. An update is always reported.
            Annotation ann = attribute.findAnnotation(declaration);

            if (ann != null) {
                if (shouldRemove(value)) {
                    ASTNode removed = ann;
                    if (ann instanceof NormalAnnotation) {
                        MemberValuePair own = null;
                        for (Object pair : ((NormalAnnotation) ann).values())
                            if (((MemberValuePair) pair).getName().getIdentifier().equals(attribute.asString()))
                                own = (MemberValuePair) pair;
                        if (((NormalAnnotation) ann).values().size() > (own == null ? 0 : 1))
                            removed = own;
                    }
                    if (removed != null)
                        WriterUtil.removeElement(removed, ctx);
                }
                else {
                    WriterUtil.setAnnotationAttribute(ann, attribute.asString(), valueToString(value), ctx);
                }
            }
            else if (!shouldRemove(value)) {
                Map<String, String> attrs = new HashMap<String, String>();

                attrs.put(attribute.asString(), valueToString(value));
                WriterUtil.appendAnnotation(declaration, attribute.getAnnotationName(), attrs, ctx);
            }

            return true;
        }

        protected boolean shouldRemove(T value) {
            // default impl. You never pass normal attributes null values,
            //  only to remove them.
            return value == null;
        }

        protected String valueToString(T value) {
            return String.valueOf(value);
        }

    }

    protected class MarkerAnnotationAttribute extends WebServiceAttribute<Boolean> {
        private final ASTAnnotation annotation;

        public MarkerAnnotationAttribute(String name, ASTAnnotation annotation) {
            super(name);
            this.annotation = annotation;
        }

        public MarkerAnnotationAttribute(String name, ASTAnnotation annotation, boolean interfaceOnly) {
            // true limits the attribute to the interface; false limits it to the implementation.
            super(name, interfaceOnly);
            this.annotation = annotation;
        }

        protected boolean updateArtifact(BodyDeclaration declaration, Boolean value, WriterContext ctx) throws ModelEditException {
            Annotation ann = annotation.find(declaration);
            // value must not be null, because unboxing it would throw NullPointerException. The
            // annotation is added only when the value is true and the annotation is absent, and
            // removed only when the value is false and it is present. Otherwise nothing changes,
            // yet true is still returned.
            boolean hasAnnotation = (value.booleanValue() && ann == null);

            if (hasAnnotation) {
                WriterUtil.appendAnnotation(declaration, annotation.asString(), null, ctx);
            }
            else if (!value.booleanValue() && ann != null) {
                WriterUtil.removeElement(ann, ctx);
            }

            return true;
        }
    }
}
