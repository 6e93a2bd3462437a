/*
 * Drives ProjectConfigurator and JavaProjectConfigurator on one workspace project, deleting it
 * first so every run starts empty. It checks four things: natures added in either order end with
 * the Java nature first, and configure writes the source folder, output folder and extra classpath
 * entries. A monitor that is already cancelled aborts configure before the classpath changes. Null
 * folders make the project root both source and output.
 */
package com.bea.workshop.webservices.core.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bea.workshop.webservices.core.project.JavaProjectConfigurator;
import com.bea.workshop.webservices.core.project.ProjectConfigurator;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.JavaRuntime;
import org.junit.Test;

/** Creates and configures projects as a new-project wizard does. */
public class ProjectConfiguratorTest {

  /**
   * Added before the Java nature, so the order assertion shows the Java nature is moved to the
   * front rather than appended.
   */
  private static final String FACET_NATURE = "org.eclipse.wst.common.project.facet.core.nature";

  @Test
  public void javaNatureGoesFirstAndTheClasspathGetsItsFolders() throws Exception {
    IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject("configured");
    if (p.exists())
      p.delete(true, true, null);
    new ProjectConfigurator(p).createProject(null, new NullProgressMonitor());
    JavaProjectConfigurator configurator = new JavaProjectConfigurator(p);
    configurator.ensureNature(FACET_NATURE, new NullProgressMonitor());
    configurator.ensureNature(JavaCore.NATURE_ID, new NullProgressMonitor());
    assertEquals(List.of(JavaCore.NATURE_ID, FACET_NATURE), List.of(p.getDescription().getNatureIds()));

    IClasspathEntry jre = JavaRuntime.getDefaultJREContainerEntry();
    configurator.configure(p.getFolder("src"), p.getFolder("bin"), new IClasspathEntry[] { jre }, new NullProgressMonitor());
    assertTrue(p.getFolder("src").exists() && p.getFolder("bin").exists());
    IJavaProject jp = JavaCore.create(p);
    assertEquals(List.of(JavaCore.newSourceEntry(p.getFolder("src").getFullPath()), jre), List.of(jp.getRawClasspath()));
    assertEquals(p.getFolder("bin").getFullPath(), jp.getOutputLocation());

    // Cancelled before the call, so configure must throw OperationCanceledException and leave the
    // two entries from the previous call, src and the JRE, in place.
    NullProgressMonitor cancelled = new NullProgressMonitor();
    cancelled.setCanceled(true);
    try {
      configurator.configure(null, null, new IClasspathEntry[0], cancelled);
      fail("configured after a cancel");
    }
    catch (OperationCanceledException e) {
      assertEquals(2, jp.getRawClasspath().length);
    }
    // With null source and output folders and no extra entries, the project root becomes both the
    // only source entry and the output location.
    configurator.configure(null, null, new IClasspathEntry[0], new NullProgressMonitor());
    assertEquals(List.of(JavaCore.newSourceEntry(p.getFullPath())), List.of(jp.getRawClasspath()));
    assertEquals(p.getFullPath(), jp.getOutputLocation());
  }
}
