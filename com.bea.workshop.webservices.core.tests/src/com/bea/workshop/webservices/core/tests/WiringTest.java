/*
 * Checks that the plug-in's extensions are wired in: the web service content type, the
 * isWebServiceRunnable property tester, facet install and uninstall, the clean build and the
 * WSRuntime adapter factory. setUp makes one project, without facets, holding a @WebService class
 * and a plain class. The facet test installs the facet on that shared project, while the clean and
 * uninstall tests create projects of their own.
 */
package com.bea.workshop.webservices.core.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bea.workshop.common.informant.registry.AnnotationInformantRegistry;
import com.bea.workshop.webservices.core.runtimes.WSRuntime;
import com.bea.workshop.webservices.core.util.WebServiceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Future;

import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.Expression;
import org.eclipse.core.expressions.ExpressionConverter;
import org.eclipse.core.expressions.ExpressionTagNames;
import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.apt.core.util.AptConfig;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import javax.xml.parsers.DocumentBuilderFactory;

public class WiringTest {

  private static IProject project;
  private static IFile service;
  private static IFile plain;

  @BeforeClass
  public static void setUp() throws Exception {
    project = TestProjects.create("wiring");
    service = TestProjects.write(project, "src/w/Hello.java",
        "package w;\n@javax.jws.WebService\npublic class Hello { public String hi() { return \"\"; } }\n");
    plain = TestProjects.write(project, "src/w/Plain.java", "package w;\npublic class Plain { }\n");
  }

  @Test
  public void webServiceSourcesHaveTheContentType() throws Exception {
    // The content type is chosen from the file's contents: the annotation gives Hello.java the web
    // service type, while Plain.java stays plain Java source.
    assertEquals(WebServiceUtil.WEB_SERVICE_CONTENT_TYPE_ID, service.getContentDescription().getContentType().getId());
    assertEquals(JavaCore.JAVA_SOURCE_CONTENT_TYPE, plain.getContentDescription().getContentType().getId());
  }

  /** The expression a UI plug-in would write in its enablement. */
  private static boolean runnable(Object receiver) throws Exception {
    // Builds a bare test element naming the property, with no args or value, and converts it the
    // way the expression framework reads plugin.xml. The evaluation context's default variable is
    // the receiver, so the tester sees the file itself. Only TRUE counts, so FALSE and NOT_LOADED
    // both give false.
    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    Element test = doc.createElement(ExpressionTagNames.TEST);
    test.setAttribute("property", "com.bea.workshop.webservices.core.isWebServiceRunnable");
    Expression e = ExpressionConverter.getDefault().perform(test);
    return e.evaluate(new EvaluationContext(null, receiver)) == EvaluationResult.TRUE;
  }

  @Test
  public void propertyTesterAnswersThroughItsExtension() throws Exception {
    assertTrue(runnable(service));
    assertFalse(runnable(plain));
  }

  @Test
  public void installingTheFacetConfiguresTheProjectAndABuildKeepsItsSourceFolder() throws Exception {
    TestProjects.installFacets(project, "workshop.webservices");
    // Installing the facet adds the publish cleaner builder and registers exactly one annotation
    // informant for the web service content type. It also enables APT with this plug-in on the
    // factory path and creates build/jws/.src as a derived folder.
    assertTrue(hasCleaner(project));
    assertEquals(1, AnnotationInformantRegistry.getInstance().getInformants(JavaCore.create(project), WebServiceUtil.WEB_SERVICE_CONTENT_TYPE_ID).size());
    String factoryPath = TestProjects.read(project.getFile(".factorypath"));
    assertTrue(factoryPath, factoryPath.contains("kind=\"PLUGIN\" id=\"com.bea.workshop.webservices.core\" enabled=\"true\""));
    assertTrue(AptConfig.isEnabled(JavaCore.create(project)));
    IFolder src = project.getFolder("build/jws/.src");
    assertTrue(src.exists() && src.isDerived());

    // Deleting the folder and then building shows that a build recreates it as well as the
    // install.
    src.delete(true, null);
    TestProjects.build(project);
    assertTrue(src.exists());
  }

  /**
   * Looks up the cleaner builder by id in the build spec; a project with no builders gives false.
   */
  private static boolean hasCleaner(IProject p) throws CoreException {
    for (ICommand c : p.getDescription().getBuildSpec())
      if (c.getBuilderName().equals("com.bea.workshop.webservices.core.WebServicesPublishCleaner"))
        return true;
    return false;
  }

  @Test
  public void projectsAdaptToTheRuntimeThroughTheFactory() throws Exception {
    WSRuntime runtime = project.getAdapter(WSRuntime.class);
    assertNotNull(runtime);
    // The factory's implementation class is checked by its fully qualified name.
    assertEquals("com.bea.workshop.webservices.core.runtimes.WSRuntimeImpl", runtime.getClass().getName());
    // The runtime obtained through the adapter is closed after use, as ServerTest also does.
    runtime.close();
  }

