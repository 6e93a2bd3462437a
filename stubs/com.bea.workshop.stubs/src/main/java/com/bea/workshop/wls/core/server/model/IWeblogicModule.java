/*
 * Stand-in for the WebLogic server support of the maker's WLS plug-in: a module as the publish
 * operations see it.
 */
package com.bea.workshop.wls.core.server.model;

import org.eclipse.wst.server.core.IModule;

public interface IWeblogicModule {

  IModule getModule();
}
