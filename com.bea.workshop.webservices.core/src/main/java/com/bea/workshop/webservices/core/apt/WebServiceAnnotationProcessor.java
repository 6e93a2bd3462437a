/*
 * Collects the top-level types that carry javax.jws.WebService, resolves their WebServiceProject
 * from one of them, and validates them with the project runtime's WebServiceCompiler. Under an
 * Eclipse BuildEnv there is batch handling for builds with more than one web-service file. Only
 * the call for the first such file validates, with null types, against the shared spool
 * environment. Each call in the batch then replays the spooled messages positioned in its own
 * file. Afterwards, under a BuildEnv, an error is reported if the current file also carries an
 * EJBGen class annotation.
 */
package com.bea.workshop.webservices.core.apt;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.webservices.core.WebServicesCorePlugin;
import com.bea.workshop.webservices.core.compiler.InvalidWebServiceException;
import com.bea.workshop.webservices.core.compiler.WebServiceCompiler;
import com.bea.workshop.webservices.core.gen.WebServicesException;
import com.bea.workshop.webservices.core.runtimes.WSRuntime;
import com.bea.workshop.webservices.core.util.MirrorUtil;
import com.bea.workshop.webservices.core.util.WebServiceProject;
import com.bea.workshop.webservices.core.util.WebServiceUtil;
import com.bea.workshop.wls.core.WlsRuntimeClassLoader;
import com.sun.mirror.apt.AnnotationProcessor;
import com.sun.mirror.apt.AnnotationProcessorEnvironment;
import com.sun.mirror.declaration.AnnotationTypeDeclaration;
import com.sun.mirror.declaration.Declaration;
import com.sun.mirror.declaration.TypeDeclaration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.apt.core.internal.env.BuildEnv;
import org.eclipse.jdt.core.compiler.BuildContext;

/**
 * An AnnotationProcessor implementation that seeks out @WebService jdk5 annotations
 * and dynamically validates against our compiler.
 */
public class WebServiceAnnotationProcessor implements AnnotationProcessor
{
  /**
   * Constructor.
   * 
   * @param atds annotation type declarations to process
   * @param env the annotation processor environment
   */
  public WebServiceAnnotationProcessor(Set<AnnotationTypeDeclaration> atds, AnnotationProcessorEnvironment env, MessageSpoolEnvironment spoolEnv)
  {
    _atds = atds;
    _env = env;
    _spoolEnv = spoolEnv;
  }

  public void process()
  {
    // We do a number of extra checks before validate.

    // Get the WebService annotated declarations
    Collection<TypeDeclaration> types = getWebServices();
    
    WebServiceProject wsProject = getWebServiceProject(types);
    // getWebServiceProject returns null for an empty type collection, so a round without web
    // services ends here.
    if (wsProject == null)
      return;
    
    boolean batchMode = false;
    boolean batchModeFirstCall = false;
    IFile current = null;
    // Stays empty outside a BuildEnv, where current also stays null and the EJB check is skipped.
    Collection<String> currentAnnotations = Collections.emptyList();
    
    if (_env instanceof BuildEnv)
    {
      // apt calls us multiple times when WebServices have multiple
      // class-level annotations present. We only want one 
      // of the calls to do our validation. 
      
      BuildEnv bApt = (BuildEnv)_env;
      current = bApt.getFile();
      currentAnnotations = bApt.getAnnotationTypes().keySet();
      // Only build contexts whose file passes WebServiceUtil.isWebService are kept, in context
      // order.
      IFile[] wsBatchFiles = getWebServiceFilesBeingProcessed(bApt.getFilesWithAnnotation());
      
      int count = wsBatchFiles.length;
      // Web-service types were found, but no file in the build contexts passes isWebService. The
      // resource message is reported as an error and nothing is validated.
      if (count == 0)
      {
        _env.getMessager()
            .printError(_resourceLoader.resource("multiple-class-level-annotations-msg"));
        return;
      }
      // For example, if A, B and C are all web-service files, the call for A validates and then
      // every call replays. With exactly one such file, processing is not batched and types are
      // validated directly.
      if (count > 1)
      {
        batchMode = true;
        batchModeFirstCall = current.equals(wsBatchFiles[0]);
      }
    }
    
    if (batchMode)
    {
      if (batchModeFirstCall)
        validate(null, wsProject, _spoolEnv != null ? _spoolEnv : _env);
      // Replay needs both the current file and the spool. Otherwise the error is logged and the
      // method returns, which also skips the EJB check.
      if (current == null || _spoolEnv == null)
      {
        LoggingService.logError(WebServicesCorePlugin.getDefault(), "Error processing Batch WebService Annotations");
        return;
      }
      // Runs on every batch call, including the first, and sends only the messages positioned in
      // this call's file to the real messager.
      _spoolEnv.getMessageSpool().writeMessages(_env.getMessager(), current);
    }
    else
      validate(types, wsProject, _env);
    
    if (current != null)
      checkForLocalProblems(currentAnnotations);
  }
  
  /**
   * Fully qualified names of the EJBGen class-level annotations that are compared against the
   * current file's annotation types.
   */
  private enum EJB_ANNOTATION
  {
    SESSION("weblogic.ejbgen.Session"),
    ENTITY("weblogic.ejbgen.Entity"),
    MDB("weblogic.ejbgen.MessageDriven");
    
    private final String _annotation;
    private EJB_ANNOTATION(String annotation)
    {
      _annotation = annotation;
    }
    
    public String getAnnotation()
    {
      return _annotation;
    }
    
    
  }
  
