/*
 * Answers annotation queries for JWS web service types. It reports which annotations may be added
 * at an AST node, which annotations an implementation type takes from the interface named by its
 * endpointInterface attribute, and what symbolic default an unset attribute shows. getAnnotations
 * picks a registry list by the node's JWS kind code and collects candidates. It then runs the
 * inherited prerequisite pass and this class's own allow/disallow pass over the same vector. For
 * kind 2, getMultiFileMergeTarget and getTargetNamespaceFromNode parse the endpoint interface on
 * demand through getEndpointInterface and pair its members with the implementation's by signature
 * or parameter position; no state is kept between calls.
 */
package com.bea.workshop.webservices.core.informants;

import com.bea.workshop.common.informant.informants.BaseInformant;
import com.bea.workshop.common.informant.informants.CallbackSecurityCondition;
import com.bea.workshop.common.informant.metadata.InformantAnnotationMetadata;
import com.bea.workshop.common.informant.metadata.InformantAttributeMetadata;
import com.bea.workshop.common.informant.metadata.PotentialAnnotation;
import com.bea.workshop.common.informant.metadata.PotentialAnnotationRegistry;
import com.bea.workshop.common.informant.util.ASTUtil;
import com.bea.workshop.webservices.core.WebServicesCorePlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jdt.core.IClassFile;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.Annotation;
import org.eclipse.jdt.core.dom.ArrayInitializer;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.IAnnotationBinding;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MemberValuePair;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.NormalAnnotation;
import org.eclipse.jdt.core.dom.PackageDeclaration;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.StringLiteral;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclaration;

public class JWSInformant extends BaseInformant
{
	public List<InformantAnnotationMetadata> getAnnotations(
		ASTNode astNode,
		String location,
		IContentType content,
		List<Annotation> existingAnnotationList,
		ICompilationUnit icu )
	{
		// The content type id decides whether any JWS candidates are gathered; for any other id
		// retVect stays null when handed to doPreRequisites.
		String contentType = content.getId();
		PotentialAnnotationRegistry registry = PotentialAnnotationRegistry.get();
		Vector<InformantAnnotationMetadata> retVect = null;
	
		/* 
		 * Only web service source files get the list of potential
		 * annotations for JWS, chosen by the kind of JWS type.
		 */
	
		if (contentType.equals("com.bea.workshop.webservices.core.webServiceSource"))
		{
			Map<String,String[]> annotationList = null;
			// The kind code selects the registry list: 0 the JWS list, 1 the interface list, 2 the
			// impl list; any other code leaves annotationList null and no candidates are gathered.
			int type = ASTUtil.getJWSContentType(astNode);
			
			if (type == 0)
				annotationList = registry.getJwsAnnotationList();
			else if (type == 1)
				annotationList = registry.getJwsInterfaceAnnotationList();
			else if (type == 2)
				annotationList = registry.getJwsImplAnnotationList();	
	
			if(annotationList != null)
				retVect = getPotentialAnnotations(
							astNode,location,existingAnnotationList,icu,annotationList);
		}
		
		// Order matters: the inherited prerequisite pass runs first, and getPreRequistes then
		// forces selected annotations to disallowed unless their own condition holds, so its
		// verdict is the last word for those names.
		retVect = doPreRequisites(retVect, existingAnnotationList, icu, astNode);
		return getPreRequistes(retVect, existingAnnotationList, icu, astNode);
	}

