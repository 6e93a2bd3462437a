/*
 * Drives the web-service model's edit requests against sources written into one shared test
 * project, then reads the files back to check the exact text each request produced and what the
 * model reports afterwards. Each test writes a source, looks the service up through service(),
 * which builds first, issues a request and hands its status to assertOk, which also waits for
 * background jobs before the file is read. Snippets are compared through flat(), so indentation
 * and line breaks in generated code do not matter, while count() checks that an import appears
 * exactly once. Each test writes into its own package so sources in the shared project do not
 * clash.
 */
package com.bea.workshop.webservices.core.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bea.workshop.controls.core.model.ControlManager;
import com.bea.workshop.controls.core.model.IEventSetMethod;
import com.bea.workshop.webservices.core.model.IWebMethod;
import com.bea.workshop.webservices.core.model.IWebService;
import com.bea.workshop.webservices.core.model.WebServiceModelManager;
import com.bea.workshop.webservices.core.model.template.EventHandlerBean;
import com.bea.workshop.webservices.core.model.template.WebMethodBean;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.junit.BeforeClass;
import org.junit.Test;

public class EditRequestTest {

  /**
   * Created once for the whole class in setUp and reused by every test.
   */
  private static IProject project;

  @BeforeClass
  public static void setUp() throws Exception {
    // Runs once before any test; the two facets are installed before any test writes a source into
    // the project.
    project = TestProjects.create("edits");
    TestProjects.installFacets(project, "workshop.webservices", "wls.webservices");
  }

  private static IWebService service(IFile file) throws Exception {
    // Builds the whole project before every lookup so the model reflects the file that was just
    // written.
    TestProjects.build(project);
    return WebServiceModelManager.getWebServiceModel(file).getWebService();
  }

  private static void assertOk(IStatus status) throws Exception {
    // Uses the status message as the failure text so a refused request shows why; the wait for
    // pending jobs comes after it so that the reads and model queries that follow see the finished
    // edit.
    assertTrue(status.getMessage(), status.isOK());
    TestProjects.waitForJobs();
  }

  /** The text with each run of white space as one space. */
  private static String flat(String text) {
    // For example "a\n    b" and "a b" both become "a b"; a leading or trailing run also becomes
    // one space, so both sides of a comparison have to be flattened the same way.
    return text.replaceAll("\\s+", " ");
  }

  private static void assertContains(String text, String part) {
    // Flattens both the text and the expected part, so a snippet written with \n and four-space
    // indents matches generated code however it is wrapped; the whole file is the failure message.
    assertTrue(text, flat(text).contains(flat(part)));
  }

  private static int count(String text, String part) {
    // Pattern.quote makes the part literal, so the dots in an import are not wildcards, and limit
    // -1 keeps trailing empty pieces so a match at the very end still counts; "xAyA" split by "A"
    // gives x, y and an empty piece, hence 2.
    return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
  }

  @Test
  public void webMethodIsAddedWithItsImportsAndRemovedAgain() throws Exception {
    // The new method is given with fully qualified types; the checks below require simple names in
    // the declaration, one import per needed type, no import for java.lang, and reuse of the
    // WebMethod import already present.
    IFile file = TestProjects.write(project, "src/e/Hello.java", """
        package e;
        import javax.jws.WebMethod;
        import javax.jws.WebService;
        @WebService
        public class Hello {
            @WebMethod public String hi(String n) { return n; }
        }
        """);
    IWebService ws = service(file);
    WebMethodBean bean = new WebMethodBean();
    bean.setMethodName("bye");
    // A generic return type, so both java.util.List and its java.lang.String argument have to be
    // shortened in the output.
    bean.setReturnType("java.util.List<java.lang.String>");
    // Types and names are parallel lists: the first name goes with the first type, giving Date
    // when, int times.
    bean.setParamTypes(List.of("java.util.Date", "int"));
    bean.setParamNames(List.of("when", "times"));
    assertOk(ws.requestAddWebMethod(bean));
    String text = TestProjects.read(file);
    // A stub with a non-void return type gets a body that returns null.
    assertContains(text, "@WebMethod\n    public List<String> bye(Date when, int times) {\n        return null;\n    }");
    assertEquals(1, count(text, "import java.util.List;"));
    assertEquals(1, count(text, "import java.util.Date;"));
    assertEquals(0, count(text, "import java.lang.String;"));
    assertEquals(1, count(text, "import javax.jws.WebMethod;"));
    // After assertOk has waited for jobs, the model already lists the new method without another
    // call to service().
    assertNotNull(ws.getWebMethod("bye"));

    // Removal goes through the method object rather than the service; afterwards the text holds no
    // bye( and the lookup gives null.
    assertOk(ws.getWebMethod("bye").requestRemove());
    assertFalse(TestProjects.read(file).contains("bye("));
    assertNull(ws.getWebMethod("bye"));
  }

