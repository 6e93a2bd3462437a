/*
 * Checks FileChangeDetector on two temporary files: a fresh detector reports a change, an
 * unchanged repeat does not, rewriting only the bracketed date in the header comment is ignored, a
 * code edit counts, and a list that drops B counts as a change.
 */
package com.bea.workshop.webservices.core.tests;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bea.workshop.webservices.core.util.FileChangeDetector;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

public class FileChangeDetectorTest {

  @Test
  public void onlyChangesBesideTheGeneratedDateLineAndRemovedFilesCount() throws Exception {
    File dir = Files.createTempDirectory("detector").toFile();
    File a = new File(dir, "A.java");
    File b = new File(dir, "B.java");
    Files.writeString(a.toPath(), "/*\n * Date: [1 Jan]\n */\nclass A {}\n");
    Files.writeString(b.toPath(), "class B {}\n");
    FileChangeDetector detector = new FileChangeDetector();
    assertTrue(detector.anyFileHasChanged(List.of(a, b)));
    assertFalse(detector.anyFileHasChanged(List.of(a, b)));
    Files.writeString(a.toPath(), "/*\n * Date: [2 Jan]\n */\nclass A {}\n");
    assertFalse(detector.anyFileHasChanged(List.of(a, b)));
    Files.writeString(a.toPath(), "/*\n * Date: [2 Jan]\n */\nclass A { int x; }\n");
    assertTrue(detector.anyFileHasChanged(List.of(a, b)));
    // Neither file changed since the previous call, so the change reported here comes from B no
    // longer being in the list.
    assertTrue(detector.anyFileHasChanged(List.of(a)));
  }
}