  /**
   * Reports at most one error, even if several EJBGen annotations are present.
   */
  private void checkForLocalProblems(Collection<String> types)
  {
    for (EJB_ANNOTATION anno : EJB_ANNOTATION.values())
    {
      if (types.contains(anno.getAnnotation()))
      {
        _env.getMessager().printError(_resourceLoader.resource("ejb-backed-webservice"));
        return;
      }
    }
  }
  
  private IFile[] getWebServiceFilesBeingProcessed(BuildContext[] contexts)
  {
    List<IFile> wsFilesBeingProcessed = new ArrayList<IFile>();
    for (BuildContext context : contexts)
    {
      IFile f = context.getFile();
      if (WebServiceUtil.isWebService(f))
        wsFilesBeingProcessed.add(f);
    }
    // Order is kept, so index 0 is the first web-service file in context order, which is what
    // batchModeFirstCall compares against.
    return wsFilesBeingProcessed.toArray(new IFile[0]);
  }

  private Collection<TypeDeclaration> getWebServices()
  {
    // A HashSet, so a type found through several annotation type declarations is kept once.
    Collection<TypeDeclaration> result = new HashSet<TypeDeclaration>();
    for (AnnotationTypeDeclaration atd : _atds)
    {
      Collection<Declaration> decls = _env.getDeclarationsAnnotatedWith(atd);
      for (Declaration declaration : decls)
      {
        TypeDeclaration type = getWebService(declaration);
        if (type != null)
        {
          result.add(type);
        }
      }
    }
    return result;
  }
  
  /**
   * Returns null for a non-type, a nested type, a name ending in the stateful-wrapper suffix, a
   * type with no project, a project without a WlsRuntimeClassLoader, or a WebService class that
   * the loader cannot find. It also returns null when the type lacks the annotation as loaded by
   * that loader.
   */
  private static TypeDeclaration getWebService(Declaration declaration)
  {
    if (!(declaration instanceof TypeDeclaration))
      return null;
    TypeDeclaration type = (TypeDeclaration)declaration;
    
    if (type.getDeclaringType() != null)
      return null;
    
    if (type.getQualifiedName().endsWith(WL_STATEFUL_POSTFIX))
      // Do not process the generated .WLStatefulWrapper files
      return null;
    
    IProject proj = MirrorUtil.getProject(type);
    if (proj == null)
      return null;
    
    try
    {
      WlsRuntimeClassLoader cl = proj.getAdapter(WlsRuntimeClassLoader.class);
      if (cl == null)
        // if we can't get a classloader, who cares?  Move on and don't
        // generate jws anno errors
        return null;
      
      //if we're here, we're OK to at least do basic jws validation.
      Class webServiceAnnotationClass = cl.loadClass("javax.jws.WebService");
        // The annotation lookup uses the class from the project's runtime loader, not one from
        // this plugin's class path.
        if (type.getAnnotation(webServiceAnnotationClass) == null)
          return null;
    }
    catch (ClassNotFoundException cnfe)
    {
      // if we can't figure out if there's the wls platform here, let it slide.
      LoggingService.logException(WebServicesCorePlugin.getDefault(), cnfe);
      return null;
    }
    return type;
  }
  
  /**
   * Once a runtime is obtained, it is always closed in finally. A WebServicesException is logged
   * at debug level, an InvalidWebServiceException is dropped, and any other Throwable is logged. A
   * null runtime is logged and nothing is closed.
   */
  private void validate(Collection<TypeDeclaration> types, WebServiceProject project, AnnotationProcessorEnvironment environment)
  {
    WSRuntime runtime = project.getProject().getAdapter(WSRuntime.class);
    if (runtime == null)
    {
      LoggingService.logError(WebServicesCorePlugin.getDefault(),
          "ERROR GETTING RUNTIME: " + project);
      return;
    }
    try
    {
      // The compiler is obtained for the given environment, which in batch mode is the spool
      // environment.
      WebServiceCompiler compiler = runtime.getWebServiceCompiler(environment);
      
      if (compiler != null)
      {
        compiler.validate(types);
      }
    }
    catch (WebServicesException e)
    {
      LoggingService.logDebug(WebServicesCorePlugin.getDefault(), e.getLocalizedMessage());
    }
    catch (InvalidWebServiceException e)
    {
      // ignored
    }
    catch (Throwable t)
    {
      //catch everything else

      LoggingService.logException(WebServicesCorePlugin.getDefault(), t);
    }
    finally
    {
      runtime.close();
    }
  }

  private static WebServiceProject getWebServiceProject(Collection<TypeDeclaration> types)
  {
    if (!types.isEmpty())
    {
      // Only one type is consulted, and the HashSet's iteration order decides which.
      TypeDeclaration type = types.iterator().next();
      IProject project = MirrorUtil.getProject(type);
      if (project != null)
      {
        WebServiceProject wsProject = WebServiceProject.forProject(project);
        if (wsProject != null)
          return wsProject;
      }
    }
    return null;
  }
  /**
   * For example, "p.Foo_WLStatefulWrapper" is skipped by getWebService.
   */
  public static final String WL_STATEFUL_POSTFIX = "_WLStatefulWrapper";
  private static final ResourceLoader _resourceLoader = new ResourceLoader(WebServiceAnnotationProcessor.class);
  private Set<AnnotationTypeDeclaration> _atds;
  private AnnotationProcessorEnvironment _env;
  private MessageSpoolEnvironment _spoolEnv;
}
