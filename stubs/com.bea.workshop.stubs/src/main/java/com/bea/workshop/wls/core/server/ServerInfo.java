/*
 * Stand-in for the WebLogic server support of the maker's WLS plug-in: where a server listens.
 */
package com.bea.workshop.wls.core.server;

public class ServerInfo {

  private final String _host;
  private final int _port;
  private final int _httpsPort;

  public ServerInfo(String host, int port, int httpsPort) {
    _host = host;
    _port = port;
    _httpsPort = httpsPort;
  }

  public String getHostName() {
    return _host;
  }

  public int getPortNumber() {
    return _port;
  }

  /** -1 when the server has no https port. */
  public int getHttpsPort() {
    return _httpsPort;
  }
}
