/*
 * Stand-in for the dialog service of the maker's common UI plug-in: JFace message dialogs, opened
 * on the UI thread; the calling thread waits until the user has closed them.
 */
package com.bea.workshop.common.ui.dialogs;

import java.util.function.Supplier;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;

public final class DialogService {

  private static final String ERROR_TITLE = "Error";
  private static final String TOGGLE_MESSAGE = "Do not show this message again";

  private DialogService() {
  }

  private static <T> T open(Supplier<T> dialog) {
    Object[] result = new Object[1];
    Display display = Display.getDefault();
    display.syncExec(() -> result[0] = dialog.get());
    @SuppressWarnings("unchecked")
    T answer = (T) result[0];
    return answer;
  }

  public static void showErrorDialog(String message) {
    open(() -> {
      MessageDialog.openError(null, ERROR_TITLE, message);
      return null;
    });
  }

  /** The throwable's message and stack trace are under the dialog's Details button. */
  public static void showErrorDialog(String message, Throwable t) {
    IStatus status = new Status(IStatus.ERROR, "com.bea.workshop.stubs", t.getLocalizedMessage(), t);
    open(() -> ErrorDialog.openError(null, ERROR_TITLE, message, status));
  }

  public static void showInfoDialog(String title, String message) {
    open(() -> {
      MessageDialog.openInformation(null, title, message);
      return null;
    });
  }

  /** Asks a yes/no question; true for yes. */
  public static boolean showConfirmDialog(String title, String message) {
    return open(() -> MessageDialog.openQuestion(null, title, message));
  }

  /**
   * Shows the message with a "do not show again" toggle that starts as defaultToggle says; the
   * toggle's state is stored under prefKey as SHOW or DONTSHOW, the names that IToggleValue.parse
   * reads.
   */
  public static void showSuppressibleInfoDialog(String title, String message, IPreferenceStore store, String prefKey,
      IToggleValue defaultToggle) {
    boolean dontShow = open(() -> MessageDialogWithToggle.openInformation(null, title, message, TOGGLE_MESSAGE,
        defaultToggle == ShowDontShowToggleValue.DONTSHOW, null, null).getToggleState());
    store.setValue(prefKey, (dontShow ? ShowDontShowToggleValue.DONTSHOW : ShowDontShowToggleValue.SHOW).name());
  }
}
