/*
 * Stand-in for the three types of WTP's module core (org.eclipse.wst.common.modulecore) that the
 * plug-in uses; the 2007 jar cannot resolve beside the current workbench. A project's virtual
 * component is described by .settings/org.eclipse.wst.common.component, whose wb-resource entries
 * link a source path of the project to a deploy path of the component.
 */
package org.eclipse.wst.common.componentcore;

import org.eclipse.core.resources.IProject;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.componentcore.resources.VirtualComponent;

public final class ComponentCore {

  private ComponentCore() {
  }

  public static IVirtualComponent createComponent(IProject project) {
    return new VirtualComponent(project);
  }
}