  @Test
  public void cleanBuildRemovesTheGeneratedFilesAndProblems() throws Exception {
    IProject p = TestProjects.create("clean");
    TestProjects.installFacets(p, "workshop.webservices");
    // Files under both generated build/jws roots and under build/weboutput, each holding just the
    // text x.
    for (String f : new String[] { "build/jws/.src/a/A.java", "build/jws/weboutput/WEB-INF/web.xml", "build/jws/classes/A.class",
        "build/weboutput/WEB-INF/web.xml" })
      TestProjects.write(p, f, "x");
    // A marker of the plug-in's problem type on the project itself, which a clean must remove at
    // any depth.
    p.createMarker("com.bea.workshop.webservices.core.problem");
    p.build(IncrementalProjectBuilder.CLEAN_BUILD, null);
    // Clean empties .src but keeps the folder itself, while the other generated folders are
    // deleted whole.
    assertTrue(p.getFolder("build/jws/.src").exists());
    assertEquals(0, p.getFolder("build/jws/.src").members().length);
    for (String f : new String[] { "build/jws/weboutput", "build/jws/classes", "build/weboutput" })
      assertFalse(f, p.getFolder(f).exists());
    assertEquals(0, p.findMarkers("com.bea.workshop.webservices.core.problem", true, IResource.DEPTH_INFINITE).length);
  }

  @Test
  public void uninstallAsksAboutServiceControlCallbacksAndUndoesWhatInstallDid() throws Exception {
    IProject p = TestProjects.create("uninstall");
    TestProjects.installFacets(p, "workshop.webservices");
    IJavaProject jp = JavaCore.create(p);
    // The classpath before any edits, which uninstall must restore exactly.
    IClasspathEntry[] classpath = jp.getRawClasspath();
    // A ServiceControl interface, plus a control interface that extends it and declares an
    // @EventSet callback, gives the project a service control with callbacks; this makes uninstall
    // ask for confirmation.
    TestProjects.write(p, "src/com/bea/control/ServiceControl.java", "package com.bea.control;\npublic interface ServiceControl { }\n");
    TestProjects.write(p, "src/u/Remote.java", """
        package u;
        @org.apache.beehive.controls.api.bean.ControlInterface
        public interface Remote extends com.bea.control.ServiceControl {
            @org.apache.beehive.controls.api.events.EventSet interface Callback { void done(); }
        }
        """);
    // Adds build/jws/classes as a library entry, and below a component mapping for /build/jws, so
    // uninstall has both to remove.
    List<IClasspathEntry> withJws = new ArrayList<IClasspathEntry>(Arrays.asList(classpath));
    withJws.add(JavaCore.newLibraryEntry(p.getFolder("build/jws/classes").getFullPath(), null, null));
    jp.setRawClasspath(withJws.toArray(new IClasspathEntry[0]), null);
    TestProjects.write(p, ".settings/org.eclipse.wst.common.component", """
        <?xml version="1.0" encoding="UTF-8"?>
        <project-modules id="moduleCoreId" project-version="1.5.0"><wb-module deploy-name="uninstall">
        <wb-resource deploy-path="/WEB-INF/classes" source-path="/src"/>
        <wb-resource deploy-path="/WEB-INF/classes" source-path="/build/jws"/>
        </wb-module></project-modules>
        """);
    TestProjects.build(p);
    IFacetedProject fp = ProjectFacetsManager.create(p);
    IProjectFacet facet = ProjectFacetsManager.getProjectFacet("workshop.webservices");
    // Answering No cancels the uninstall, so the facet stays installed and .src is kept.
    Future<String> no = Person.answer("Remove web services facet", "No", false);
    try {
      fp.uninstallProjectFacet(fp.getInstalledVersion(facet), null, null);
      fail("uninstalled against the user's answer");
    }
    catch (CoreException e) {
      // the facet framework wraps what the delegate threw
      assertEquals(IStatus.CANCEL, ((CoreException) e.getStatus().getException()).getStatus().getSeverity());
    }
    assertTrue(no.get(), no.get().contains("service controls with callbacks"));
    assertTrue(fp.hasProjectFacet(facet));
    assertTrue(p.getFolder("build/jws/.src").exists());

    // Answering Yes makes uninstall undo each install step. The cleaner builder is removed, the
    // factory path entry is kept but disabled, the informant is unregistered and build/jws is
    // deleted. The classpath and component file return to their entries from before the build/jws
    // additions.
    Future<String> yes = Person.answer("Remove web services facet", "Yes", false);
    fp.uninstallProjectFacet(fp.getInstalledVersion(facet), null, null);
    // get blocks until the dialog has been answered, so the checks below run after it.
    yes.get();
    assertFalse(hasCleaner(p));
    String factoryPath = TestProjects.read(p.getFile(".factorypath"));
    assertTrue(factoryPath, factoryPath.contains("kind=\"PLUGIN\" id=\"com.bea.workshop.webservices.core\" enabled=\"false\""));
    assertTrue(AnnotationInformantRegistry.getInstance().getInformants(jp, WebServiceUtil.WEB_SERVICE_CONTENT_TYPE_ID).isEmpty());
    assertFalse(p.getFolder("build/jws").exists());
    assertEquals(Arrays.asList(classpath), Arrays.asList(jp.getRawClasspath()));
    String component = TestProjects.read(p.getFile(".settings/org.eclipse.wst.common.component"));
    assertTrue(component, component.contains("source-path=\"/src\"") && !component.contains("/build/jws"));
  }
}
