/*
 * Stand-in for the WebLogic server support of the maker's WLS plug-in (the server is a host
 * program, not rebuilt): adapts a project, a resource or a Java element of a Java project to the
 * server runtime's class loader, and to the runtime objects that subclasses map. Each request for a
 * runtime object loads it anew from the jar mapped for the runtime version, over the runtime's
 * class loader; closing the object releases that loader. The runtime version of a project is its
 * preference com.bea.workshop.wls.core/runtimeVersion, 10.0 when unset. The runtime object reaches
 * the server's tools through the runtime's class loader.
 */
package com.bea.workshop.wls.core;

import com.bea.workshop.common.util.classloader.CloseableRuntime;
import com.bea.workshop.common.util.logging.LoggingService;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.JavaCore;

public class WlsRuntimeAdapterFactory implements IAdapterFactory {

  public static final String PREFERENCE_NODE = "com.bea.workshop.wls.core";
  public static final String RUNTIME_VERSION = "runtimeVersion";

  private final Map<String, String> _types = new HashMap<String, String>();
  private final Map<String, String[]> _jars = new HashMap<String, String[]>();

  protected void mapType(String interfaceName, String implementationName) {
    _types.put(interfaceName, implementationName);
  }

  protected void mapBundleVersion(String version, String bundleId, String jarPath) {
    _jars.put(version, new String[] { bundleId, jarPath });
  }

  /** The project of the object, when it is an open Java project. */
  private static IProject projectOf(Object adaptable) {
    IProject project = null;
    if (adaptable instanceof IResource)
      project = ((IResource) adaptable).getProject();
    else if (adaptable instanceof IJavaElement && ((IJavaElement) adaptable).getJavaProject() != null)
      project = ((IJavaElement) adaptable).getJavaProject().getProject();
    try {
      return project != null && project.isOpen() && project.hasNature(JavaCore.NATURE_ID) ? project : null;
    }
    catch (org.eclipse.core.runtime.CoreException e) {
      return null;
    }
  }

  private static String getRuntimeVersion(IProject project) {
    return new ProjectScope(project).getNode(PREFERENCE_NODE).get(RUNTIME_VERSION, WlsRuntimeComponentType.VERSION_10_0);
  }

  @SuppressWarnings("unchecked")
  public <T> T getAdapter(Object adaptable, Class<T> type) {
    IProject project = projectOf(adaptable);
    if (project == null)
      return null;
    try {
      WlsRuntimeClassLoader runtime = WlsRuntimeClassLoader.getInstance();
      if (type == WlsRuntimeClassLoader.class)
        return (T) runtime;
      String impl = _types.get(type.getName());
      String[] jar = _jars.get(getRuntimeVersion(project));
      if (impl == null || jar == null)
        return null;
      URL entry = Platform.getBundle(jar[0]).getEntry(jar[1]);
      if (entry == null) {
        LoggingService.logError(null, "runtime jar " + jar[1] + " is missing from " + jar[0]);
        return null;
      }
      URL jarUrl = new File(FileLocator.toFileURL(entry).getPath()).toURI().toURL();
      URLClassLoader loader = new URLClassLoader(new URL[] { jarUrl }, getClass().getClassLoader());
      CloseableRuntime object = (CloseableRuntime) loader.loadClass(impl).getDeclaredConstructor().newInstance();
      object.initialize(adaptable, loader);
      return (T) object;
    }
    catch (Exception e) {
      LoggingService.logException((org.eclipse.core.runtime.Plugin) null, e);
      return null;
    }
  }

  public Class<?>[] getAdapterList() {
    List<Class<?>> list = new ArrayList<Class<?>>();
    list.add(WlsRuntimeClassLoader.class);
    for (String name : _types.keySet()) {
      try {
        list.add(getClass().getClassLoader().loadClass(name));
      }
      catch (ClassNotFoundException e) {
        LoggingService.logException((org.eclipse.core.runtime.Plugin) null, e);
      }
    }
    return list.toArray(new Class<?>[list.size()]);
  }
}
