/*
 * Stand-in for the WebLogic server support of the maker's WLS plug-in: makes a web module of type
 * wls.web for each project that holds WebContent/WEB-INF; the module's files are those of
 * WebContent.
 */
package com.bea.workshop.wls.core.server.internal;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.model.IModuleResource;
import org.eclipse.wst.server.core.model.ModuleDelegate;
import org.eclipse.wst.server.core.util.ProjectModule;
import org.eclipse.wst.server.core.util.ProjectModuleFactoryDelegate;

public class WeblogicModuleFactory extends ProjectModuleFactoryDelegate {

  private final Map<IModule, ModuleDelegate> _delegates = new HashMap<IModule, ModuleDelegate>();

  protected IModule createModule(IProject project) {
    if (!project.isOpen() || !project.getFolder("WebContent/WEB-INF").exists())
      return null;
    return createModule(project.getName(), project.getName(), WeblogicServer.WEB_MODULE_TYPE, "1.0", project);
  }

  protected IPath[] getListenerPaths() {
    return new IPath[] { new Path("WebContent/WEB-INF") };
  }

  public synchronized ModuleDelegate getModuleDelegate(IModule module) {
    ModuleDelegate delegate = _delegates.get(module);
    if (delegate == null) {
      delegate = new WebModule(module.getProject());
      delegate.initialize(module);
      _delegates.put(module, delegate);
    }
    return delegate;
  }

  private static final class WebModule extends ProjectModule {

    WebModule(IProject project) {
      super(project);
    }

    public IModuleResource[] members() throws CoreException {
      return getModuleResources(Path.EMPTY, getProject().getFolder("WebContent"));
    }
  }
}
