/*
 * Stand-in for the WebLogic server support of the maker's WLS plug-in (the server is a host
 * program, not rebuilt): the versions of the server runtime.
 */
package com.bea.workshop.wls.core;

public final class WlsRuntimeComponentType {

  public static final String VERSION_10_0 = "10.0";
  public static final String VERSION_9_2 = "9.2";

  private WlsRuntimeComponentType() {
  }
}
