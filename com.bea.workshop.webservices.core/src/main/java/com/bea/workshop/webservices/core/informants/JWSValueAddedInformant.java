/*
 * Decides which value-added annotations the editor offers for a web service source file, and
 * whether each may be applied at the current node. getAnnotations picks the value-added annotation
 * map that matches the JWS content type and collects potential annotations through the inherited
 * lookup. At an annotation location, it also adds metadata for existing annotations that are
 * value-added. It then runs the shared prerequisite check and finally getPreRequistes, which sets
 * each entry's allowed flag from the node it would annotate. getSymbolicValue builds a default
 * portName for transport annotations from the web service name plus "SoapPort", and adds a
 * lowercase transport suffix when the declaration has more than one transport without a portName.
 */
package com.bea.workshop.webservices.core.informants;

import com.bea.workshop.common.ast.ReaderUtil;
import com.bea.workshop.common.ast.WriterUtil;
import com.bea.workshop.common.informant.informants.CallbackSecurityCondition;
import com.bea.workshop.common.informant.informants.ConversationForCallbackServiceCondition;
import com.bea.workshop.common.informant.metadata.InformantAnnotationMetadata;
import com.bea.workshop.common.informant.metadata.InformantAttributeMetadata;
import com.bea.workshop.common.informant.metadata.PotentialAnnotationRegistry;
import com.bea.workshop.common.informant.util.ASTUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Annotation;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.IAnnotationBinding;
import org.eclipse.jdt.core.dom.IMemberValuePairBinding;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class JWSValueAddedInformant extends JWSInformant
{
    /**
     * Suffix appended to the service name when a default port name is derived in getSymbolicValue.
     */
    private static final String SOAP_PORT = "SoapPort";

    @SuppressWarnings("unchecked")
    @Override
    public List<InformantAnnotationMetadata> getAnnotations(ASTNode astNode, String location,
            IContentType content, List<Annotation> existingAnnotationList, ICompilationUnit icu)
    {
        String contentType = content.getId();
        PotentialAnnotationRegistry registry = PotentialAnnotationRegistry.get();
        Vector<InformantAnnotationMetadata> retVect = null;

        // Only the web service source content type is handled; for any other content id the method
        // falls through to the else branch and returns the still-null retVect.
        if (contentType.equals("com.bea.workshop.webservices.core.webServiceSource"))
        {
            Map<String, String []> annotationList = null;

            // Type 0 is a JWS, 1 an interface and 2 an implementation. Any other value leaves
            // annotationList null and skips the potential-annotation lookup and the existing
            // value-added annotations.
            int type = ASTUtil.getJWSContentType(astNode);
            /* depending upon whether the file is a JWS, an interface or an Impl, we load the appropriate
             * 'valueadded' annotations. Since this informant deals with value-added annotations only, this
             * info is stored separately from all the other (non-value-added) annotations in a separate Map.
             */
            if (type == 0)
                annotationList = registry.getJwsValueAddedAnnotations();
            else if (type == 1)
                annotationList = registry.getJwsInterfaceValueAddedAnnotations();
            else if (type == 2)
                annotationList = registry.getJwsImplValueAddedAnnotations();

           
            if(annotationList != null)
            {
                // Potential annotations come from the inherited lookup, which is given the
                // value-added map chosen above rather than the general annotation set.
                retVect = super.getPotentialAnnotations(astNode, location, existingAnnotationList, icu,
                    annotationList);
            }
            
            // At the "ANNOTATION" location, existing annotations that also appear among the
            // value-added names are added to the result, with attribute metadata built from their
            // current values; an annotation listed under two map keys is added once per match.
            if (location.equals("ANNOTATION") && annotationList != null) {
                List<InformantAttributeMetadata> attrMetaData = null;
                InformantAnnotationMetadata annoMetaData = null;
                
                for (Annotation existingAnno : existingAnnotationList)
                {
                    String annoName = ASTUtil.getFullyQualifiedName(existingAnno);
                    //now we determine if this annotation is also a value-added annotation, if so then we want
                    //to add its metadata to the existing list of potential annotations.
                    Set entrySet = annotationList.entrySet();
                    Iterator iterator = entrySet.iterator();
                    
                    while (iterator.hasNext())
                    {
                        // The map is walked through raw types, so each value is cast back to
                        // String[]; only the candidate names in the arrays are compared, and the
                        // keys are never read.
                        Map.Entry mapEntry = (Map.Entry) iterator.next();
                        String[] values = (String[]) mapEntry.getValue();
                        
                        for (String candidate : values)
                        {
                            if (candidate.equals(annoName))
                            {
                                attrMetaData = buildAttrMetadataExistingAnnotation(
                                        existingAnno, icu, astNode);
                                // The full definition for the matched annotation is taken from the
                                // registry's map of all annotations, keyed by the fully qualified
                                // name.
                                annoMetaData = buildAnnoMetadata(annoName,
                                    PotentialAnnotationRegistry.get().getAllAnnotations()
                                            .get(annoName), attrMetaData);
                                
                                retVect.add(annoMetaData);
                            }
                        }
                    }
                }
            }

            // Pre-req management
            retVect = doPreRequisites(retVect, existingAnnotationList, icu, astNode);

            // Pre-requisites specific to the value-added annotations
            return getPreRequistes(retVect, existingAnnotationList, icu, astNode);
        }
        else
        {
            // Non-web-service content gets no suggestions, and no prerequisite processing is run.
            return retVect;
        }
    }

    
    /**
     * Returns null unless the annotation is one of the four transports and the attribute is
     * portName, or when no javax.jws.WebService annotation is found. For example, a class whose
     * WebService name is "Bank" and which carries both HTTP and JMS transports without portName
     * gives "BankSoapPorthttp" for WLHttpTransport; with only one such transport the result is
     * "BankSoapPort". The node, or the parent of an annotation node, must be a body declaration
     * because of the cast.
     */
    @Override
	public String getSymbolicValue(String annotationName, String defaultVal, String attrName, ICompilationUnit icu, ASTNode astNode) {
		String symbVal = null;
		// If a user has multiple transport annotations, we need to generate the
    	// symbolic value for portName as <modulename>SoapPort<transport>.
    	if ((annotationName.equals("weblogic.jws.WLHttpTransport") || 
    		   annotationName.equals("weblogic.jws.WLHttpsTransport") || 
    		   		annotationName.equals("weblogic.jws.WLJmsTransport") || 
    		   			annotationName.equals("weblogic.jws.WLLocalTransport"))
    		&& attrName.equals("portName")) {
    		// All annotations in the compilation unit are scanned, and the first
    		// javax.jws.WebService found supplies the base name; the break then ends the loop.
    		List<Annotation> annoList = ASTUtil.getAnnotationListForCompilationUnit(astNode.getRoot());
    		for(Annotation annotation : annoList) {
    			String annoName = ASTUtil.getFullyQualifiedName(annotation);
    			if (annoName != null && annoName.equals("javax.jws.WebService")) {
    				symbVal = ASTUtil.getAttributeValue(annotation, "name");
    				if (symbVal == null) {
    					// Without a name attribute, the file name up to its first dot is used, so
    					// "Bank.java" becomes "Bank".
    					String file = icu.getElementName();
    					symbVal = file.substring(0, file.indexOf("."));
    				}
    				// The transport suffix is cut from the annotation name by dropping the
    				// "weblogic.jws.WL" prefix and the "Transport" ending, so
    				// "weblogic.jws.WLHttpsTransport" becomes "Https", which is lowercased to
    				// "https".
    				symbVal += SOAP_PORT;
    				// When the node is the transport annotation itself, its parent declaration
    				// is used to determine whether there are multiple transports.
    				if(astNode instanceof Annotation)
    					astNode =  astNode.getParent();
    				// If there are multiple transports
    				if(hasMultipleTransports((BodyDeclaration)astNode))
    					symbVal += annotationName.substring("weblogic.jws.WL".length(), 
    							annotationName.length() - "Transport".length()).toLowerCase();
    				break;
    			}
    		}
    	}
    	return symbVal;
	}
    
    /**
     * Transport names recognised by isTransportAnnotation; they mirror the four names tested in
     * getSymbolicValue's condition.
     */
    private String[] TRANSPORT_ANNOTATIONS = {  "weblogic.jws.WLHttpTransport",
    						 					"weblogic.jws.WLHttpsTransport",
												"weblogic.jws.WLJmsTransport",
												"weblogic.jws.WLLocalTransport" };
    
    /**
     * Returns true as soon as a second transport annotation without an explicit portName is seen
     * on the declaration; transports that set portName are not counted at all.
     */
    private boolean hasMultipleTransports(BodyDeclaration body) {
    	boolean found = false;
    	// For each annotation in the list.
    	 List<Annotation> annoList = ASTUtil.getAnnotationList(body);
    	 Iterator<Annotation> iterator = annoList.iterator();
         while (iterator.hasNext()) {
        	 // An annotation whose binding cannot be resolved gets a null name, which matches no
        	 // transport, so the short-circuit keeps the null binding away from hasNullPortName.
        	 Annotation annotation = iterator.next();
        	 // Get the Annotation Binding
        	 IAnnotationBinding resolved = annotation.resolveAnnotationBinding();
        	 // Get qualified name for corresponding Annotation.
        	 String name = resolved != null? resolved.getAnnotationType().getQualifiedName() : null;
        	 // If the annotation is one of the transport annotation
        	 if(isTransportAnnotation(name) && hasNullPortName(resolved)) {
        		 if(found)
                 	 return true;         	 
                found = true;
        	 }
        }
       return false;
    }
    
    // Check for a transport annotation
    private boolean isTransportAnnotation(String name) {
       // The constant is the receiver of equals, so a null name simply yields false.
       for(String transportAnnotation : TRANSPORT_ANNOTATIONS ) {
    	  if(transportAnnotation.equals(name))
			return true;
      }
      return false;
    }
    
    // Check if PortName is null
    private boolean hasNullPortName(IAnnotationBinding annotation) {
       // Get the annotation name value pairs
       for(IMemberValuePairBinding pair : annotation.getDeclaredMemberValuePairs()) {
    	  // If it is portName
          if(pair.getName().equals("portName")) {
             // get the value of the pair
        	 if(pair.getValue() != null)
                 return false;
          }
       }
       // Only declared pairs are examined, so a portName that is absent, or declared with a null
       // value, counts as unset.
       return true;
    }

    /**
     * Marks each value-added annotation as allowed or not, depending on its pre-requisites
     * at the given node.
     */
    private Vector<InformantAnnotationMetadata> getPreRequistes(
            Vector<InformantAnnotationMetadata> retVect,
            List<Annotation> existingAnnotationList, ICompilationUnit icu, ASTNode astNode)
    {
        // Each entry whose name matches one of the rules is first disallowed and then re-enabled
        // only if its condition sets found. Entries with other names keep their prior allowed
        // state, since found stays false and setAllowed is never called for them.
        for (InformantAnnotationMetadata metadata : retVect)
        {
            boolean found = false;

            if (metadata.getFullyQualifiedAnnoName().equals(
                    "weblogic.jws.security.CallbackRolesAllowed"))
            {
                metadata.setAllowed(false);

                // CallbackRolesAllowed is allowed on a field whose type resolves and that carries
                // weblogic.jws.Callback, or on a method declared directly in an interface
                // annotated with weblogic.jws.CallbackService.
                if (astNode instanceof FieldDeclaration)
                {
                    ITypeBinding fieldTypeBinding = ASTUtil.getResolvedTypeBindingOnField(astNode);

                    if (fieldTypeBinding != null)
                    {
                        assert (astNode instanceof FieldDeclaration);
                        found = ASTUtil.hasAnnotation((FieldDeclaration) astNode,
                                "weblogic.jws.Callback");
                    }
                }
                else if (astNode instanceof MethodDeclaration)
                {
                    ASTNode parent = astNode.getParent();

                    if (parent instanceof TypeDeclaration)
                    {
                        TypeDeclaration td = (TypeDeclaration) parent;

                        if (td.isInterface())
                        {
                            found = ASTUtil.hasAnnotation(td, "weblogic.jws.CallbackService");
                        }
                    }
                }
            }
            else if (metadata.getFullyQualifiedAnnoName().equals(
                    "org.apache.beehive.controls.api.events.EventHandler"))
            {
                metadata.setAllowed(false);

                // EventHandler is allowed only on a method whose enclosing declaration is a web
                // service.
                if ((astNode instanceof MethodDeclaration) && isWebService(astNode.getParent()))
                {
                    found = true;
                }
            }
            else if (metadata.getFullyQualifiedAnnoName().equals(
                    "weblogic.jws.CallbackService"))
            {
                metadata.setAllowed(false);

                // CallbackService is never allowed in an implementation file (type 2). Elsewhere
                // it needs an interface declared inside a web service type.
                if (ASTUtil.getJWSContentType(astNode) != 2)
                {
                    if (astNode instanceof TypeDeclaration)
                    {
                        TypeDeclaration td = (TypeDeclaration) astNode;
                        if (td.isInterface())
                        {

                            ASTNode parentNode = td.getParent();
                            found = isWebService(parentNode);
                        }
                    }
                }
            }
            else if (metadata.getFullyQualifiedAnnoName().equals(
                    "org.apache.beehive.controls.api.versioning.VersionRequired"))
            {
                metadata.setAllowed(false);

                // VersionRequired needs a field with a resolvable type that is annotated with
                // Control; the assertion records that a resolved binding here implies a field
                // declaration, which the cast depends on.
                ITypeBinding fieldTypeBinding = ASTUtil.getResolvedTypeBindingOnField(astNode);

                if (fieldTypeBinding != null)
                {
                    assert (astNode instanceof FieldDeclaration);
                    found = ASTUtil.hasAnnotation((FieldDeclaration) astNode,
                            "org.apache.beehive.controls.api.bean.Control");
                }
            }

            else if (metadata.getFullyQualifiedAnnoName().equals(
                    "com.bea.control.ExternalCallbackTarget.CallbackSecurity"))
            {
                metadata.setAllowed(false);
                // The decision is delegated to CallbackSecurityCondition, which receives the full
                // candidate list and existing annotations.
                found = new CallbackSecurityCondition().evaluate(retVect, existingAnnotationList,
                        icu, astNode);
            }

            else if (metadata.getFullyQualifiedAnnoName().equals("weblogic.jws.Conversation"))
            {
                // Conversation rules depend on the file kind, using the same 0/1/2 codes as
                // getAnnotations.
                int type = ASTUtil.getJWSContentType(astNode);

                switch (type)
                {
                    // In a JWS, Conversation is allowed on a method marked javax.jws.WebMethod;
                    // otherwise the callback-service condition decides, and that condition is not
                    // evaluated when WebMethod is present.
                    case 0:
                        metadata.setAllowed(false);
                        boolean hasWebMethod = false;

                        if (astNode instanceof MethodDeclaration)
                        {
                            hasWebMethod = ASTUtil.hasAnnotation((MethodDeclaration) astNode,
                                    "javax.jws.WebMethod");
                        }

                        found = hasWebMethod || (new ConversationForCallbackServiceCondition())
                                .evaluate(retVect, existingAnnotationList, icu, astNode);

                        break;

                    // In an interface file, only the callback-service condition decides.
                    case 1:
                        metadata.setAllowed(false);
                        found = (new ConversationForCallbackServiceCondition()).evaluate(retVect,
                                existingAnnotationList, icu, astNode);

                        break;

                    // In an implementation file, the method must match a web method of the
                    // endpoint interface named on the enclosing web service, by name, return type
                    // and parameter types.
                    case 2:
                        metadata.setAllowed(false);

                        if (astNode instanceof MethodDeclaration)
                
                        {
                            MethodDeclaration methodDeclaration = (MethodDeclaration) astNode;
                            String localMethodName = methodDeclaration.getName().getIdentifier();

                            IMethodBinding localMethodBinding = methodDeclaration.resolveBinding();

                            // Without a binding the signatures cannot be compared, so the entry
                            // stays disallowed.
                            if (localMethodBinding == null)
                            {
                                break;
                            }

                            ASTNode parent = astNode.getParent();

                            if (isWebService(parent))
                            {
                                String endPoint = ASTUtil.getJWSEndPointInterfaceValue(parent);

                                // The endpoint interface is resolved within the project; if it
                                // cannot be resolved, the entry stays disallowed.
                                ITypeBinding iFaceTypeBinding = WriterUtil.getTypeBinding(endPoint,
                                        icu.getJavaProject());

                                if (iFaceTypeBinding != null)
                                {
                                    IMethodBinding allIFaceMethods[] = iFaceTypeBinding
                                            .getDeclaredMethods();

                                    List<IMethodBinding> webMethods = new ArrayList<IMethodBinding>();

                                    for (IMethodBinding iFaceMethod : allIFaceMethods)
                                    {
                                        if (ReaderUtil.findAnnotationMatch(iFaceMethod,
                                                "javax.jws.WebMethod") != null)
                                        {
                                            webMethods.add(iFaceMethod);
                                        }
                                    }

                                    IMethodBinding iFaceMethods[] = webMethods
                                            .toArray(new IMethodBinding[0]);

                                    // Fall back to all interface methods if none is marked as a web method
                                    iFaceMethods = iFaceMethods.length > 0 ? iFaceMethods
                                            : allIFaceMethods;

                                    for (IMethodBinding iFaceMethod : iFaceMethods)
                                    {
                                        String iFaceMethodName = iFaceMethod.getName();

                                        // One matching interface method is enough; the loop keeps
                                        // running but only ever sets found to true.
                                        if (localMethodName.equals(iFaceMethodName))
                                        {
                                            if (areReturnTypesIdentical(iFaceMethod,
                                                    localMethodBinding))
                                            {
                                                ITypeBinding params1[] = iFaceMethod
                                                        .getParameterTypes();
                                                ITypeBinding params2[] = localMethodBinding
                                                        .getParameterTypes();

                                                if (areParamsIdentical(params1, params2))
                                                {
                                                    found = true;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        break;

                    default:
                        // The assertion fires only when assertions are enabled; otherwise an
                        // unknown type leaves Conversation disallowed.
                        assert (false) : "unknown jws content type";
                        break;
                }
            }
            if (found)
            {
                metadata.setAllowed(true);
            }
        }

        return retVect;
    }

    /**
     * Return types are compared by qualified name rather than by binding identity, so two separate
     * bindings that both report "java.lang.String" count as identical.
     */
    private boolean areReturnTypesIdentical(IMethodBinding method1, IMethodBinding method2)
    {
        assert (method1 != null);
        assert (method2 != null);

        ITypeBinding tb1 = method1.getReturnType();
        ITypeBinding tb2 = method2.getReturnType();

        return tb1.getQualifiedName().equals(tb2.getQualifiedName());
    }

    private boolean areParamsIdentical(ITypeBinding params1[], ITypeBinding params2[])
    {
        assert (params1 != null);
        assert (params2 != null);

        // Both lists empty is accepted at once; the length check and loop below would also return
        // true in that case.
        if (params1.length == 0 && params2.length == 0)
        {
            return true;
        }

        if (params1.length != params2.length)
        {
            return false;
        }

        for (int i = 0; i < params1.length; i++)
        {
            // Parameters are compared by position, so (int, String) against (String, int) fails at
            // index 0 even though the same types are present.
            if (!params1[i].getQualifiedName().equals(params2[i].getQualifiedName()))
            {
                return false;
            }
        }

        return true;
    }

}
