/*
 * Exercises the annotation informants of the web-service content type on AST nodes parsed with
 * bindings from sources in a shared test project. offered() gathers what every registered
 * informant proposes for one node and location, in registry order, and find() picks one proposal
 * by fully qualified annotation name, failing with the whole list when it is absent. The tests
 * check which annotations are allowed at each place, the symbolic defaults derived from the
 * surrounding code, how an implementation takes its values from its endpoint interface, and how
 * transport port names are derived.
 */
package com.bea.workshop.webservices.core.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bea.workshop.common.informant.informants.BaseInformant;
import com.bea.workshop.common.informant.metadata.InformantAnnotationMetadata;
import com.bea.workshop.common.informant.registry.AnnotationInformantRegistry;
import com.bea.workshop.common.informant.util.ASTUtil;
import com.bea.workshop.webservices.core.informants.JWSInformant;
import com.bea.workshop.webservices.core.informants.JWSValueAddedInformant;
import com.bea.workshop.webservices.core.util.WebServiceUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.junit.BeforeClass;
import org.junit.Test;

/** Calls the informants as an annotation editor does, on nodes of parsed web-service sources. */
public class InformantTest {

  private static IProject project;
  /**
   * Resolved once in setUp from the web-service content type ID and passed to every informant
   * call.
   */
  private static IContentType contentType;

  @BeforeClass
  public static void setUp() throws Exception {
    project = TestProjects.create("informants");
    TestProjects.installFacets(project, "workshop.webservices", "wls.webservices");
    contentType = Platform.getContentTypeManager().getContentType(WebServiceUtil.WEB_SERVICE_CONTENT_TYPE_ID);
  }

  private static TypeDeclaration parse(IFile file) {
    // Resolves bindings while parsing; only the first top-level type is returned, so each test
    // source declares its service type first.
    ASTParser parser = ASTParser.newParser(AST.getJLSLatest());
    parser.setSource(JavaCore.createCompilationUnitFrom(file));
    parser.setResolveBindings(true);
    // The cast requires that first type to be a class or interface declaration.
    return (TypeDeclaration) ((CompilationUnit) parser.createAST(null)).types().get(0);
  }

  private static List<BaseInformant> informants() {
    // The informants registered for the project and content type; the first test relies on the
    // order they come back in.
    return AnnotationInformantRegistry.getInstance().getInformants(JavaCore.create(project),
        WebServiceUtil.WEB_SERVICE_CONTENT_TYPE_ID);
  }

  /** What the mapped informants offer at the node, merged as the editor merges them. */
  private static List<InformantAnnotationMetadata> offered(ASTNode node, String location) {
    // The AST root carries a Java element because parse() built the tree from an ICompilationUnit
    // source.
    ICompilationUnit icu = (ICompilationUnit) ((CompilationUnit) node.getRoot()).getJavaElement();
    List<InformantAnnotationMetadata> all = new ArrayList<InformantAnnotationMetadata>();
    // Type and method declarations keep their annotations differently from parameters, so the
    // existing list is taken by node kind; any other kind of node would fail the cast.
    for (BaseInformant informant : informants())
      all.addAll(informant.getAnnotations(node, location, contentType,
          node instanceof BodyDeclaration ? ASTUtil.getAnnotationList((BodyDeclaration) node)
              : ASTUtil.getAnnotationList((SingleVariableDeclaration) node), icu));
    return all;
  }

  private static InformantAnnotationMetadata find(List<InformantAnnotationMetadata> list, String name) {
    // Linear search; when two informants offer the same annotation, the earlier one in registry
    // order is returned.
    for (InformantAnnotationMetadata m : list)
      if (m.getFullyQualifiedAnnoName().equals(name))
        return m;
    // Fails the test with the full list in the message rather than returning null.
    throw new AssertionError(name + " not in " + list);
  }

