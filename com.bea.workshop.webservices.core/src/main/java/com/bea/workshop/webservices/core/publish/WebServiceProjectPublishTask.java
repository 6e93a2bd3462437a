/*
 * Supplies the WebLogic server publish process with three extra operations for web service
 * projects: a split-source descriptor step, a web service build step and a copy step for generated
 * web content. All three share one abstract base. That base skips projects that are not web
 * service projects, checks that any enclosing EAR carries the required facet, and runs the
 * controls assembly first for standalone modules. Each operation's getOrder value sets its place
 * in the publish sequence. Build failures become CoreExceptions that carry the module name.
 */
package com.bea.workshop.webservices.core.publish;

import com.bea.workshop.controls.core.ControlsProjectUtil;
import com.bea.workshop.controls.core.publish.WlwControlsAssemblyRunner;
import com.bea.workshop.webservices.core.WebServicesCoreMessages;
import com.bea.workshop.webservices.core.compiler.CompilationException;
import com.bea.workshop.webservices.core.compiler.InvalidWebServiceException;
import com.bea.workshop.webservices.core.compiler.WebServiceProjectCompiler;
import com.bea.workshop.webservices.core.runtimes.WSRuntime;
import com.bea.workshop.webservices.core.util.PlatformUtil;
import com.bea.workshop.webservices.core.util.WebServiceProject;
import com.bea.workshop.webservices.core.util.WebServiceUtil;
import com.bea.workshop.wls.core.facets.WlsEarFacet;
import com.bea.workshop.wls.core.server.IWeblogicServer;
import com.bea.workshop.wls.core.server.internal.WeblogicServerBehaviour;
import com.bea.workshop.wls.core.server.model.IWeblogicModule;
import com.bea.workshop.wls.core.server.model.WeblogicWebPublishOperation;

import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.model.PublishOperation;
import org.eclipse.wst.server.core.model.PublishTaskDelegate;

/**
 * Both getTasks variants answer with the same three operations; neither the publish kind nor the
 * per-module kinds are consulted.
 */
public class WebServiceProjectPublishTask extends PublishTaskDelegate
{
  /**
   * Returns an empty array when the server cannot be adapted to a WebLogic server or there are no
   * modules, so such publishes get none of these steps. Otherwise one instance of each operation
   * is created for the server, and each operation filters the modules itself through shouldRun.
   */
  public PublishOperation[] getTasks( IServer server, List modules )
  {
    IWeblogicServer ws = 
      (IWeblogicServer) server.loadAdapter( IWeblogicServer.class, null );
    
    if ((ws == null) || (modules == null || modules.isEmpty()))
      return new PublishOperation [0];
    
    return 
      new PublishOperation[] 
                          { 
          new WebServicesBuildOperation( server ),
          new WebServicesSplitSourceOperation( server ),
          new WebServicesCopyPublishOperation( server )
                          };
  }

  public PublishOperation[] getTasks(
                                     IServer server, int kind, 
                                     List allModulesGroups, List kindList )
  {    
    // The publish kind and kind list are dropped; the module groups are handed on as the module
    // list.
    return getTasks( server, allModulesGroups );
  }
  
