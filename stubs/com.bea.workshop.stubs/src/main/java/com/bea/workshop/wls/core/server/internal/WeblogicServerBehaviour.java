/*
 * Stand-in for the WebLogic server support of the maker's WLS plug-in (the server is a host
 * program, not rebuilt): publishing copies each web module into a folder of its name under the
 * server's deploy directory; removing a module deletes that folder. It starts no server.
 */
package com.bea.workshop.wls.core.server.internal;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.model.ServerBehaviourDelegate;
import org.eclipse.wst.server.core.util.PublishUtil;

public class WeblogicServerBehaviour extends ServerBehaviourDelegate {

  private WeblogicServer server() {
    return (WeblogicServer) getServer().loadAdapter(WeblogicServer.class, null);
  }

  public boolean isDeployWebModuleInSplitSrcEAR() {
    return server().isDeployWebModuleInSplitSrcEAR();
  }

  /** The folder modules are published into. */
  public IPath getDeployDirectory() {
    String dir = server().getDeployDirectory();
    return dir != null ? new Path(dir) : getTempDirectory().append("deploy");
  }

  /** The folder a module is published into. */
  public IPath getModuleDeployDirectory(IModule module) {
    return getDeployDirectory().append(module.getName());
  }

  protected void publishModule(int kind, int deltaKind, IModule[] module, IProgressMonitor monitor)
      throws CoreException {
    IModule web = module[module.length - 1];
    IPath target = getModuleDeployDirectory(web);
    IStatus[] problems;
    if (deltaKind == REMOVED)
      problems = PublishUtil.deleteDirectory(target.toFile(), monitor);
    else {
      target.toFile().mkdirs();
      problems = PublishUtil.publishFull(getResources(module), target, monitor);
    }
    if (problems != null && problems.length > 0)
      throw new CoreException(new MultiStatus("com.bea.workshop.stubs", 0, problems, "publish of " + web.getName() + " failed", null));
    setModulePublishState(module, IServer.PUBLISH_STATE_NONE);
  }

  protected void publishServer(int kind, IProgressMonitor monitor) {
    new File(getDeployDirectory().toOSString()).mkdirs();
    setServerPublishState(IServer.PUBLISH_STATE_NONE);
  }

  public void stop(boolean force) {
    setServerState(IServer.STATE_STOPPED);
  }
}
