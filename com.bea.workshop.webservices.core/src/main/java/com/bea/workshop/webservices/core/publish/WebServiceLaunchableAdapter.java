package com.bea.workshop.webservices.core.publish;

import com.bea.workshop.common.ui.dialogs.DialogService;
import com.bea.workshop.common.ui.dialogs.ShowDontShowToggleValue;
import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.webservices.core.WebServicesCorePlugin;
import com.bea.workshop.webservices.core.model.IWebServiceModel;
import com.bea.workshop.webservices.core.model.WebServiceModelManager;
import com.bea.workshop.webservices.core.runtimes.WSRuntime;
import com.bea.workshop.wls.core.server.IWeblogicServer;
import com.bea.workshop.wls.core.server.ServerInfo;
import com.bea.workshop.wls.core.server.internal.WeblogicServerLaunchableAdapterDelegate;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.wst.server.core.IModuleArtifact;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.ServerCore;
import org.eclipse.wst.server.core.model.LaunchableAdapterDelegate;
import org.eclipse.wst.server.core.util.HttpLaunchable;
import org.eclipse.wst.server.core.util.WebResource;

/**
 * The Launchable Adapter is used to get a URL for the following
 * 1) An HttpLaunchable for the web page for the Test Client or
 *    the URL for the wsdl file.
 * 2) A URL for the Test Client on a running server.
 *
 * Class also caches the ModuleArtifacts that it sees in order to ensure that
 * the user is only prompted once about a web service that cannot be launched.
 */
public class WebServiceLaunchableAdapter extends LaunchableAdapterDelegate {

    // The protocol used when the runtime requires https traffic.
    private static final String HTTPS_PROTOCOL = "https"; //$NON-NLS-1$

    /**
     * Set again on every getLaunchable call, just before forUTC reads it, so it always reflects
     * the current runtime.
     */
    private boolean _useHttpsProtocol = false;

    /**
     * Created lazily. Holding weak references lets artifacts that are no longer in use be garbage
     * collected instead of being kept alive by this cache.
     */
    private List<WeakReference<IModuleArtifact>> _notifiedArtifacts =
        null;

    private static ResourceLoader _resourceLoader =
        new ResourceLoader(WebServiceLaunchableAdapter.class);
    
    /* (non-Javadoc)
     * @see org.eclipse.wst.server.core.model.LaunchableAdapterDelegate#getLaunchable
     * (org.eclipse.wst.server.core.IServer, org.eclipse.wst.server.core.IModuleArtifact)
     */
    public Object getLaunchable(IServer server,
                                IModuleArtifact moduleArtifact)
        throws CoreException {
        // Any other kind of artifact gives a null launchable, so another adapter can handle it.
        if(moduleArtifact instanceof WebServiceResource) {
            WebServiceResource wsResource =
                (WebServiceResource) moduleArtifact;
            //warn user if wsdl is not exposed
            IPath unitPath = 
                wsResource.getCompilationUnit().getPath();
            IFile file =
                wsResource.getModule().getProject().getWorkspace().getRoot().getFile(unitPath);
            IWebServiceModel model = WebServiceModelManager.getWebServiceModel(file);
            // Only a warning; the launch still continues when the WSDL is hidden.
            if(model != null && !model.getWebService().exposeWSDL()) {
                WebServicesCorePlugin.getDefault().showSupressableDialog(WebServicesCorePlugin.SHOW_HIDDEN_WSDL_WARNING_PREF_KEY,
                                                                         _resourceLoader.resource("wsdl-not-exposed-title"),
                                                                         _resourceLoader.resource("wsdl-not-exposed-msg"),
                                                                         ShowDontShowToggleValue.SHOW);
            }
            //check for not-runnable class types
            boolean redirectToUtc = false;
            try {
                IType type =
                    wsResource.getCompilationUnit().getTypes()[0];
                boolean isIface = type.isInterface();
                boolean isAbstract = Flags.isAbstract(type.getFlags());
                // Show a warning message box indicating that the associated service could not be run
                // due to the service being defined on an interface or abstract class.
                if (isIface || isAbstract) {
                    // The dialog appears only the first time for each artifact, but the redirect
                    // applies on every launch.
                    if (!notifiedForModuleArtifact(moduleArtifact)) {
                        String reason = isIface ? _resourceLoader.resource("is-interface") : _resourceLoader.resource("is-abstract");
                        DialogService.showInfoDialog(_resourceLoader.resource("not-runnable-title"),_resourceLoader.resource("not-runnable-msg", reason));
                    }
                    // A class that cannot run gets the Test Client page without a WSDL link.
                    redirectToUtc = true;
                }                
            } catch(JavaModelException e) {
                LoggingService.logException(WebServicesCorePlugin
                                            .getDefault(), e);
                // If the type cannot be read, no launchable is returned at all.
                return null;
            }
            Object launchableObj =
                new WeblogicServerLaunchableAdapterDelegate().
                getLaunchable(server,
                              new WebResource(wsResource.getModule(),
                                              wsResource.getPath()));
            // Mangle the url to point at the Test Client or WSDL
            if (launchableObj instanceof HttpLaunchable) {
                HttpLaunchable launchable =
                    (HttpLaunchable) launchableObj;
                try {
                    WSRuntime runtime = 
                        wsResource.getCompilationUnit().
                        getAdapter(WSRuntime.class);
                    _useHttpsProtocol = runtime.requiresHttpsTraffic();
                    URL utcURL =
                        forUTC(server, launchable.getURL(), 
                               !redirectToUtc);
                    return new HttpLaunchable(utcURL);
                } catch(UnsupportedEncodingException e) {
                    LoggingService.logException(WebServicesCorePlugin
                                                .getDefault(), e);
                } catch(MalformedURLException e) {
                    LoggingService.logException(WebServicesCorePlugin
                                                .getDefault(), e);
                }
            }
        }
        return null;
    }