  /**
   * Shared base for the three operations: it routes the inherited per-web-module hook to
   * processWebServices and supplies the module filter and the generated web root location.
   */
  private
  abstract static class
    WebServicePublishOperation
    extends WeblogicWebPublishOperation
  {
    public WebServicePublishOperation( String taskName,
                                       String taskDescription, 
                                       IServer server )
    {
      super( taskName, taskDescription, server );
    }
    
    protected void 
    processWebModule( 
                    IWeblogicModule weblogicEarModule,
                    IModule earModule, IModule webModule,
                    IProgressMonitor monitor ) throws CoreException
    {
      processWebServices( earModule, webModule, monitor );
    }

    /**
     * Non web service projects are skipped. When the module sits in an EAR, that EAR project must
     * be a web service EAR, or publishing fails with an error naming the EAR module and the
     * missing facet label. A standalone WLS web service module that is not yet a controls project
     * has the controls assembly run on it before true is returned.
     */
    protected boolean 
    shouldRun( IModule earModule, IModule webModule ) throws CoreException
    {
      IProject webProject = webModule.getProject();
     
      if( ! WebServiceUtil.isWebServiceProject( webProject ) )
        return false;
      
      if( earModule != null )
      {
        IProject earProject = earModule.getProject();
        
        if( ! WebServiceUtil.isWebServiceProjectEAR( earProject ) )
        {
          String msg =
            WebServicesCoreMessages.getFormattedString(
                                              "PublishTask.error.missing_facet", //$NON-NLS-1$
                                              new Object[] 
                                                 { earModule.getName(),
                                                   WlsEarFacet.FACET.getLabel() } );
          
          IStatus status = PlatformUtil.createStatus( msg, null );
          throw new CoreException( status );
        }
      }
      else if ( earModule == null && webModule != null && 
              WebServiceUtil.isWlsWebServiceProject( webModule.getProject() ) &&
              !ControlsProjectUtil.isControlsProject( webModule.getProject() ) )
      {
        WlwControlsAssemblyRunner apr = 
          new WlwControlsAssemblyRunner();
        apr.run( webModule.getProject(), null, null, null );
      }
      
      return true;
    }
    
    /**
     * Resolves the file-system location of the project's output web root folder, the generated
     * content that the split-source and copy operations point to or copy.
     */
    protected IPath
    getGeneratedWebRoot( IModule webModule )
    {
      WebServiceProject wsProject =
        WebServiceProject.forProject( webModule.getProject() );
      
      IFolder outputWebFolder = wsProject.getOutputWebRootFolder();
      return outputWebFolder.getLocation();
    }
    
    protected abstract void
      processWebServices( IModule earModule, IModule webModule,
                        IProgressMonitor monitor ) throws CoreException;
  }
  
  /**
   * Runs the project's web service compiler. With order 6 it comes after the split-source step (4)
   * and before the copy step (25), since operations with smaller order values run first.
   */
  private
  static class
    WebServicesBuildOperation
    extends WebServicePublishOperation
  {
    
    public WebServicesBuildOperation( IServer server )
    {
      super( WebServicesCoreMessages.getString( "PublishTask.build.name" ), //$NON-NLS-1$
             WebServicesCoreMessages.getString( "PublishTask.build.description" ), //$NON-NLS-1$
             server );
    }

    public int 
    getOrder()
    {
      return 6;
    }
    
    protected void
    processWebServices( IModule earModule, IModule webModule, 
                        IProgressMonitor monitor ) throws CoreException
    {
      WebServiceProject.forProject( webModule.getProject() );
          
      // Projects without a WSRuntime adapter are passed over without building or reporting
      // anything.
      WSRuntime runtime =
        webModule.getProject().getAdapter( WSRuntime.class );
      
      if ( runtime != null)
      {
        WebServiceProjectCompiler builder = runtime.getWebServiceProjectCompiler();
    
        // Both failure types are rethrown wrapped with the web module's name, and the runtime is
        // closed in the finally block whether the build succeeds or throws.
        try
        {
          builder.build( monitor );
        }
        catch( InvalidWebServiceException e )
        {
          throw newBuildError( e, webModule.getName() );        
        }
        catch( CompilationException e )
        {
          throw newBuildError( e, webModule.getName() );        
        }
        finally
        {
          runtime.close();
        }
      }
    }
    
    protected void
    processWebModuleEvenIfNoChanges( IModule earModule, IModule webModule, IProgressMonitor monitor )
      throws CoreException
    {
      // Nothing to do: the build runs in processWebServices.
    }
    
    /**
     * Unlike the other two operations, this step reports changes only when the inherited
     * hasChanges check finds them for the web module.
     */
    protected boolean hasPublishableChanges( IWeblogicModule earModule, IWeblogicModule webModule )
    {
      return hasChanges( webModule );
    }
  }
  

  
  /**
   * Builds a CoreException whose status carries the formatted build error message for the module
   * and keeps the original exception as its cause.
   */
  private static CoreException
    newBuildError( Exception e, String moduleName )
  {
    IStatus status = 
      PlatformUtil.createStatus( WebServicesCoreMessages.getFormattedString( "PublishTask.error.build", //$NON-NLS-1$
                                                                moduleName ),
                      e);
    return new CoreException( status );
  }
  
