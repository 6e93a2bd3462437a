/*
 * Exercises the web services plug-in end to end against a WebLogic server type: APT validation
 * during a build, the pre-export build, publishing to a temporary deploy folder, run-on-server
 * URLs for the test client, the hidden-WSDL warning, and JWS generation from a WSDL. setUp builds
 * one shared project holding four services (plain, HTTPS, abstract and WSDL-hidden) and one server
 * that holds that project. The publish, launch and jar tests reuse both, while the validation,
 * broken-build and WSDL tests create projects of their own. Person.answer is called before the
 * action that raises a dialog, and the tests search its future's text for the expected message.
 */
package com.bea.workshop.webservices.core.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bea.workshop.common.model.IDiagnostic;
import com.bea.workshop.webservices.core.WebServicesCorePlugin;
import com.bea.workshop.webservices.core.gen.IGenInfo;
import com.bea.workshop.webservices.core.gen.JwsFromWsdlBuilder;
import com.bea.workshop.webservices.core.model.WebServiceModelManager;
import com.bea.workshop.webservices.core.publish.PreExportCompiler;
import com.bea.workshop.webservices.core.publish.WebServiceLaunchableAdapter;
import com.bea.workshop.webservices.core.publish.WebServiceModuleArtifactAdapter;
import com.bea.workshop.webservices.core.publish.WebServiceResource;
import com.bea.workshop.webservices.core.runtimes.WSRuntime;
import com.bea.workshop.webservices.core.util.JarFileProxy;
import com.bea.workshop.wls.core.server.internal.WeblogicServer;
import com.bea.workshop.wls.core.server.model.WeblogicWebPublishOperation;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IModuleArtifact;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.IServerWorkingCopy;
import org.eclipse.wst.server.core.ServerCore;
import org.eclipse.wst.server.core.ServerUtil;
import org.eclipse.wst.server.core.util.HttpLaunchable;
import org.junit.BeforeClass;
import org.junit.Test;

/** Validation, build, publish, run on server and WSDL-to-JWS through the stand-in server. */
public class ServerTest {

  /**
   * Created once in setUp and never deleted, so files a test adds to the project, such as
   * Plain.java, stay for the tests that run after it.
   */
  private static IProject project;
  private static IServer server;
  private static File deployDir;

  @BeforeClass
  public static void setUp() throws Exception {
    project = TestProjects.create("server");
    TestProjects.installFacets(project, "workshop.webservices", "wls.webservices");
    TestProjects.write(project, "src/sv/Hello.java", """
        package sv;
        @javax.jws.WebService
        public class Hello {
            @javax.jws.WebMethod public String hi(String n) { return "hi " + n; }
        }
        """);
    TestProjects.write(project, "src/sv/Secure.java", """
        package sv;
        @javax.jws.WebService @weblogic.jws.WLHttpsTransport(serviceUri = "secure")
        public class Secure { public void go() {} }
        """);
    TestProjects.write(project, "src/sv/Base.java", """
        package sv;
        @javax.jws.WebService
        public abstract class Base { public void go() {} }
        """);
    TestProjects.write(project, "src/sv/Hidden.java", """
        package sv;
        @javax.jws.WebService @weblogic.jws.WSDL(exposed = false)
        public class Hidden { public void go() {} }
        """);
    TestProjects.build(project);

    // Publishing writes here, and the publish test looks for the module in a subfolder named after
    // the project.
    deployDir = Files.createTempDirectory("deploy").toFile();
    // The HTTPS port set below is the one the Secure service's launch URL must carry.
    // Split-source-EAR deployment makes publishing write the split source descriptor that the
    // publish test reads.
    IServerWorkingCopy wc = ServerCore.findServerType("com.bea.workshop.wls.server").createServer("wls", null, null, null);
    wc.setHost("localhost");
    WeblogicServer wls = (WeblogicServer) wc.loadAdapter(WeblogicServer.class, null);
    wls.setHttpsPort(9443);
    wls.setDeployDirectory(deployDir.getPath());
    wls.setDeployWebModuleInSplitSrcEAR(true);
    // The project's module is added before save, so every publish of this server includes it.
    wc.modifyModules(new IModule[] { ServerUtil.getModule(project) }, null, null);
    server = wc.save(true, null);
  }

