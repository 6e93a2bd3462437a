/*
 * Static helpers that build the workspace fixtures the tests use. create makes a fresh Java
 * project and copies the bundle's data/annotations sources into its src folder. installFacets adds
 * facets at their default versions, write and read move UTF-8 text in and out of workspace files,
 * and build runs a full build and then waits for background jobs. Any existing project with the
 * same name is deleted first, so reruns start empty. Callers should use build or waitForJobs
 * before asserting on markers or model state.
 */
package com.bea.workshop.webservices.core.tests;

import com.bea.workshop.common.model.AbstractExternalEventAdapter;
import com.bea.workshop.webservices.core.project.JavaProjectConfigurator;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

/** Workspace projects for the tests, with the annotation types the code reads in their sources. */
final class TestProjects {

  private TestProjects() {
  }

  /** A new Java project p with src, bin, the JRE, the annotation sources and WebContent/WEB-INF. */
  static IProject create(String name) throws Exception {
    IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
    if (p.exists())
      p.delete(true, true, null);
    // src and bin become the source and output folders, and the default JRE is the only other
    // classpath entry.
    new JavaProjectConfigurator(p).createProject(null, p.getFolder("src"), p.getFolder("bin"),
        new IClasspathEntry[] { JavaRuntime.getDefaultJREContainerEntry() }, new NullProgressMonitor());
    Path data = data("annotations");
    // The try closes the stream from Files.walk, which holds open directory handles. Each file
    // keeps its path relative to data/annotations, with separators changed to slashes so the
    // workspace path is the same on every platform.
    try (Stream<Path> files = Files.walk(data)) {
      for (Path f : files.filter(Files::isRegularFile).collect(Collectors.toList()))
        write(p, "src/" + data.relativize(f).toString().replace(File.separatorChar, '/'), Files.readString(f));
    }
    ensure(p.getFolder("WebContent/WEB-INF"));
    return p;
  }

  static Path data(String path) throws IOException {
    // Resolves an entry of this test bundle to a real file path; toFileURL may extract the entry
    // to disk when the bundle is packed.
    return new File(FileLocator.toFileURL(Platform.getBundle("com.bea.workshop.webservices.core.tests").getEntry("data/" + path)).getPath()).toPath();
  }

  static void installFacets(IProject p, String... ids) throws CoreException {
    IFacetedProject fp = ProjectFacetsManager.create(p, true, null);
    for (String id : ids)
      fp.installProjectFacet(ProjectFacetsManager.getProjectFacet(id).getDefaultVersion(), null, null);
  }

  /**
   * Creates any missing parent folders first, then replaces an existing file's contents or creates
   * a new file, so writing the same path twice keeps only the second text.
   */
  static IFile write(IProject p, String path, String text) throws CoreException {
    IFile file = p.getFile(path);
    ensure(file.getParent());
    InputStream in = new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    if (file.exists())
      file.setContents(in, true, false, null);
    else
      file.create(in, true, null);
    return file;
  }

  /**
   * Recurses upward until it reaches an existing folder or the project, which is not an IFolder,
   * then creates the missing folders from the top down.
   */
  private static void ensure(IContainer c) throws CoreException {
    if (c instanceof IFolder && !c.exists()) {
      ensure(c.getParent());
      ((IFolder) c).create(true, true, null);
    }
  }

  static String read(IFile file) throws Exception {
    try (InputStream in = file.getContents(true)) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  static void build(IProject p) throws Exception {
    p.build(IncrementalProjectBuilder.FULL_BUILD, null);
    waitForJobs();
  }

  /** Waits for the auto-build and for every queued model update. */
  static void waitForJobs() throws Exception {
    // Waits for the auto-build first and then for the model updates it may have queued; reversing
    // the order could return before the build had queued its updates.
    Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
    Job.getJobManager().join(AbstractExternalEventAdapter.UPDATE_FAMILY, null);
  }

  static List<String> lines(String text) {
    return List.of(text.split("\n"));
  }
}
