/*
 * Stand-in for the logging service of the maker's common plug-in: writes to the log of the plug-in
 * given, or of this bundle when it is null. Debug and trace entries are written only when the
 * system property workshop.debug is set.
 */
package com.bea.workshop.common.util.logging;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

public final class LoggingService {

  private static final String STUB_ID = "com.bea.workshop.stubs";

  private LoggingService() {
  }

  private static void log(Plugin plugin, int severity, String message, Throwable t) {
    String id = plugin != null && plugin.getBundle() != null ? plugin.getBundle().getSymbolicName() : STUB_ID;
    IStatus status = new Status(severity, id, message != null ? message : String.valueOf(t), t);
    ILog log = plugin != null ? plugin.getLog() : Platform.getBundle(STUB_ID) != null ? Platform.getLog(Platform.getBundle(STUB_ID)) : null;
    if (log != null)
      log.log(status);
    else
      System.err.println(status);
  }

  private static boolean debugging() {
    return Boolean.getBoolean("workshop.debug");
  }

  public static void logDebug(Plugin plugin, String message) {
    if (debugging())
      log(plugin, IStatus.INFO, message, null);
  }

  public static void logInfo(Plugin plugin, String message) {
    log(plugin, IStatus.INFO, message, null);
  }

  public static void logWarning(Plugin plugin, String message) {
    log(plugin, IStatus.WARNING, message, null);
  }

  public static void logError(Plugin plugin, String message) {
    log(plugin, IStatus.ERROR, message, null);
  }

  public static void logException(Plugin plugin, Throwable t) {
    log(plugin, IStatus.ERROR, t.getMessage(), t);
  }

  public static void logException(Plugin plugin, Throwable t, String message) {
    log(plugin, IStatus.ERROR, message, t);
  }

  public static void logException(String pluginId, Throwable t) {
    Platform.getLog(LoggingService.class).log(new Status(IStatus.ERROR, pluginId, String.valueOf(t.getMessage()), t));
  }

  public static void logFatal(Plugin plugin, Throwable t) {
    log(plugin, IStatus.ERROR, t.getMessage(), t);
  }

  public static void logFatal(Plugin plugin, Throwable t, String message) {
    log(plugin, IStatus.ERROR, message, t);
  }

  public static void traceException(Plugin plugin, Throwable t) {
    if (debugging())
      log(plugin, IStatus.INFO, t.getMessage(), t);
  }
}
