/*
 * Checks the web-service model read from sources in a shared project: what it reports about a
 * service and its members, how it follows an edit, diagnostics for an unimplemented method and for
 * a syntax error, exceptions read from a compiled endpoint interface in a jar, equality of method
 * descriptors, and which attribute changes are recorded as usage. model() builds the project
 * before every lookup so the model describes the compiled state, and method() turns a missing web
 * method into a failure that names it. The control interface written in setUp is shared by the
 * services that declare a control field.
 */
package com.bea.workshop.webservices.core.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bea.workshop.common.model.IDiagnostic;
import com.bea.workshop.common.model.JavaDiagnostic;
import com.bea.workshop.common.model.ModelUsageTracker;
import com.bea.workshop.webservices.core.model.ICallbackReference;
import com.bea.workshop.webservices.core.model.IEventHandler;
import com.bea.workshop.webservices.core.model.IWebMethod;
import com.bea.workshop.webservices.core.model.IWebService;
import com.bea.workshop.webservices.core.model.IWebServiceModel;
import com.bea.workshop.webservices.core.model.WebServiceModelManager;
import com.bea.workshop.webservices.core.model.reader.ASTMethod;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.junit.BeforeClass;
import org.junit.Test;

public class ModelTest {

  private static IProject project;

  @BeforeClass
  public static void setUp() throws Exception {
    project = TestProjects.create("model");
    TestProjects.installFacets(project, "workshop.webservices", "wls.webservices");
    // Written once for the class because the first test's service refers to p.MyCtl through a
    // control field and an event handler.
    TestProjects.write(project, "src/p/MyCtl.java", """
        package p;
        import org.apache.beehive.controls.api.bean.ControlInterface;
        import org.apache.beehive.controls.api.events.EventSet;
        @ControlInterface
        public interface MyCtl {
            @EventSet interface Cb { void onX(String s); }
        }
        """);
  }

  private static IWebServiceModel model(IFile file) throws Exception {
    // Builds before the lookup so the model reflects the file just written; a file that yields no
    // model fails here rather than later.
    TestProjects.build(project);
    IWebServiceModel model = WebServiceModelManager.getWebServiceModel(file);
    assertNotNull(model);
    return model;
  }

  private static IWebMethod method(IWebService ws, String name) {
    IWebMethod m = ws.getWebMethod(name);
    // The method name is the assertion message, so a failure names the missing method.
    assertNotNull(name, m);
    return m;
  }

