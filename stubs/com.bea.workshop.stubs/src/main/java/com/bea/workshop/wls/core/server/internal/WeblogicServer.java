/*
 * Stand-in for the WebLogic server support of the maker's WLS plug-in (the server is a host
 * program, not rebuilt): the WTP server delegate of the stand-in server type. Its settings are
 * the server's host and its attributes port (7001), httpsPort (7002), deployDirectory (the
 * server's own folder when unset) and splitSourceEar (false).
 */
package com.bea.workshop.wls.core.server.internal;

import com.bea.workshop.wls.core.server.IWeblogicServer;
import com.bea.workshop.wls.core.server.ServerInfo;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.model.ServerDelegate;

public class WeblogicServer extends ServerDelegate implements IWeblogicServer {

  public static final String PORT = "port";
  public static final String HTTPS_PORT = "httpsPort";
  public static final String DEPLOY_DIRECTORY = "deployDirectory";
  public static final String SPLIT_SOURCE_EAR = "splitSourceEar";
  public static final String WEB_MODULE_TYPE = "wls.web";

  public ServerInfo getServerInfo() {
    return new ServerInfo(getServer().getHost(), getAttribute(PORT, 7001), getAttribute(HTTPS_PORT, 7002));
  }

  public void setPort(int port) {
    setAttribute(PORT, port);
  }

  public void setHttpsPort(int port) {
    setAttribute(HTTPS_PORT, port);
  }

  public String getDeployDirectory() {
    return getAttribute(DEPLOY_DIRECTORY, (String) null);
  }

  public void setDeployDirectory(String dir) {
    setAttribute(DEPLOY_DIRECTORY, dir);
  }

  public boolean isDeployWebModuleInSplitSrcEAR() {
    return getAttribute(SPLIT_SOURCE_EAR, false);
  }

  public void setDeployWebModuleInSplitSrcEAR(boolean split) {
    setAttribute(SPLIT_SOURCE_EAR, split);
  }

  public IStatus canModifyModules(IModule[] add, IModule[] remove) {
    if (add != null)
      for (IModule m : add)
        if (!WEB_MODULE_TYPE.equals(m.getModuleType().getId()))
          return new Status(IStatus.ERROR, "com.bea.workshop.stubs", "only web modules deploy here: " + m.getName());
    return Status.OK_STATUS;
  }

  public IModule[] getChildModules(IModule[] module) {
    return new IModule[0];
  }

  public IModule[] getRootModules(IModule module) {
    return new IModule[] { module };
  }

  public void modifyModules(IModule[] add, IModule[] remove, IProgressMonitor monitor) {
    // the server's module list is kept by WTP
  }
}