  /**
   * Collects the messages of problem markers, including their subtypes, on the file itself only
   * (depth zero); a marker without a message adds an empty string.
   */
  private static List<String> problems(IFile file) throws CoreException {
    List<String> messages = new ArrayList<String>();
    for (IMarker m : file.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_ZERO))
      messages.add(m.getAttribute(IMarker.MESSAGE, ""));
    return messages;
  }

  @Test
  public void buildValidatesServicesWithTheServerRulesAndRefusesEjbBackedOnes() throws Exception {
    // A separate project keeps these deliberately invalid sources out of the shared one that the
    // publish and launch tests build.
    IProject p = TestProjects.create("apt");
    TestProjects.installFacets(p, "workshop.webservices");
    IFile oneWay = TestProjects.write(p, "src/a/OneWay.java", """
        package a;
        @javax.jws.WebService
        public class OneWay {
            @javax.jws.WebMethod @javax.jws.Oneway public String fire() { return ""; }
        }
        """);
    IFile ejb = TestProjects.write(p, "src/a/Ejb.java", """
        package a;
        @javax.jws.WebService @weblogic.ejbgen.Session
        public class Ejb { public void go() {} }
        """);
    TestProjects.build(p);
    assertTrue(problems(oneWay).toString(), problems(oneWay).contains("The one-way operation fire must return void."));
    // The APT marker is also a Java problem marker: the model lists it once.
    List<IDiagnostic> fire = WebServiceModelManager.getWebServiceModel(oneWay).getWebService().getWebMethod("fire").getDiagnostics();
    assertEquals("[Error: The one-way operation fire must return void.]", fire.toString());
    assertTrue(problems(ejb).toString(), problems(ejb).contains(
        "EJB-backed web services (weblogic.ejbgen Session, Entity or MessageDriven) are not supported."));
    // Ejb has no one-way method, so a one-way message on it would mean problems had been attached
    // to the wrong file.
    assertFalse(problems(ejb).toString(), problems(ejb).toString().contains("one-way"));
  }

  @Test
  public void preExportBuildFillsTheGeneratedWebRootAndFailsOnJavaErrors() throws Exception {
    PreExportCompiler.buildProject(project, null);
    IFile webXml = project.getFile("build/jws/weboutput/WEB-INF/web.xml");
    assertTrue(TestProjects.read(webXml).contains("<url-pattern>/Hello/*</url-pattern>"));
    assertTrue(project.getFile("build/jws/weboutput/WEB-INF/classes/sv/Hello.class").exists());

    IProject broken = TestProjects.create("broken");
    TestProjects.installFacets(broken, "workshop.webservices");
    // "int x = ;" is a syntax error, so the Java build leaves errors that the pre-export build
    // must refuse.
    TestProjects.write(broken, "src/b/Bad.java", "package b;\n@javax.jws.WebService\npublic class Bad { int x = ; }\n");
    TestProjects.build(broken);
    try {
      PreExportCompiler.buildProject(broken, null);
      fail("built a service with Java errors");
    }
    catch (ExecutionException e) {
      assertEquals("Building the web services of project broken before export failed.", e.getMessage());
    }
  }

  @Test
  public void publishingBuildsTheServicesAndDeploysTheirGeneratedWebRoot() throws Exception {
    // The status text is passed as the assert message, so a failed publish shows its cause.
    IStatus status = server.publish(IServer.PUBLISH_FULL, null);
    assertTrue(status.toString(), status.isOK());
    File deployed = new File(deployDir, "server");
    assertTrue(new File(deployed, "WEB-INF/web.xml").exists());
    assertTrue(new File(deployed, "WEB-INF/classes/sv/Hello.class").exists());
    // In split-source mode the descriptor refers to the generated web root in the workspace, so it
    // must contain that folder's file-system path.
    String descriptor = Files.readString(new File(deployed, WeblogicWebPublishOperation.SPLIT_SOURCE_DESCRIPTOR).toPath());
    assertTrue(descriptor, descriptor.contains(project.getFolder("build/jws/weboutput").getLocation().toOSString()));
  }

  private static IModuleArtifact artifact(String unit) {
    return new WebServiceModuleArtifactAdapter().getModuleArtifact(JavaCore.createCompilationUnitFrom(project.getFile("src/sv/" + unit)));
  }

  /**
   * Resolves the unit's launchable on the shared server and returns its URL as text; the cast
   * expects the adapter to answer with an HttpLaunchable.
   */
  private static String launch(String unit) throws Exception {
    return ((HttpLaunchable) new WebServiceLaunchableAdapter().getLaunchable(server, artifact(unit))).getURL().toString();
  }

  @Test
  public void runOnServerOpensTheTestClientOnTheService() throws Exception {
    TestProjects.write(project, "src/sv/Plain.java", "package sv;\npublic class Plain { }\n");
    assertNull(artifact("Plain.java"));
    WebServiceResource hello = (WebServiceResource) artifact("Hello.java");
    assertEquals("Hello", hello.getPath().toString());

    // The test-client URL carries the service's WSDL address, URL-encoded, as wsdlUrl: the project
    // name "server", then the class name Hello, then ?WSDL.
    assertEquals("http://localhost:7001/wls_utc/?wsdlUrl=http%3A%2F%2Flocalhost%3A7001%2Fserver%2FHello%3FWSDL", launch("Hello.java"));
    // @WLHttpsTransport switches both URLs to https on port 9443 from setUp, and its serviceUri
    // "secure" replaces the class name in the WSDL address.
    assertEquals("https://localhost:9443/wls_utc/?wsdlUrl=https%3A%2F%2Flocalhost%3A9443%2Fserver%2Fsecure%3FWSDL", launch("Secure.java"));
    // Set up before the launch so that the informational dialog for the abstract Base is answered
    // OK; the URL then falls back to the bare test client with no wsdlUrl.
    Future<String> info = Person.answer("Web service cannot run", "OK", false);
    assertEquals("http://localhost:7001/wls_utc/", launch("Base.java"));
    assertTrue(info.get(), info.get().contains("it is an abstract class"));
  }

  @Test
  public void hiddenWsdlWarnsUntilThePersonTicksDoNotShowAgain() throws Exception {
    // A fresh in-memory store isolates the do-not-show choice, and finally resets the plug-in's
    // store to null so other tests don't see the choice.
    PreferenceStore store = new PreferenceStore();
    WebServicesCorePlugin.setUIPreferenceStore(store);
    try {
      // true ticks the do-not-show-again box, which the test then expects to find stored as
      // DONTSHOW under the warning's key.
      Future<String> warning = Person.answer("WSDL not exposed", "OK", true);
      launch("Hidden.java");
      assertTrue(warning.get(), warning.get().contains("does not expose its WSDL"));
      assertEquals("DONTSHOW", store.getString(WebServicesCorePlugin.SHOW_HIDDEN_WSDL_WARNING_PREF_KEY));
      // The second launch must not prompt. The answer stays pending, is checked with isDone rather
      // than get so the test doesn't block, and is then cancelled.
      Future<String> again = Person.answer("WSDL not exposed", "OK", false);
      launch("Hidden.java");
      assertFalse("warned again", again.isDone());
      again.cancel(true);
    }
    finally {
      WebServicesCorePlugin.setUIPreferenceStore(null);
    }
  }

  @Test
  public void wsdlGeneratesTheJwsAndAJarOfItsInterface() throws Exception {
    // A local project that shadows the shared field, so the generated files stay out of the
    // server's module.
    IProject project = TestProjects.create("wsdl");
    TestProjects.installFacets(project, "workshop.webservices");
    IFile wsdl = TestProjects.write(project, "WebContent/WSDL/Hello.wsdl", Files.readString(TestProjects.data("wsdl/Hello.wsdl")));
    IPackageFragment pkg = JavaCore.create(project).getPackageFragmentRoot(project.getFolder("src")).createPackageFragment("sv.gen", true, null);
    WSRuntime runtime = project.getAdapter(WSRuntime.class);
    IGenInfo info;
    // The runtime is closed in finally whether analysis succeeds or throws; info is still used
    // after the close.
    try {
      info = runtime.createGenInfo(wsdl);
      runtime.analyzeWsdl(info, null);
    }
    finally {
      runtime.close();
    }
    // The WSDL yields the single port HelloService/HelloPort, which is selected before the build.
    assertEquals("HelloService/HelloPort", info.getItems(true).get(0).getFullName());
    info.setSelected(info.getItems(true).get(0));
    new JwsFromWsdlBuilder(info, pkg, true, false).buildJws(null);

    // The port interface is packed, as both source and class, into a jar named after the WSDL
    // under WEB-INF/lib. The implementation stays as a source file in src, and the buildWSDL work
    // folder is removed after a successful run.
    try (JarFile jar = new JarFile(project.getFile("WebContent/WEB-INF/lib/Hello_wsdl.jar").getLocation().toFile())) {
      assertTrue(jar.getEntry("sv/gen/HelloPortType.java") != null);
      assertTrue(jar.getEntry("sv/gen/HelloPortType.class") != null);
    }
    assertTrue(TestProjects.read(project.getFile("src/sv/gen/HelloPortTypeImpl.java")).contains("public String sayHello(String name)"));
    assertFalse(project.getFolder("build/jws/buildWSDL").exists());

    // "<definitions" is unterminated XML, so reading it fails. The failure message must also
    // appear in JWSGenAnt.log under build/jws/buildWSDL, so that folder remains after a failed
    // run.
    IFile broken = TestProjects.write(project, "WebContent/WSDL/Broken.wsdl", "<definitions");
    IGenInfo brokenInfo = project.getAdapter(WSRuntime.class).createGenInfo(broken);
    try {
      new JwsFromWsdlBuilder(brokenInfo, pkg, true, false).buildJws(null);
      fail("generated from a broken WSDL");
    }
    catch (CoreException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("cannot read WSDL"));
      assertTrue(Files.readString(project.getFile("build/jws/buildWSDL/JWSGenAnt.log").getLocation().toFile().toPath()).contains(e.getMessage()));
    }
  }

  /** A generated jar may hold folder entries: its files are extracted under their folders. */
  @Test
  public void generatedJarIsExtractedWithItsFolders() throws Exception {
    // The jar holds an explicit folder entry sv/ ahead of the file. Only the file may be reported,
    // at gen/sv/Port.java; the folder entry adds nothing to the list.
    File file = File.createTempFile("gen", ".jar");
    try (JarOutputStream out = new JarOutputStream(new FileOutputStream(file))) {
      out.putNextEntry(new JarEntry("sv/"));
      out.putNextEntry(new JarEntry("sv/Port.java"));
      out.write("package sv;\npublic interface Port { }\n".getBytes());
    }
    List<IFile> files = new ArrayList<IFile>();
    new JarFileProxy(file).extractFiles(files, null, project.getFolder("gen"), null);
    assertEquals(List.of(project.getFile("gen/sv/Port.java")), files);
  }
}