	/**
	 * Looks up the type named by the node's endpointInterface value in the source file's Java
	 * project and parses it with bindings resolved. It parses the compilation unit if there is
	 * one, else the class file, but only when that class file has attached source. The first
	 * top-level interface declared there is returned. It returns null when the value or type is
	 * missing, no source is available, no interface is declared, or the Java model throws
	 * (logged).
	 */
	private TypeDeclaration getEndpointInterface(ASTNode astNode, ICompilationUnit icu)
	{
		String endpointInterface = ASTUtil.getJWSEndPointInterfaceValue(astNode);
		if (endpointInterface != null)
		{
			try {
				IType endpointType = icu.getJavaProject().findType(endpointInterface);
				if (endpointType != null)
				{
					ICompilationUnit endpointICU = endpointType.getCompilationUnit();
					ASTParser astParser = ASTParser.newParser(AST.JLS3);
					// Bindings are required because callers resolve the interface's type and
					// method bindings to get qualified names and compare signatures.
					astParser.setResolveBindings(true);
					if (endpointICU == null )
					{
						IClassFile classFile = endpointType.getClassFile();
						if (classFile == null || classFile.getSource() == null)
							return null;
						astParser.setSource(classFile);
					}
					else
						astParser.setSource(endpointICU);
					CompilationUnit endpointJavaFile = (CompilationUnit)astParser.createAST(new NullProgressMonitor());
					List<TypeDeclaration> types = endpointJavaFile.types();
					for( TypeDeclaration td : types)
					{
						if (td.isInterface())
							return td;
					}
				}
			} catch (JavaModelException e) {
				WebServicesCorePlugin.log(e);
				return null;
			}
		}
		return null;
	}

	
	public List<InformantAnnotationMetadata> getMultiFileMergeTarget(ICompilationUnit icu, ASTNode astNode,
			String location, List<Annotation> existingAnnotationList, IContentType contentType)
	{
		List<InformantAnnotationMetadata> retVect = new ArrayList<InformantAnnotationMetadata>();
		if (ASTUtil.getJWSContentType(astNode) == 2)
		{
			TypeDeclaration endpointInterfaceTypeDec = getEndpointInterface(astNode, icu);
			if (endpointInterfaceTypeDec != null)
			{
				// Used as the superName of every returned metadata, so the results record which
				// interface they came from.
				String interfaceTypeName = endpointInterfaceTypeDec.resolveBinding().getQualifiedName();
				
				// If we've specified the endpointInterface in the implementation type
				if (astNode instanceof TypeDeclaration)
				{
					List<InformantAnnotationMetadata> annotations = getAnnotationMetadata(endpointInterfaceTypeDec, icu, interfaceTypeName, null );
					// Only the type and @WebService cases adjust attributes; method and parameter
					// metadata are returned as read from the interface.
					setUpSplitWebServiceAttributes(annotations);
					retVect.addAll(annotations);
				}
				else if (astNode instanceof org.eclipse.jdt.core.dom.Annotation)
				{
					Annotation annotation = (Annotation)astNode;
					IAnnotationBinding resolvedAnnotation = annotation.resolveAnnotationBinding();
					// If this annotation is a @WebService and of a type that we want...
					if (resolvedAnnotation != null &&
						resolvedAnnotation.getAnnotationType().getQualifiedName().equals("javax.jws.WebService"))
					{
						// Make sure its a WebService annotation
						List<InformantAnnotationMetadata> annotations = getAnnotationMetadata(endpointInterfaceTypeDec, icu, interfaceTypeName, "javax.jws.WebService");
						setUpSplitWebServiceAttributes(annotations);
						retVect.addAll(annotations);
					}
				}
				else if (astNode instanceof MethodDeclaration)
				{					
					MethodDeclaration[] methods = endpointInterfaceTypeDec.getMethods();					
					for( MethodDeclaration m : methods)
					{
						// Every interface method with an equal signature contributes, so overloads
						// with identical erased names in both types can add more than one entry.
						if (signatureMatches(m.resolveBinding(), ((MethodDeclaration)astNode).resolveBinding()))
						{
							List<InformantAnnotationMetadata> annotations = getAnnotationMetadata(m, icu, interfaceTypeName, null );
							retVect.addAll(annotations);
						}
					}					
				}
				else if (astNode instanceof SingleVariableDeclaration)
				{
					SingleVariableDeclaration variable = (SingleVariableDeclaration)astNode;
					ASTNode parent = variable.getParent();
					if (parent instanceof MethodDeclaration)
					{
						MethodDeclaration[] methods = endpointInterfaceTypeDec.getMethods();
						for( MethodDeclaration m : methods)
						{
							if (signatureMatches(m.resolveBinding(), ((MethodDeclaration)parent).resolveBinding()))
							{
								List<SingleVariableDeclaration> parentParams = ((MethodDeclaration)parent).parameters();
								
								int index = -1;
								// Identity comparison finds this exact parameter node rather than
								// an equal-looking one; for example, the second parameter of the
								// implementation method gives index 1, and the interface method's
								// parameter 1 is used.
								for (int i=0;i < parentParams.size();i++)
								{
									if (parentParams.get(i) == variable)
									{
										index = i;
										break;
									}								
								}
								
								assert index != -1 : "For some reason the param could not be found";
								
								List<SingleVariableDeclaration> parameters = m.parameters();					
								// The index is valid here because signatureMatches already
								// required both methods to have the same parameter count.
								SingleVariableDeclaration param = parameters.get(index);		
									
								List<InformantAnnotationMetadata> annotations = getAnnotationMetadata( param, icu, interfaceTypeName, null );
								retVect.addAll(annotations);
							}
						}
					}	
				}
			}
		}
		
		return retVect;
	}
		
	
	/**
	 * If the annotations returned contains a WebService annotation, sets the symbolic
	 * default of each attribute from the WebService annotation and disables the
	 * name, wsdlLocation and targetNamespace attributes, enabling all others.
	 * @param annotations List<InformantAnnotationMetadata> of annotation to determine if they are webservices
	 */
	private void setUpSplitWebServiceAttributes(List<InformantAnnotationMetadata> annotations)
	{
		for( InformantAnnotationMetadata annotation : annotations)
		{
			if (annotation.getFullyQualifiedAnnoName().equals("javax.jws.WebService"))
			{
				// Each attribute's symbolic default comes from the annotation held as the
				// metadata's super annotation. Here that is the annotation read from the
				// interface, so the split implementation shows the interface's values.
				List<InformantAttributeMetadata> attributes = annotation.getAttributeDetail();
				Annotation webServiceAnnotation = annotation.getSuperAnnotation();
				
				for (InformantAttributeMetadata attribute : attributes)
				{
					String name = attribute.getAttributeName();
					String value = ASTUtil.getAttributeValue(webServiceAnnotation,name);
					attribute.setSymbolicDefault(value);
					
					if(name.equals("name") || 
						name.equals("wsdlLocation") ||
						name.equals("targetNamespace"))
					{
						attribute.setIsEnabled(false);
					}
					else
					{
						attribute.setIsEnabled(true);
					}
				}
			}
		}
	}
	
