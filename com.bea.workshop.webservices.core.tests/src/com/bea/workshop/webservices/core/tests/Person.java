/*
 * Lets a test answer a dialog that the code under test opens: a background thread polls every 100
 * ms for up to a minute, each time searching on the UI thread for a visible shell with the wanted
 * title. find walks that shell's widget tree, collecting label texts, ticking check boxes when
 * asked and locating the button by its label with mnemonic ampersands removed. The button is
 * pressed by sending it a selection event, and the collected texts come back through the future.
 */
package com.bea.workshop.webservices.core.tests;

import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/** Answers a dialog the code opens, from a thread of its own, as a person at the screen would. */
final class Person {

  private Person() {
  }

  /**
   * Waits for a dialog titled title; ticks its check box when tick, presses the button labelled
   * button, and gives the texts of the dialog's labels. Cancelling the future sends the person away.
   */
  static Future<String> answer(String title, String button, boolean tick) {
    FutureTask<String> task = new FutureTask<String>(() -> {
      Display display = PlatformUI.getWorkbench().getDisplay();
      String[] seen = new String[1];
      // Loops until a button was pressed; the deadline check comes first, so a dialog that never
      // shows makes the future fail with IllegalStateException after a minute.
      for (long end = System.currentTimeMillis() + 60000; seen[0] == null; sleep()) {
        if (System.currentTimeMillis() > end)
          throw new IllegalStateException("no dialog \"" + title + "\" opened");
        // Widgets may only be touched on the UI thread, so each search runs inside syncExec; seen
        // is an array so the lambda can write the result back.
        display.syncExec(() -> {
          for (Shell shell : display.getShells())
            if (shell.isVisible() && title.equals(shell.getText())) {
              StringBuilder texts = new StringBuilder();
              Button pressed = find(shell, button, tick, texts);
              // A shell with the right title but without the button is left alone and searched
              // again on the next pass.
              if (pressed != null) {
                seen[0] = texts.toString();
                pressed.notifyListeners(SWT.Selection, new Event());
              }
            }
        });
      }
      return seen[0];
    });
    new Thread(task, "person").start();
    return task;
  }

  private static Button find(Composite parent, String label, boolean tick, StringBuilder texts) {
    Button found = null;
    for (Control c : parent.getChildren()) {
      if (c instanceof Label)
        texts.append(((Label) c).getText()).append('\n');
      else if (c instanceof Button && (c.getStyle() & SWT.CHECK) != 0 && tick) {
        ((Button) c).setSelection(true);
        c.notifyListeners(SWT.Selection, new Event());
      }
      else if (c instanceof Button && label.equals(((Button) c).getText().replace("&", "")))
        found = (Button) c;
      else if (c instanceof Composite) {
        Button inner = find((Composite) c, label, tick, texts);
        // A match found deeper does not clear one found earlier; when several buttons match, the
        // last one visited wins.
        found = inner != null ? inner : found;
      }
    }
    return found;
  }

  private static void sleep() throws InterruptedException {
    Thread.sleep(100);
  }
}
