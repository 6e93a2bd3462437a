/*
 * Checks the plug-in's bundle lifecycle. Loading a plug-in class activates the bundle, and the
 * default instance wraps that same bundle. A transient stop clears the default, and the finally
 * block starts the bundle again so later tests still find it active.
 */
package com.bea.workshop.webservices.core.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.bea.workshop.webservices.core.WebServicesCorePlugin;

import org.eclipse.core.runtime.Platform;
import org.junit.Test;
import org.osgi.framework.Bundle;

public class PluginTest {

  @Test
  public void bundleStartsWhenAClassLoadsAndStopClearsTheDefault() throws Exception {
    // Only the class reference matters, since the test relies on class loading to activate the
    // bundle; the returned name is discarded.
    WebServicesCorePlugin.class.getName();
    Bundle bundle = Platform.getBundle(WebServicesCorePlugin.PLUGIN_ID);
    assertEquals(Bundle.ACTIVE, bundle.getState());
    WebServicesCorePlugin plugin = WebServicesCorePlugin.getDefault();
    assertSame(bundle, plugin.getBundle());
    assertEquals(WebServicesCorePlugin.PLUGIN_ID, plugin.getBundle().getSymbolicName());
    bundle.stop(Bundle.STOP_TRANSIENT);
    try {
      assertNull(WebServicesCorePlugin.getDefault());
    }
    finally {
      bundle.start(Bundle.START_TRANSIENT);
    }
  }
}