	/**
	 * Builds metadata for the annotations on a body declaration or method parameter; any other
	 * node yields an immutable empty list, which callers only read. Annotations whose binding
	 * cannot be resolved are skipped. When annotationToMatch is non-null, only annotations of that
	 * qualified type are kept. The identifying flag comes from the registry entry for the
	 * annotation's name and stays false for names the registry does not know.
	 */
	private List<InformantAnnotationMetadata> getAnnotationMetadata( ASTNode node, ICompilationUnit icu, String superName, String annotationToMatch )
	{
		List<InformantAnnotationMetadata> annotationList = new ArrayList<InformantAnnotationMetadata>();
		List<Annotation> annotations;
		
		if (node instanceof BodyDeclaration)
			annotations = ASTUtil.getAnnotationList((BodyDeclaration)node);
		else if (node instanceof SingleVariableDeclaration)
			annotations = ASTUtil.getAnnotationList((SingleVariableDeclaration)node);
		else
			return Collections.emptyList();

		for (Annotation annotation : annotations)
		{
			IAnnotationBinding resolvedAnnotation = annotation.resolveAnnotationBinding();			
			if (resolvedAnnotation != null)
			{
				if (annotationToMatch == null || resolvedAnnotation.getAnnotationType().getQualifiedName().equals(annotationToMatch))
				{				
					String fullAnnotationName = resolvedAnnotation.getAnnotationType().getQualifiedName();
					boolean isIdentifying = false;
					PotentialAnnotation potential = PotentialAnnotationRegistry.get().getAllAnnotations().get(fullAnnotationName);
					if (potential != null)
					{
						isIdentifying = potential.isIdentifying();
					}					
					List<InformantAttributeMetadata> attrMetaData = buildAttrMetadataExistingAnnotation(annotation, icu, node);
					InformantAnnotationMetadata annotationMetadata = new InformantAnnotationMetadata(fullAnnotationName, isIdentifying, false, new ArrayList<>(), false, attrMetaData, annotation, superName);
					annotationList.add(annotationMetadata);					
				}				
			}
		}
		return annotationList;
	}
	