  @Test
  public void modelDescribesTheServiceItsMembersAndFollowsChanges() throws Exception {
    IFile file = TestProjects.write(project, "src/p/Svc.java", """
        package p;
        import javax.jws.*;
        import weblogic.jws.*;
        import org.apache.beehive.controls.api.bean.Control;
        import org.apache.beehive.controls.api.events.EventHandler;
        @WebService(name = "SvcPort", serviceName = "SvcService")
        public class Svc {
            @Callback private CallbackSvc callback;
            @CallbackService public interface CallbackSvc extends weblogic.wsee.jws.CallbackInterface { @WebMethod void onDone(String s); }
            @Control private MyCtl ctl;
            @EventHandler(field = "ctl", eventSet = MyCtl.Cb.class, eventName = "onX") public void ctl_onX(String s) {}
            @WebMethod @Conversation(Conversation.Phase.START) @MessageBuffer public String hello(String s, int n) { return s; }
            @WebMethod @Oneway public void ping() {}
        }
        """);
    IWebServiceModel model = model(file);
    // The manager returns the same model object for the same file rather than a new one per call.
    assertSame(model, WebServiceModelManager.getWebServiceModel(file));
    IWebService ws = model.getWebService();
    assertEquals("SvcPort", ws.getName());
    assertEquals("SvcService", ws.getServiceName());
    assertTrue(ws.isServiceImplementation());
    assertFalse(ws.isSourceSplit());
    // Only hello and ping count as service methods; the callback method onDone and the handler
    // ctl_onX are reported through their own getters.
    assertEquals(2, ws.getMethods().size());
    IWebMethod hello = method(ws, "hello");
    assertEquals(IWebMethod.Phase.Start, hello.getConversationPhase());
    // @MessageBuffer on the method shows up as isBuffered.
    assertTrue(hello.isBuffered());
    // Return types come back fully qualified although the source wrote String.
    assertEquals("java.lang.String", hello.getReturnType());
    IWebMethod ping = method(ws, "ping");
    assertTrue(ping.isOneWay());
    // A method without @Conversation reports a null phase, not a default one.
    assertNull(ping.getConversationPhase());

    ICallbackReference cb = ws.getCallbackReference();
    assertEquals("callback", cb.getFieldName());
    assertEquals("onDone", cb.getWebMethods().get(0).getName());
    // The callback reference is the @Callback field, its methods come from the nested interface,
    // and the nested type's name joins package, outer class and nested name with the given
    // separator.
    assertEquals("p.Svc.CallbackSvc", model.getCallbackArtifact().getFullyQualifiedName('.'));

    assertEquals("ctl", ws.getControlReferences().get(0).getFieldName());
    // The control reference gives the field name and the control's interface type fully qualified.
    assertEquals("p.MyCtl", ws.getControlReferences().get(0).getControl().getInterfaceType());
    IEventHandler handler = ws.getEventHandlers().get(0);
    assertEquals("ctl_onX", handler.getName());
    assertEquals("onX", handler.getEventName());

    // Rewrites the file without calling model() again; once jobs finish, the ws object already
    // obtained lists three methods, so the model is updated in place.
    TestProjects.write(project, "src/p/Svc.java", TestProjects.read(file).replace("public void ping() {}",
        "public void ping() {}\n  @WebMethod public int count() { return 0; }"));
    TestProjects.waitForJobs();
    assertEquals(3, ws.getMethods().size());
    assertNotNull(ws.getWebMethod("count"));
  }

  @Test
  public void missingImplementationAndSyntaxErrorsAreDiagnosed() throws Exception {
    // The interface declares a and b, but the implementation defines only a and does not implement
    // the interface.
    TestProjects.write(project, "src/d/HelloSEI.java", """
        package d;
        @javax.jws.WebService
        public interface HelloSEI { String a(); String b(); }
        """);
    IFile impl = TestProjects.write(project, "src/d/Hello.java", """
        package d;
        @javax.jws.WebService(endpointInterface = "d.HelloSEI")
        public class Hello { public String a() { return ""; } }
        """);
    IWebService ws = model(impl).getWebService();
    assertTrue(ws.isSourceSplit());
    IWebMethod b = method(ws, "b");
    // b is listed from the interface yet reported as unimplemented, with an error diagnostic whose
    // message names it.
    assertFalse(b.isImplemented());
    assertEquals(IDiagnostic.Level.Error, b.getDiagnostics().get(0).getLevel());
    assertTrue(b.getDiagnostics().get(0).getMessage().contains("\"b\" is declared by the service endpoint interface"));
    // Only the call with true finds the method's error; with false it is not reported.
    assertTrue(ws.hasDiagnosticAtLevel(IDiagnostic.Level.Error, true));
    assertFalse(ws.hasDiagnosticAtLevel(IDiagnostic.Level.Error, false));

    IFile broken = TestProjects.write(project, "src/d/Broken.java", """
        package d;
        @javax.jws.WebService
        public class Broken {
            public String a() { return "" }
        }
        """);
    IWebService bws = model(broken).getWebService();
    boolean syntax = false;
    // Scans every diagnostic of every method, so the check holds whichever method the syntax error
    // is attached to; the |= keeps the flag once set.
    for (IWebMethod m : bws.getMethods())
      for (IDiagnostic diag : m.getDiagnostics())
        syntax |= diag instanceof JavaDiagnostic && ((JavaDiagnostic) diag).isSyntaxError();
    assertTrue(syntax);
  }