  /**
   * Keeps split-source deployment descriptors pointing at the generated web root of a web service
   * module.
   */
  private static
  class
    WebServicesSplitSourceOperation
    extends WebServicePublishOperation
  {
    public WebServicesSplitSourceOperation( IServer server )
    {
      super( WebServicesCoreMessages.getString( "PublishTask.splitsource.name" ), //$NON-NLS-1$
             WebServicesCoreMessages.getString( "PublishTask.splitsource.description" ), //$NON-NLS-1$
             server );
    }
 
    public int 
    getOrder()
    {
      return 4;
    }
    
    protected void
    processWebServices( IModule earModule, IModule webModule, 
                        IProgressMonitor monitor ) throws CoreException
    {
      // this operation is implemented as a no-op; the actual processing
      // happens in processWebModuleEvenIfNoChanges below.
    }
    
    /**
     * When the server behaviour deploys web modules inside a split-source EAR, every web service
     * project runs this step without the base class's EAR facet check or controls assembly;
     * otherwise the base rules apply.
     */
    protected boolean 
    shouldRun( IModule earModule, IModule webModule ) throws CoreException
    {
      IProject webProject = webModule.getProject();
      
      if (!WebServiceUtil.isWebServiceProject(webProject))
        return false;
      
      WeblogicServerBehaviour ws = 
        (WeblogicServerBehaviour) _server.loadAdapter  ( WeblogicServerBehaviour.class, null );
      if (ws.isDeployWebModuleInSplitSrcEAR())
        return true;
      else
        return super.shouldRun( earModule, webModule );
    }
    
    protected void
    processWebModuleEvenIfNoChanges( IModule earModule, IModule webModule, IProgressMonitor monitor )
      throws CoreException
    {
      if (earModule != null)
        updateSplitSourceDescriptor( earModule, webModule, monitor, getGeneratedWebRoot( webModule ) );
      else {
          //do the split src copy set up.
          WeblogicServerBehaviour ws = 
            (WeblogicServerBehaviour) _server.loadAdapter  ( WeblogicServerBehaviour.class, null );
          if (ws.isDeployWebModuleInSplitSrcEAR())
          {         
            updateAutoGeneratedSplitSourceDescriptor(webModule, monitor, getGeneratedWebRoot( webModule ) );
          }
          else
        	  return;
      }
      
    }
    
    /**
     * Reports changes unconditionally instead of checking the module as the build step does.
     */
    protected boolean hasPublishableChanges( IWeblogicModule earModule, IWeblogicModule webModule )
    {
      return true;
    }
  }

  /**
   * Runs last (order 25) and copies the generated web root for standalone web modules; modules
   * inside an EAR need nothing here.
   */
  private static
  class
    WebServicesCopyPublishOperation
    extends WebServicePublishOperation
  {
    public WebServicesCopyPublishOperation( IServer server )
    {
      super( WebServicesCoreMessages.getString( "PublishTask.copypublish.name" ), //$NON-NLS-1$
             WebServicesCoreMessages.getString( "PublishTask.copypublish.description" ), //$NON-NLS-1$
             server );
    }
    
    public int 
    getOrder()
    {
      return 25;
    }

    protected void
    processWebServices( IModule earModule, IModule webModule, 
                        IProgressMonitor monitor ) throws CoreException
    {
      // this operation is implemented as a no-op; the actual processing
      // happens in processWebModuleEvenIfNoChanges below.
    }   
    
    protected void
    processWebModuleEvenIfNoChanges( IModule earModule, IModule webModule, IProgressMonitor monitor )
      throws CoreException
    {
      if (earModule == null)
          copyGeneratedWebRoot( webModule, getGeneratedWebRoot( webModule ) );
      else
        ; // the module is deployed in an EAR: nothing else to do here
    }
    
    protected boolean hasPublishableChanges( IWeblogicModule earModule, IWeblogicModule webModule )
    {
      return true;
    }
    
  }
}