  @Test
  public void informantsOfferTheAnnotationsOfEachPlaceWithTheirSymbolicDefaults() throws Exception {
    // The registry has to return exactly this order: the JWS informant first, then the value-added
    // one.
    assertEquals(JWSInformant.class, informants().get(0).getClass());
    assertEquals(JWSValueAddedInformant.class, informants().get(1).getClass());
    TypeDeclaration type = parse(TestProjects.write(project, "src/i/Hello.java", """
        package i;
        import javax.jws.*;
        @WebService
        public class Hello {
            @WebMethod public String hi(String a) { return a; }
            public String plain(String b) { return b; }
        }
        """));
    InformantAnnotationMetadata ws = find(offered(type, "TYPE"), "javax.jws.WebService");
    // The class already carries @WebService, and the offer for it reports isAllowed as false.
    assertFalse(ws.isAllowed());
    assertEquals("Hello", ws.getAttribute("name").getSymbolicDefault());
    assertEquals("HelloService", ws.getAttribute("serviceName").getSymbolicDefault());
    assertEquals("http://i", ws.getAttribute("targetNamespace").getSymbolicDefault());
    assertTrue(find(offered(type, "TYPE"), "weblogic.jws.WLHttpTransport").isAllowed());

    MethodDeclaration hi = type.getMethods()[0];
    MethodDeclaration plain = type.getMethods()[1];
    // The method name becomes the operationName default for a method that has no @WebMethod yet.
    assertEquals("plain", find(offered(plain, "METHOD"), "javax.jws.WebMethod").getAttribute("operationName").getSymbolicDefault());
    // Parameter a of hi, which has @WebMethod, may take @WebParam with default name a; the
    // parameter of plain, which lacks it, may not.
    InformantAnnotationMetadata param = find(offered((ASTNode) hi.parameters().get(0), "PARAMETER"), "javax.jws.WebParam");
    assertTrue(param.isAllowed());
    assertEquals("a", param.getAttribute("name").getSymbolicDefault());
    assertFalse(find(offered((ASTNode) plain.parameters().get(0), "PARAMETER"), "javax.jws.WebParam").isAllowed());
  }

  @Test
  public void implementationTakesItsEndpointInterfaceAnnotations() throws Exception {
    // The interface sets name S and serviceName SService; the implementation refers to it only
    // through endpointInterface.
    TestProjects.write(project, "src/m/HelloSEI.java", """
        package m;
        @javax.jws.WebService(name = "S", serviceName = "SService")
        public interface HelloSEI { @javax.jws.WebMethod String hi(); }
        """);
    IFile impl = TestProjects.write(project, "src/m/HelloImpl.java", """
        package m;
        @javax.jws.WebService(endpointInterface = "m.HelloSEI")
        public class HelloImpl implements HelloSEI { public String hi() { return ""; } }
        """);
    // Builds so the endpointInterface string can be resolved to the interface type before the
    // merge.
    TestProjects.build(project);
    TypeDeclaration type = parse(impl);
    ICompilationUnit icu = JavaCore.createCompilationUnitFrom(impl);
    // Asks the JWS informant directly, with an empty list of existing annotations, for the merged
    // view across both files.
    List<InformantAnnotationMetadata> merged = new JWSInformant().getMultiFileMergeTarget(icu, type, "TYPE", List.of(), contentType);
    InformantAnnotationMetadata ws = find(merged, "javax.jws.WebService");
    // The merged @WebService records the interface it was merged from.
    assertEquals("m.HelloSEI", ws.getSuperName());
    assertEquals("S", ws.getAttribute("name").getSymbolicDefault());
    // name, taken from the interface, is disabled for the implementation, while serviceName,
    // though also set there, stays enabled.
    assertFalse(ws.getAttribute("name").isEnabled());
    assertTrue(ws.getAttribute("serviceName").isEnabled());
    // The same merge at the method hi still offers @WebMethod.
    List<InformantAnnotationMetadata> onMethod = new JWSInformant().getMultiFileMergeTarget(icu, type.getMethods()[0], "METHOD", List.of(), contentType);
    assertNotNull(find(onMethod, "javax.jws.WebMethod"));
  }

  @Test
  public void portNameDefaultNamesTheTransportOnlyWhenThereAreSeveral() throws Exception {
    // One carries one transport and no name; Two sets name X and carries two transports.
    TypeDeclaration one = parse(TestProjects.write(project, "src/t/One.java", """
        package t;
        @javax.jws.WebService @weblogic.jws.WLHttpTransport
        public class One { }
        """));
    TypeDeclaration two = parse(TestProjects.write(project, "src/t/Two.java", """
        package t;
        @javax.jws.WebService(name = "X") @weblogic.jws.WLHttpTransport @weblogic.jws.WLJmsTransport
        public class Two { }
        """));
    JWSValueAddedInformant informant = new JWSValueAddedInformant();
    // The units come from the AST roots, which parse() built from the files' compilation units.
    ICompilationUnit icu1 = (ICompilationUnit) ((CompilationUnit) one.getRoot()).getJavaElement();
    ICompilationUnit icu2 = (ICompilationUnit) ((CompilationUnit) two.getRoot()).getJavaElement();
    // With a single transport the default is the class name plus SoapPort, so One gives
    // OneSoapPort.
    assertEquals("OneSoapPort", informant.getSymbolicValue("weblogic.jws.WLHttpTransport", "", "portName", icu1, one));
    // With several transports the name member X takes the class name's place and the transport
    // kind is appended, giving XSoapPorthttp and XSoapPortjms.
    assertEquals("XSoapPorthttp", informant.getSymbolicValue("weblogic.jws.WLHttpTransport", "", "portName", icu2, two));
    assertEquals("XSoapPortjms", informant.getSymbolicValue("weblogic.jws.WLJmsTransport", "", "portName", icu2, two));
  }
}
