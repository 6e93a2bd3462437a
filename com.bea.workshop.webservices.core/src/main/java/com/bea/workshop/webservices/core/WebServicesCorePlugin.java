/*
 * Runs this plugin's lifecycle in Eclipse and holds a static shared instance, set on construction
 * and cleared in stop. start registers a pre-build listener with JavaCore for PRE_BUILD events,
 * and stop unregisters it. A UI preference store, set separately through a static setter, gates
 * showSupressableDialog. Until that store is set, no dialog is shown, and a stored value that
 * parses to DONTSHOW suppresses it.
 */
package com.bea.workshop.webservices.core;

import com.bea.workshop.common.ui.dialogs.DialogService;
import com.bea.workshop.common.ui.dialogs.IToggleValue;
import com.bea.workshop.common.ui.dialogs.ShowDontShowToggleValue;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.webservices.core.publish.WebServicePreBuildListener;

import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class WebServicesCorePlugin extends Plugin
{
  public WebServicesCorePlugin()
  {
    // Assigned on construction, so getDefault returns this instance before start has run; stop
    // sets it back to null.
    plugin = this;
  }

  /**
   * This method is called upon plug-in activation
   */
  public void start(BundleContext context) throws Exception
  {
    super.start(context);
    // Runs after super.start; JavaCore calls the listener as a pre-processing listener for
    // PRE_BUILD events only.
    JavaCore.addPreProcessingResourceChangedListener(_preBuildListener, IResourceChangeEvent.PRE_BUILD);
  }

  /**
   * This method is called when the plug-in is stopped
   */
  public void stop(BundleContext context) throws Exception
  {
    // The listener is removed before super.stop, the reverse of the order used in start.
    JavaCore.removePreProcessingResourceChangedListener(_preBuildListener);
    super.stop(context);
    plugin = null;
  }

  /**
   * Returns the shared instance.
   */
  public static WebServicesCorePlugin getDefault()
  {
    return plugin;
  }

  public static void log(Throwable t)
  {
    // Only the throwable's localized message reaches the log, at debug level; the stack trace is
    // not passed on.
    LoggingService.logDebug(getDefault(), t.getLocalizedMessage());
  }
  
  /**
   * Static, so the store set here is shared by every caller of showSupressableDialog.
   */
  public static void setUIPreferenceStore(IPreferenceStore preferenceStore)
  {
    _uiPreferenceStore = preferenceStore;
  }
  
  public void showSupressableDialog(String pref, String title, String msg, IToggleValue defaultToggle)
  {
    if (_uiPreferenceStore == null)
      return;
    // The stored string for the key is parsed into a toggle value. Only DONTSHOW returns early;
    // any other result goes to the dialog service along with the same store, key and default
    // toggle.
    String shouldShow = _uiPreferenceStore.getString(pref);
    IToggleValue asIToggleValue = ShowDontShowToggleValue.SHOW.parse(shouldShow);
    if(asIToggleValue == ShowDontShowToggleValue.DONTSHOW)
      return;
      
    DialogService.showSuppressibleInfoDialog(title, msg, _uiPreferenceStore,
                                                       pref, defaultToggle);
  }
  

  public static final String PLUGIN_ID = "com.bea.workshop.webservices.core";
  /**
   * Built from the class name, giving
   * "com.bea.workshop.webservices.core.WebServicesCorePlugin.hidden_wsdl_warning_pref_key".
   */
  public static final String SHOW_HIDDEN_WSDL_WARNING_PREF_KEY = WebServicesCorePlugin.class.getName() + ".hidden_wsdl_warning_pref_key";

  /**
   * The same listener object is passed to both add and remove, so removal matches the
   * registration.
   */
  private WebServicePreBuildListener _preBuildListener = new WebServicePreBuildListener();
  
  private static IPreferenceStore _uiPreferenceStore;
  
  // The shared instance.
  private static WebServicesCorePlugin plugin;
}