    /**
     * Two methods match when their return types, names and parameter types, compared position by
     * position by qualified name, are all equal. The declaring type is not compared, which lets an
     * implementation method pair with its interface method. For example, String echo(String)
     * matches in both types, while echo(Object) or int echo(String) does not. A null binding on
     * either side never matches.
     */
    public static boolean signatureMatches(IMethodBinding methodBinding1, IMethodBinding methodBinding2)
    {
    	if (methodBinding1 == null || methodBinding2 == null)
    		return false;
    	
    	if (!methodBinding1.getReturnType().getQualifiedName().equals(methodBinding2.getReturnType().getQualifiedName()))
    		return false;
    	
    	if (!methodBinding1.getName().equals(methodBinding2.getName()))
    		return false;
    	
    	ITypeBinding[] params1 = methodBinding1.getParameterTypes();
    	ITypeBinding[] params2 = methodBinding2.getParameterTypes();
    	
    	if (params1.length != params2.length)
    		return false;
    	
    	for (int i = 0; i < params1.length; i++)
    	{
    		if (!params1[i].getQualifiedName().equals(params2[i].getQualifiedName()))
    			return false;
    	}
    	
    	return true;
    }	
	
	
	public String getSymbolicValue(String annotationName, String defaultVal,
			String attrName, ICompilationUnit icu, ASTNode astNode)
	{
		// When asked about an annotation, the node is moved up to the declaration the annotation
		// sits on: the nearest body declaration or variable declaration, or null if neither is
		// found. The per-attribute cases below then test that declaration's kind.
		if (astNode instanceof Annotation)
		{
			while (!(astNode instanceof BodyDeclaration))
			{
				astNode = astNode.getParent();
				if (astNode instanceof VariableDeclaration)
				{
					break;
				}
				if (astNode == null)
					break;
			}
		}
		
		// Symbolic values are produced only when the supplied default is empty; any other default,
		// or an annotation or attribute not handled below, returns null.
		if("".equals(defaultVal))
		{
			if( annotationName.equals("javax.jws.WebService"))
			{
				// Asked for name attribute of JWS
				if( attrName.equals("name"))
				{
					// ICompilationUnit is passed in as a parameter
					String file = icu.getElementName();
					int indexOfPeriod = file.indexOf(".");
					// The name is the file name up to its first period: "Hello.java" gives
					// "Hello", and "A.B.java" gives "A".
					return file.substring(0,indexOfPeriod);
				}
				// Asked for targetNamespace attribute of JWS
				else if( attrName.equals("targetNamespace"))
				{
					return getTargetNamespaceFromNode(astNode, icu);				
				}
				else if( attrName.equals("serviceName"))
				{
					String file = icu.getElementName();
					int indexOfPeriod = file.indexOf(".");
					String nameWOExtension = file.substring(0,indexOfPeriod);
					// Same stem as the name case plus "Service", so "Hello.java" gives
					// "HelloService".
					return nameWOExtension + "Service";
				}
			}
			else if( annotationName.equals("javax.jws.WebMethod"))
			{
				// Asked for operationName attribute of WebMethod
				if( attrName.equals("operationName"))
				{
					// ASTNode is passed in as a parameter
					if (astNode instanceof MethodDeclaration)
					{
						return ((MethodDeclaration)astNode).getName().toString();
					}
				}
			}
			else if( annotationName.equals("javax.jws.WebParam"))
			{
				// Asked for name attribute of WebParam
				if( attrName.equals("name"))
				{
					if (astNode instanceof SingleVariableDeclaration)
					{
						return ((SingleVariableDeclaration)astNode).getName().toString();
					}
				}
				// Asked for targetNamespace attribute of WebParam
				else if( attrName.equals("targetNamespace"))
				{
					// ASTNode is passed in as a parameter
					if (astNode instanceof SingleVariableDeclaration)
					{
						Annotation annotation = null;
						// Climbs from the parameter through each enclosing type declaration until
						// one carries @WebService. If none does, astNode ends null, annotation
						// stays null, and the method returns null.
						while (astNode != null && annotation == null)
						{
							astNode = astNode.getParent();
							if (astNode instanceof TypeDeclaration)
							{
								TypeDeclaration typeDec = (TypeDeclaration)astNode;
								annotation = ASTUtil.getAnnotation(typeDec, "javax.jws.WebService");				
							}					
						}
						if (annotation != null)
						{
							String value = ASTUtil.getAttributeValue(annotation, "targetNamespace");
							if (value != null)
							{ 
								return value;
							}
							else
							{
								// astNode is now the annotated type declaration, so the namespace
								// is derived from that type's kind.
								return getTargetNamespaceFromNode(astNode, icu);
							}
						}
					}
					
				}
			}
		}
		return null;
	}

