/*
 * Stand-in for the WebLogic server support of the maker's WLS plug-in: the http URL at which the
 * server serves a web resource of a module, under the context root of the module's web project.
 */
package com.bea.workshop.wls.core.server.internal;

import com.bea.workshop.web.project.core.util.WebProjectManager;
import com.bea.workshop.wls.core.server.IWeblogicServer;
import com.bea.workshop.wls.core.server.ServerInfo;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.server.core.IModuleArtifact;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.model.LaunchableAdapterDelegate;
import org.eclipse.wst.server.core.util.HttpLaunchable;
import org.eclipse.wst.server.core.util.WebResource;

public class WeblogicServerLaunchableAdapterDelegate extends LaunchableAdapterDelegate {

  public Object getLaunchable(IServer server, IModuleArtifact artifact) throws CoreException {
    IWeblogicServer wls = (IWeblogicServer) server.loadAdapter(IWeblogicServer.class, null);
    if (wls == null || !(artifact instanceof WebResource))
      return null;
    ServerInfo info = wls.getServerInfo();
    String root = WebProjectManager.getWebProject(artifact.getModule().getProject()).getWebAppContextRoot();
    String path = ((WebResource) artifact).getPath().makeAbsolute().toString();
    try {
      return new HttpLaunchable(new URL("http", info.getHostName(), info.getPortNumber(), "/" + root + path));
    }
    catch (MalformedURLException e) {
      throw new CoreException(new Status(IStatus.ERROR, "com.bea.workshop.stubs", e.getMessage(), e));
    }
  }
}