  @Test
  public void splitServiceGetsTheMethodInItsEndpointInterfaceToo() throws Exception {
    // An endpoint interface plus an implementation naming it: the model is taken from the
    // implementation, yet the request has to put an abstract declaration with @WebMethod into the
    // interface and a stub into the class.
    IFile sei = TestProjects.write(project, "src/s/HelloPort.java", """
        package s;
        import javax.jws.WebMethod;
        import javax.jws.WebService;
        @WebService
        public interface HelloPort {
            @WebMethod String hi(String n);
        }
        """);
    IFile impl = TestProjects.write(project, "src/s/HelloImpl.java", """
        package s;
        import javax.jws.WebService;
        @WebService(endpointInterface = "s.HelloPort")
        public class HelloImpl implements HelloPort {
            public String hi(String n) { return n; }
        }
        """);
    IWebService ws = service(impl);
    // Guards the premise of the test: the model sees this service as split across the two files.
    assertTrue(ws.isSourceSplit());
    WebMethodBean bean = new WebMethodBean();
    bean.setMethodName("bye");
    bean.setReturnType("java.lang.String");
    bean.setParamTypes(List.of("java.lang.String"));
    bean.setParamNames(List.of("who"));
    assertOk(ws.requestAddWebMethod(bean));
    assertContains(TestProjects.read(sei), "@WebMethod\n    public String bye(String who);");
    assertContains(TestProjects.read(impl), "public String bye(String who) {\n        return null;\n    }");
    // The annotation belongs only in the interface, so the implementation must not gain @WebMethod
    // anywhere.
    assertFalse(TestProjects.read(impl).contains("@WebMethod"));
  }

  @Test
  public void callbackMethodsBringTheirInterfaceAndFieldAndTakeThemAwayWithTheLast() throws Exception {
    // The first callback method brings the nested callback interface, the field that refers to it
    // and three imports; a second method joins the same interface, and removing the last one takes
    // all of that away.
    IFile file = TestProjects.write(project, "src/c/Svc.java", """
        package c;
        import javax.jws.WebMethod;
        import javax.jws.WebService;
        @WebService
        public class Svc {
            @WebMethod public void go() {}
        }
        """);
    IWebService ws = service(file);
    // Asked while the service has no callback yet, so the answer covers the case where the
    // interface still has to be created.
    assertTrue(ws.canAddCallbackMethod());
    assertOk(ws.requestAddCallbackMethod("onDone"));
    String text = TestProjects.read(file);
    // Generated names follow the class: Svc gives the interface CallbackSvc and the field
    // callback.
    assertContains(text, "@Callback private CallbackSvc callback;");
    assertContains(text, "@CallbackService\n    public interface CallbackSvc extends CallbackInterface {");
    assertContains(text, "public void onDone();");
    // Each import must appear exactly once; the assertion message names the import that failed.
    for (String imp : new String[] { "weblogic.jws.Callback", "weblogic.jws.CallbackService", "weblogic.wsee.jws.CallbackInterface" })
      assertEquals(imp, 1, count(text, "import " + imp + ";"));
    assertNotNull(ws.getCallbackReference());

    assertOk(ws.requestAddCallbackMethod("onFail"));
    assertTrue(TestProjects.read(file).contains("public void onFail();"));
    // Both methods now sit in the one callback interface rather than in a second one.
    assertEquals(2, ws.getCallbackReference().getWebMethods().size());

    // Removes the newer method first and the first-added one last, so the final removal is the one
    // expected to delete the interface and the field.
    for (String name : new String[] { "onFail", "onDone" }) {
      IWebMethod m = null;
      // Looks the method up by name in the current list on every pass because the list shrinks
      // after each removal; a name that is not found leaves m null and the next call throws.
      for (IWebMethod candidate : ws.getCallbackReference().getWebMethods())
        if (candidate.getName().equals(name))
          m = candidate;
      assertOk(m.requestRemove());
    }
    text = TestProjects.read(file);
    // Neither the interface nor its field is left after the last method goes, and the model
    // reports no callback reference.
    assertFalse(text, text.contains("CallbackSvc"));
    assertFalse(text, text.contains("onDone"));
    assertNull(ws.getCallbackReference());
  }