	/**
	 * For kind 2 the namespace is derived from the endpoint interface, since the implementation's
	 * own value is disabled in split services. Kinds 0 and 1 use the given type itself. An unknown
	 * kind, or a kind 2 type whose interface cannot be found, gives an empty string.
	 */
	private String getTargetNamespaceFromNode(ASTNode astNode, ICompilationUnit icu)
	{
		int jwsType = ASTUtil.getJWSContentType(astNode);
		
		if (jwsType == 2)
		{
			astNode = getEndpointInterface(astNode, icu);
			if (astNode != null)
				return getTargetNamespaceValue((TypeDeclaration)astNode);
		}
		else if (jwsType == 1)
		{
			return getTargetNamespaceValue((TypeDeclaration)astNode);
		}
		else if (jwsType == 0)
		{
			return getTargetNamespaceValue((TypeDeclaration)astNode);
		}
		return "";
	}	
	
	private String getTargetNamespaceValue(TypeDeclaration type)
	{
		String symbVal = null;
		MemberValuePair wsdl = ASTUtil.getMemberValuePair(type, "wsdlLocation");
		boolean wsdlPresent = checkIfWsdlLocation(wsdl);
		if (wsdlPresent == false)
		{
			CompilationUnit javaFile = (CompilationUnit)type.getRoot();
			PackageDeclaration packageDecl = javaFile.getPackage();
			StringBuilder builder = new StringBuilder("http://");
			if (packageDecl != null)
			{
				String packageName = packageDecl
						.getName().toString();
				builder.append(packageName.replace('.',
						'/'));
			}
			symbVal = builder.toString();
		}
		return symbVal;
	}
	
	
	/**
	 * A missing member value pair counts as no wsdlLocation.
	 */
	private boolean checkIfWsdlLocation(MemberValuePair wsdl) {
		if (wsdl != null) {
			Expression expr = wsdl.getValue();
			// Array initializers and nested annotations always count as a present wsdlLocation.
			// Any other expression counts unless its text, a string literal's unquoted, is empty.
			if (expr instanceof ArrayInitializer
					|| expr instanceof NormalAnnotation) {
				return true;
			} else {
				String wsdlLoc = expr instanceof StringLiteral
						? ((StringLiteral) expr).getLiteralValue() : expr.toString();
				if (wsdlLoc.equals("")) {
					return false;
				} else {
					return true;
				}
			}
		}
		return false;
	}

