/*
 * Non-instantiable holder whose getDefault hands back the core plug-in's shared instance, so model
 * code reaches that plug-in through here.
 */
package com.bea.workshop.webservices.core.model;

import com.bea.workshop.webservices.core.WebServicesCorePlugin;

/**
 * The plug-in that the model logs for: this bundle's activator.
 */
public final class WebServicesModelPlugin {

  private WebServicesModelPlugin() {
  }

  public static WebServicesCorePlugin getDefault() {
    return WebServicesCorePlugin.getDefault();
  }
}
