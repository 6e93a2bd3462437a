/*
 * Stand-in for the WebLogic server support of the maker's WLS plug-in (the server is a host
 * program, not rebuilt): a WTP server that is a WebLogic server.
 */
package com.bea.workshop.wls.core.server;

public interface IWeblogicServer {

  ServerInfo getServerInfo();
}
