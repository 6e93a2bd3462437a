/*
 * Stand-in for the dialog service of the maker's common UI plug-in. It shows no window: each
 * dialog it is asked for is logged and kept in a list that callers can read, and a confirmation is
 * answered with the answer last set (yes until then).
 */
package com.bea.workshop.common.ui.dialogs;

import com.bea.workshop.common.util.logging.LoggingService;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;

public final class DialogService {

  private static final List<String> _shown = new ArrayList<String>();
  private static boolean _confirmAnswer = true;

  private DialogService() {
  }

  private static synchronized void show(String kind, String title, String message) {
    String text = kind + ": " + (title != null ? title + ": " : "") + message;
    _shown.add(text);
    LoggingService.logInfo(null, text);
  }

  /** The dialogs asked for so far, as "kind: title: message". */
  public static synchronized List<String> getShownDialogs() {
    return new ArrayList<String>(_shown);
  }

  public static synchronized void clearShownDialogs() {
    _shown.clear();
  }

  public static synchronized void setConfirmAnswer(boolean answer) {
    _confirmAnswer = answer;
  }

  public static void showErrorDialog(String message) {
    show("error", null, message);
  }

  public static void showErrorDialog(String message, Throwable t) {
    show("error", null, message + (t != null ? " (" + t.getLocalizedMessage() + ")" : ""));
  }

  public static void showInfoDialog(String title, String message) {
    show("info", title, message);
  }

  public static boolean showConfirmDialog(String title, String message) {
    show("confirm", title, message);
    synchronized (DialogService.class) {
      return _confirmAnswer;
    }
  }

  /** The toggle is left as stored: no user turned it. */
  public static void showSuppressibleInfoDialog(String title, String message, IPreferenceStore store, String prefKey,
      IToggleValue defaultToggle) {
    show("info", title, message);
  }
}
