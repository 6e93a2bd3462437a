/*
 * Checks the two web services upgrade participants on projects opened from hand-written older
 * metadata. Each participant must report that an upgrade is needed, list a single edit action,
 * apply it, and then report nothing left to do. A project created and faceted by the current code
 * needs neither participant. open writes .project, and optionally the facet settings file, into a
 * temporary folder and imports it by description, so the workspace reads the old metadata exactly
 * as written.
 */
package com.bea.workshop.webservices.core.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bea.workshop.common.upgrade.IProjectUpgradeParticipant;
import com.bea.workshop.common.util.wtp.FacetedProjectMetadata;
import com.bea.workshop.webservices.core.internal.WebServicesUpgradeParticipant;
import com.bea.workshop.webservices.core.upgrade.WebservicesCore92UpgradeParticipant;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.junit.Test;

/** Runs the upgrade participants on projects of older versions, as the upgrade framework does. */
public class UpgradeTest {

  /** Opens a project folder written by an older version. */
  private static IProject open(String name, String dotProject, String facets) throws Exception {
    IWorkspace ws = ResourcesPlugin.getWorkspace();
    IProject p = ws.getRoot().getProject(name);
    if (p.exists())
      p.delete(true, true, null);
    // The description loaded from this folder's .project takes the folder as the project location,
    // so create binds the project to the files written here.
    File dir = Files.createTempDirectory(name).toFile();
    Files.writeString(new File(dir, ".project").toPath(), dotProject);
    // A null facets argument leaves the project with no facet metadata at all, as in the
    // old-nature case.
    if (facets != null) {
      new File(dir, ".settings").mkdirs();
      Files.writeString(new File(dir, FacetedProjectMetadata.FILE).toPath(), facets);
    }
    IProjectDescription desc = ws.loadProjectDescription(new Path(dir.getPath()).append(".project"));
    p.create(desc, null);
    p.open(null);
    return p;
  }

  /**
   * Builds a minimal .project holding exactly one builder and one nature, so each test controls
   * the single id the participant must recognise.
   */
  private static String dotProject(String nature, String builder) {
    return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<projectDescription><name>x</name><comment></comment><projects></projects>"
        + "<buildSpec><buildCommand><name>" + builder + "</name><arguments></arguments></buildCommand></buildSpec>"
        + "<natures><nature>" + nature + "</nature></natures></projectDescription>\n";
  }

  @Test
  public void oldNatureAndBuilderAreReplaced() throws Exception {
    IProject p = open("old-nature", dotProject("com.bea.wlw.webservices.core.webServiceProjectNature",
        "com.bea.wlw.webservices.core.WebServicesPublishCleaner"), null);
    IProjectUpgradeParticipant participant = new WebServicesUpgradeParticipant();
    assertTrue(participant.check(p));
    // The only action listed is an edit of .project.
    assertEquals("[EDIT .project]", participant.getActions(p).toString());
    participant.execute(p, null);
    // The old nature is removed with no replacement, while the old builder id is renamed to the
    // workshop one, which is still the only builder.
    assertEquals(0, p.getDescription().getNatureIds().length);
    ICommand[] spec = p.getDescription().getBuildSpec();
    assertEquals("com.bea.workshop.webservices.core.WebServicesPublishCleaner", spec[0].getBuilderName());
    // After execute, check returns false, so running the participant again finds nothing to do.
    assertFalse(participant.check(p));
  }

  @Test
  public void facetVersionsOfOlderReleasesAreUpgradedAndFixedFacetsAdded() throws Exception {
    IProject p = open("old-facets", dotProject("org.eclipse.jdt.core.javanature", "org.eclipse.jdt.core.javabuilder"),
        "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<faceted-project>\n  <installed facet=\"jst.java\" version=\"5.0\"/>\n"
            + "  <installed facet=\"wls.webservices\" version=\"9.2.0\"/>\n"
            + "  <installed facet=\"workshop.webservices\" version=\"10.0\"/>\n</faceted-project>\n");
    IProjectUpgradeParticipant participant = new WebservicesCore92UpgradeParticipant();
    assertTrue(participant.check(p));
    assertEquals("[EDIT " + FacetedProjectMetadata.FILE + "]", participant.getActions(p).toString());
    participant.execute(p, null);
    FacetedProjectMetadata md = new FacetedProjectMetadata(p);
    List<String> installed = new ArrayList<String>();
    for (FacetedProjectMetadata.InstalledFacet f : md.getInstalledFacets())
      installed.add(f.getFacetId() + " " + f.getVersion());
    // Old version strings are mapped to new ones: wls.webservices 9.2.0 becomes 9.2 and
    // workshop.webservices 10.0 becomes 1.0. jst.java 5.0 is left alone, and the entry order is
    // kept.
    assertEquals(List.of("jst.java 5.0", "wls.webservices 9.2", "workshop.webservices 1.0"), installed);
    List<String> fixed = new ArrayList<String>();
    for (FacetedProjectMetadata.FixedFacet f : md.getFixedFacets())
      fixed.add(f.getFacetId());
    // containsAll lets other fixed facets be present besides these two.
    assertTrue(fixed.toString(), fixed.containsAll(List.of("workshop.webservices", "wls.web")));
    assertFalse(participant.check(p));
  }

  @Test
  public void currentProjectsAreLeftAlone() throws Exception {
    IProject p = TestProjects.create("current");
    TestProjects.installFacets(p, "workshop.webservices", "wls.webservices");
    // Neither participant may flag a project created at the current facet versions.
    assertFalse(new WebServicesUpgradeParticipant().check(p));
    assertFalse(new WebservicesCore92UpgradeParticipant().check(p));
  }
}