  @Test
  public void eventHandlerIsAddedForAControlEventOnce() throws Exception {
    // The control interface with one nested event set is written first so the service's @Control
    // field below can resolve its type.
    TestProjects.write(project, "src/h/Ctl.java", """
        package h;
        import org.apache.beehive.controls.api.bean.ControlInterface;
        import org.apache.beehive.controls.api.events.EventSet;
        @ControlInterface
        public interface Ctl {
            @EventSet interface Callback { void onDone(String result); }
        }
        """);
    IFile file = TestProjects.write(project, "src/h/Svc.java", """
        package h;
        import javax.jws.WebService;
        import org.apache.beehive.controls.api.bean.Control;
        @WebService
        public class Svc {
            @Control private Ctl ctl;
            public void go() {}
        }
        """);
    IWebService ws = service(file);
    // Takes the first event of the first event set the control model holds for h.Ctl; with one set
    // holding one method, that is onDone(String).
    IEventSetMethod event = ControlManager.getControlModel(project).findControlByTypeName("h.Ctl")
        .getEventSets().iterator().next().getEvents().get(0);
    EventHandlerBean bean = new EventHandlerBean();
    bean.setIEventSetMethod(event);
    bean.setFieldName("ctl");
    // The handler name is supplied by the caller, not derived by the request.
    bean.setMethodName("ctl_onDone");
    assertTrue(ws.canCreateEventHandler());
    assertOk(ws.requestCreateEventHandler(bean));
    String text = TestProjects.read(file);
    // The generated handler copies the event's parameter list, here (String result), and names the
    // event set through the control's nested type Ctl.Callback.
    assertContains(text, "@EventHandler(field = \"ctl\", eventSet = Ctl.Callback.class, eventName = \"onDone\")\n"
        + "    public void ctl_onDone(String result) {");
    // The model finds the handler by the event and the field name together.
    assertNotNull(ws.getEventHandler(event, "ctl"));

    // A second identical request is refused with an ERROR status and leaves the file exactly as it
    // was after the first, so no duplicate handler is written.
    IStatus again = ws.requestCreateEventHandler(bean);
    assertEquals(IStatus.ERROR, again.getSeverity());
    assertEquals(text, TestProjects.read(file));
  }

  @Test
  public void attributeRequestsWriteTheAnnotations() throws Exception {
    // Starts from @WebService carrying only a name, then sets name, serviceName, buffering and a
    // conversation phase, each as its own request.
    IFile file = TestProjects.write(project, "src/a/Svc.java", """
        package a;
        import javax.jws.WebMethod;
        import javax.jws.WebService;
        @WebService(name = "OldPort")
        public class Svc {
            @WebMethod public String hi(String n) { return n; }
        }
        """);
    IWebService ws = service(file);
    assertOk(ws.requestSetName("NewPort"));
    assertOk(ws.requestSetServiceName("NewService"));
    assertOk(ws.requestSetBuffered(true));
    assertOk(ws.getWebMethod("hi").requestSetConversationPhase(IWebMethod.Phase.Finish));
    String text = TestProjects.read(file);
    // Both members end up in the one @WebService annotation, name first; the old name value is
    // replaced in place rather than repeated.
    assertContains(text, "@WebService(name = \"NewPort\", serviceName = \"NewService\")");
    assertContains(text, "@MessageBuffer");
    assertContains(text, "@Conversation(Conversation.Phase.FINISH)");
    // The requests above also leave the class implementing Serializable.
    assertContains(text, "implements Serializable");
    // The model's getters agree with the rewritten text without another build.
    assertEquals("NewPort", ws.getName());
    assertEquals("NewService", ws.getServiceName());
    assertTrue(ws.isBuffered());
    assertEquals(IWebMethod.Phase.Finish, ws.getWebMethod("hi").getConversationPhase());
    // Removing one member keeps the others; removing an absent annotation adds none.
    assertOk(ws.requestSetServiceName(null));
    assertOk(ws.getWebMethod("hi").requestSetConversationPhase(IWebMethod.Phase.None));
    // Called a second time on purpose: this call finds no @Conversation and must still report OK.
    assertOk(ws.getWebMethod("hi").requestSetConversationPhase(IWebMethod.Phase.None));
    text = TestProjects.read(file);
    assertContains(text, "@WebService(name = \"NewPort\")");
    assertFalse(text, text.contains("@Conversation("));
  }

  @Test
  public void requestOnASourceWithSyntaxErrorsIsRefused() throws Exception {
    // The missing semicolon after return n leaves the source with a syntax error.
    IFile file = TestProjects.write(project, "src/x/Broken.java", """
        package x;
        import javax.jws.WebService;
        @WebService
        public class Broken {
            public String hi(String n) { return n }
        }
        """);
    IWebService ws = service(file);
    String before = TestProjects.read(file);
    // The model refuses up front: canAddWebMethod is false, the name-only request returns ERROR,
    // and the file is left byte for byte unchanged.
    assertFalse(ws.canAddWebMethod());
    assertEquals(IStatus.ERROR, ws.requestAddWebMethod("bye").getSeverity());
    assertEquals(before, TestProjects.read(file));
  }
}