  @Test
  public void methodsOfABinaryEndpointInterfaceKeepTheirExceptions() throws Exception {
    IProject lib = TestProjects.create("model-lib");
    // A second project compiles the interface so that only its class file is packed into the jar,
    // and the model has to read the throws clause from bytecode.
    TestProjects.write(lib, "src/b/Port.java", """
        package b;
        @javax.jws.WebService
        public interface Port { String hi(String n) throws java.io.IOException; }
        """);
    TestProjects.build(lib);
    IFile jar = project.getFile("port.jar");
    try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar.getLocation().toFile()));
        InputStream in = lib.getFile("bin/b/Port.class").getContents()) {
      out.putNextEntry(new JarEntry("b/Port.class"));
      out.write(in.readAllBytes());
    }
    // The jar was written through java.io at the file's disk location, so a refresh is needed
    // before the workspace sees it.
    jar.refreshLocal(IResource.DEPTH_ZERO, null);
    IJavaProject javaProject = JavaCore.create(project);
    // Copies the raw classpath into a mutable list, appends the jar as a library without source
    // attachment, and sets the whole classpath back on the project.
    List<IClasspathEntry> classpath = new ArrayList<IClasspathEntry>(List.of(javaProject.getRawClasspath()));
    classpath.add(JavaCore.newLibraryEntry(jar.getFullPath(), null, null));
    javaProject.setRawClasspath(classpath.toArray(new IClasspathEntry[0]), null);
    IFile impl = TestProjects.write(project, "src/b/PortImpl.java", """
        package b;
        @javax.jws.WebService(endpointInterface = "b.Port")
        public class PortImpl implements Port { public String hi(String n) { return n; } }
        """);
    // The exception type comes back fully qualified.
    assertEquals(List.of("java.io.IOException"), method(model(impl).getWebService(), "hi").getExceptionTypes());
  }

  /** Method descriptors are map keys: equal both ways, or not at all. */
  @Test
  public void methodDescriptorsAreEqualBothWaysOrNotAtAll() {
    // One descriptor is built from a name and a null parameter list, the other from return type,
    // name and one parameter type; they must be unequal in both directions.
    ASTMethod any = new ASTMethod(null, "hi", (List<String>) null);
    ASTMethod exact = new ASTMethod(null, "java.lang.String", "hi", "java.lang.String");
    assertFalse(any.equals(exact) || exact.equals(any));
    // Two descriptors built alike with null lists are still equal, so equals has to cope with the
    // null list.
    assertEquals(any, new ASTMethod(null, "hi", (List<String>) null));
  }

  @Test
  public void attributeChangesAreCountedAsUseExceptTheIgnoredOnes() throws Exception {
    IFile file = TestProjects.write(project, "src/u/Used.java", """
        package u;
        @javax.jws.WebService(name = "A")
        public class Used { public void go() {} }
        """);
    model(file);
    String bundle = "com.bea.workshop.webservices.core";
    // Counts the bundle's recorded usage before the edit and later looks only at entries added
    // after it, so usage recorded by earlier tests does not matter.
    int before = ModelUsageTracker.getRecordedUsage(bundle).size();
    // One edit both changes name from A to B and adds @Conversational, so both properties are
    // judged under the same change.
    TestProjects.write(project, "src/u/Used.java", TestProjects.read(file).replace("\"A\"", "\"B\"")
        .replace("public class", "@weblogic.jws.Conversational public class"));
    TestProjects.waitForJobs();
    List<String> used = ModelUsageTracker.getRecordedUsage(bundle).subList(before, ModelUsageTracker.getRecordedUsage(bundle).size());
    // The name change is recorded as usage while the added Conversational marker is not.
    assertTrue(used.toString(), used.contains(IWebService.PROP_Name));
    assertFalse(used.toString(), used.contains(IWebService.PROP_Conversational));
  }
}
