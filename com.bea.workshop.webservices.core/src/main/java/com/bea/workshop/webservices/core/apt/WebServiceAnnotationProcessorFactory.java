/*
 * Creates WebServiceAnnotationProcessor instances for javax.jws.WebService, but only under an
 * Eclipse BuildEnv outside the reconcile phase. It also declines when any frame on the current
 * call stack belongs to a class under com.bea.workshop.controls.core.publish. Processors created
 * for the same environment share one MessageSpoolEnvironment, which is kept until that round
 * completes. On the first request for an environment, the factory adds type dependencies on each
 * endpointInterface and registers itself as a listener. roundComplete then drops the environment's
 * entry.
 */
package com.bea.workshop.webservices.core.apt;

import com.sun.mirror.apt.AnnotationProcessor;
import com.sun.mirror.apt.AnnotationProcessorEnvironment;
import com.sun.mirror.apt.AnnotationProcessorFactory;
import com.sun.mirror.apt.RoundCompleteEvent;
import com.sun.mirror.apt.RoundCompleteListener;
import com.sun.mirror.declaration.AnnotationMirror;
import com.sun.mirror.declaration.AnnotationTypeDeclaration;
import com.sun.mirror.declaration.AnnotationTypeElementDeclaration;
import com.sun.mirror.declaration.AnnotationValue;
import com.sun.mirror.declaration.TypeDeclaration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.jdt.apt.core.env.EclipseAnnotationProcessorEnvironment;
import org.eclipse.jdt.apt.core.env.Phase;
import org.eclipse.jdt.apt.core.internal.env.BuildEnv;

/**
 * AnnotationProcessorFactory that imports  jdk5
 * annotation validation for WebService annotations.
 */
public class WebServiceAnnotationProcessorFactory implements
    AnnotationProcessorFactory, RoundCompleteListener
{
  public WebServiceAnnotationProcessorFactory()
  {
  }

  public AnnotationProcessor getProcessorFor(Set<AnnotationTypeDeclaration> atds, AnnotationProcessorEnvironment env)
  {
    if (env instanceof BuildEnv)
    {
      BuildEnv envImpl = (BuildEnv) env;
      // The reconcile phase gets no processor, and neither does any environment that is not a
      // BuildEnv.
      if (Phase.RECONCILE != envImpl.getPhase())
      {
        // don't need to get into a reconcile loop
        StackTraceElement[] stackframe = new Exception().getStackTrace();
        for (StackTraceElement filter : stackframe)
        {
          if (filter.getClassName().startsWith(
              "com.bea.workshop.controls.core.publish"))
          {
            return null;
          }
        }
      }
      else
        return null;
    }
    else
      return null;
    // Later requests in the same round reuse this wrapper, so the batch validation and each file's
    // replay share one spool.
    MessageSpoolEnvironment mse = _environments.get(env);
    
    if (mse == null)
    {
      mse = new MessageSpoolEnvironment(env);
      _environments.put(env, mse);
      addEndpointInterfaceDependencies(env);
      // Registers the factory so roundComplete can drop this environment's entry.
      env.addListener(this);
    }
    return new WebServiceAnnotationProcessor(atds, env, mse);
  }
  
  /**
   * Adds a type dependency on the endpointInterface of each type
   * carrying a WebService annotation.
   */
  private void addEndpointInterfaceDependencies(AnnotationProcessorEnvironment env)
  {
    // For example, @WebService(endpointInterface="p.Svc") on an implementation type adds a
    // dependency on "p.Svc". The cast holds because only a BuildEnv reaches this method.
    for (TypeDeclaration type : env.getTypeDeclarations())
    {
      for (AnnotationMirror mirror : type.getAnnotationMirrors())
      {
        // Matches on the annotation type's string form, not on a loaded class.
        if ("javax.jws.WebService".equals(mirror.getAnnotationType().toString()))
        {
          Map<AnnotationTypeElementDeclaration, AnnotationValue> values = mirror.getElementValues();
          for (AnnotationTypeElementDeclaration declaration : values.keySet())
          {
            if ("endpointInterface".equals(declaration.getSimpleName()))
            {
              AnnotationValue value = values.get(declaration);
              ((EclipseAnnotationProcessorEnvironment)env).addTypeDependency(value.getValue().toString());
            }
          }
        }
      }
    }
  }

  /**
   * The only annotation type this factory claims.
   */
  private static final Collection<String> SUPPORTED_ANNOTATIONS = Collections.unmodifiableCollection(Arrays.asList("javax.jws.WebService"));
  

  public Collection<String> supportedAnnotationTypes()
  {
    return SUPPORTED_ANNOTATIONS;
  }

  /**
   * Empty: the factory declares no processor options.
   */
  private static final Collection<String> SUPPORTED_OPTIONS = Collections.unmodifiableCollection(new ArrayList<String>());
  public Collection<String> supportedOptions()
  {
    return SUPPORTED_OPTIONS;
  }
  
  public void roundComplete(RoundCompleteEvent rce)
  {
    AnnotationProcessorEnvironment source = rce.getSource();
    // Without this entry, the next getProcessorFor for the same environment builds a fresh spool
    // and adds the dependencies and listener again.
    _environments.remove(source);
  }
  
  /**
   * Keyed by the environment object passed to getProcessorFor; an entry lives until that
   * environment's round completes.
   */
  private Map<AnnotationProcessorEnvironment, MessageSpoolEnvironment> _environments = new HashMap<AnnotationProcessorEnvironment, MessageSpoolEnvironment>();
}