    /**
     * Create a url that points to the wls_utc webapp.
     * Also looks at {@code _useHttpsProtocol} 
     * and converts the url if necessary.
     * @param server - Server for which a utc url should be created.
     * @param url - Base url object to use when generating a utc url.
     * @param includeWsdl - Flag that indicates whether or not to point at the
     *                      WSDL for a given web service. If false, will point
     *                      to the Test Client instead.
     * @return url - The utc url for the requested view.     
     */    
    private URL forUTC(IServer server,
                       URL url,
                       boolean includeWsdl)
        throws UnsupportedEncodingException,
               MalformedURLException {
        int httpsPort = getHttpsPort(server);
        if(_useHttpsProtocol) {
            httpsPort = getHttpsPort(server);
            url = new URL(HTTPS_PROTOCOL, url.getHost(),
                          httpsPort, url.getFile());
        }
        String wsdlUrl = url.toString() + "?WSDL";
        String file = "/wls_utc/";
        if(includeWsdl) {
            file += "?wsdlUrl=" + URLEncoder.encode(wsdlUrl, "utf-8");
        }
        // Under https both the WSDL address and the Test Client URL use the https port. Otherwise
        // the launchable's protocol and port are kept, and a port of -1 leaves the port out.
        if(_useHttpsProtocol) {
            return new URL(HTTPS_PROTOCOL, url.getHost(), httpsPort,
                           file);
        }
        return new URL(url.getProtocol(), url.getHost(),
                       url.getPort(), file);
    }

    /**
     * This method first checks if the server adapts to an IWeblogicServer
     * from where it will attempt to get the https port. If that fails
     * it will use 7002 instead.
     */
    private int getHttpsPort(IServer server) {
        // Servers that are not WebLogic get the fallback port, and so does a server that reports
        // -1.
        IWeblogicServer wls = (IWeblogicServer) server.loadAdapter(IWeblogicServer.class, null);
        if(wls == null) {
            return 7002;
        }
        ServerInfo info = wls.getServerInfo();
        int httpsPort = info.getHttpsPort();
        return httpsPort == -1 ? 7002 : httpsPort;
    }
    
    /**
     * Return the Test Client URL for the first WebLogic server in the STARTED state.
     */
    public URL getTestClientURL() {
        // The first WebLogic server found in the STARTED state wins. The URL is always http on
        // that server's plain port, and null is returned when none is started.
        for (IServer server : ServerCore.getServers()) {                
            //check for adapter as a class extension or as an object
            IWeblogicServer wlServer = null;
            Object adapter = server.getAdapter(IWeblogicServer.class);
            if (adapter != null && adapter instanceof IWeblogicServer) {
                wlServer = (IWeblogicServer) adapter;
            }
            else {
                // Used only when getAdapter gives no WebLogic adapter. Unlike getAdapter,
                // loadAdapter may load the providing plug-in.
                adapter = server.loadAdapter(IWeblogicServer.class, null);
                if (adapter != null && adapter instanceof IWeblogicServer) {
                    wlServer = (IWeblogicServer) adapter;
                }
            }
            
            if ( wlServer != null && server.getServerState() == IServer.STATE_STARTED) {
                try {
                    ServerInfo info = wlServer.getServerInfo();
                    return new URL("http",
                                   info.getHostName(),
                                   info.getPortNumber(), "/wls_utc/");
                }
                catch(MalformedURLException e) {
                    LoggingService.logException(WebServicesCorePlugin
                                                .getDefault(), e);
                }
            }
        }
        return null;
    }

    /**
     * Returns true if this exact artifact instance, compared by identity, was already seen.
     * Otherwise it records the artifact and returns false, so the first call for an artifact is
     * always false.
     */
    private boolean notifiedForModuleArtifact(IModuleArtifact artifact) {
        boolean notified = false;
        if(_notifiedArtifacts == null) {
            _notifiedArtifacts = 
                new ArrayList<WeakReference<IModuleArtifact>>();
        }
        Iterator<WeakReference<IModuleArtifact>> iter = 
            _notifiedArtifacts.iterator();
        while(iter.hasNext()) {
            WeakReference<IModuleArtifact> ref = iter.next();
            // Entries whose artifact has been collected are removed while the list is scanned.
            if(ref.get() == null) {
                iter.remove();
            }
            else if(ref.get() == artifact) {
                notified = true;
            }
        }
        if(!notified) {
            _notifiedArtifacts.add(new WeakReference<IModuleArtifact>(artifact));            
        }
        return notified;
    }
    
}