	private Vector<InformantAnnotationMetadata> getPreRequistes(
			Vector<InformantAnnotationMetadata> retVect,
			List<Annotation> existingAnnotationList, ICompilationUnit icu,
			ASTNode astNode) {
		for (InformantAnnotationMetadata metadata : retVect)
		{
			boolean found = false;
			if (metadata.getFullyQualifiedAnnoName().equals(
					"weblogic.jws.security.CallbackRolesAllowed")) {
				metadata.setAllowed(false);
				if (astNode instanceof FieldDeclaration) {

					ITypeBinding interfaceBinding = ASTUtil
							.getResolvedTypeBindingOnField(astNode);
					if (interfaceBinding != null) {
						assert astNode instanceof FieldDeclaration;
						found = ASTUtil
								.hasAnnotation((FieldDeclaration) astNode,
										"weblogic.jws.Callback");
					}
				} else if (astNode instanceof MethodDeclaration) {
					ASTNode parent = astNode.getParent();
					if (parent instanceof TypeDeclaration) {
						TypeDeclaration td = (TypeDeclaration) parent;
						if (td.isInterface()) {
							found = ASTUtil
									.hasAnnotation(td,
											"weblogic.jws.CallbackService");
						}
					}
				}

			} else if (metadata.getFullyQualifiedAnnoName().equals(
					"org.apache.beehive.controls.api.events.EventHandler")) {
				metadata.setAllowed(false);
				if (astNode instanceof MethodDeclaration) {
					found = ((isWebService(astNode.getParent())));
				}
			} else if (metadata.getFullyQualifiedAnnoName().equals(
					"org.apache.beehive.controls.api.versioning.VersionRequired")) {
				metadata.setAllowed(false);
				ITypeBinding interfaceBinding = ASTUtil
						.getResolvedTypeBindingOnField(astNode);
				if (interfaceBinding != null) {
					assert astNode instanceof FieldDeclaration;
					found = ASTUtil
							.hasAnnotation((FieldDeclaration) astNode,
									"org.apache.beehive.controls.api.bean.Control");
				}
			} else if (metadata.getFullyQualifiedAnnoName().equals(
					"javax.jws.WebParam")) {
				metadata.setAllowed(false);
				if (astNode instanceof SingleVariableDeclaration) {
					ASTNode parent = astNode.getParent();
					if (parent instanceof MethodDeclaration) {
						if (ASTUtil.hasAnnotation((MethodDeclaration) parent,
								"javax.jws.WebMethod")) {
							found = true;
						}

						ASTNode parentType = parent.getParent();
						if (parentType instanceof TypeDeclaration) {
							TypeDeclaration td = (TypeDeclaration) parentType;
							if (td.isInterface()
									&& ASTUtil.hasAnnotation(td,
											"weblogic.jws.CallbackService")) {
								found = true;
							}
						}
					}
				}
			} else if (metadata.getFullyQualifiedAnnoName().equals(
					"com.bea.control.ExternalCallbackTarget.CallbackSecurity")) {
				metadata.setAllowed(false);
				found = new CallbackSecurityCondition().evaluate(retVect,
						existingAnnotationList, icu, astNode);
			}
			// Allowed is only ever raised here after being lowered above, so each condition
			// decides the final state of its annotation.
			if (found)
				metadata.setAllowed(true);
		}
		return retVect;
	}
	
	protected boolean isWebService( ASTNode astNode )
	{
		if (astNode instanceof TypeDeclaration )
		{
			return ASTUtil.hasAnnotation( (TypeDeclaration)astNode, "javax.jws.WebService");
		}
		
		return false;
	}	
}
