/*
 * Stand-in for the WebLogic server support of the maker's WLS plug-in (the server is a host
 * program, not rebuilt): the class loader of the server runtime a project builds against. It holds
 * the jars the stand-in bundle carries in lib/: the stand-in server tools, the server's API (the
 * javax.jws annotations, and the WebLogic and Beehive annotations) and Ant. Its parent is the
 * platform class loader, so nothing of the IDE leaks in.
 */
package com.bea.workshop.wls.core;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class WlsRuntimeClassLoader extends URLClassLoader {

  public static final String STUB_BUNDLE = "com.bea.workshop.stubs";
  /** The tools, then the two jars of the API, then Ant. */
  private static final String[] JARS = { "lib/wls-tools.jar", "lib/jakarta.jws-api.jar", "lib/wls-api.jar", "lib/ant.jar",
      "lib/ant-launcher.jar" };

  private static WlsRuntimeClassLoader _instance;

  private WlsRuntimeClassLoader(URL[] urls) {
    super(urls, ClassLoader.getPlatformClassLoader());
  }

  /** The jars of the server's API, which projects that target the server compile against. */
  public URL[] getApiURLs() {
    return new URL[] { getURLs()[1], getURLs()[2] };
  }

  /** The runtime's loader; there is one runtime for the workspace. */
  public static synchronized WlsRuntimeClassLoader getInstance() throws IOException {
    if (_instance == null) {
      Bundle bundle = Platform.getBundle(STUB_BUNDLE);
      List<URL> urls = new ArrayList<URL>();
      for (String jar : JARS) {
        URL entry = bundle.getEntry(jar);
        if (entry == null)
          throw new IOException("the server stand-in lacks " + jar);
        urls.add(new File(FileLocator.toFileURL(entry).getPath()).toURI().toURL());
      }
      _instance = new WlsRuntimeClassLoader(urls.toArray(new URL[urls.size()]));
    }
    return _instance;
  }
}
