/*
 * Implements AnnotationProcessorEnvironment by forwarding every call to a wrapped environment,
 * except getMessager. That returns a MessageSpool built once around the wrapped environment's
 * messager. Processors using this environment therefore have positioned messages held for later
 * replay instead of printed. getMessageSpool exposes that same spool for the replay step.
 */
package com.bea.workshop.webservices.core.apt;

import com.sun.mirror.apt.AnnotationProcessorEnvironment;
import com.sun.mirror.apt.AnnotationProcessorListener;
import com.sun.mirror.apt.Filer;
import com.sun.mirror.apt.Messager;
import com.sun.mirror.declaration.AnnotationTypeDeclaration;
import com.sun.mirror.declaration.Declaration;
import com.sun.mirror.declaration.PackageDeclaration;
import com.sun.mirror.declaration.TypeDeclaration;
import com.sun.mirror.util.Declarations;
import com.sun.mirror.util.Types;

import java.util.Collection;
import java.util.Map;

public final class MessageSpoolEnvironment implements AnnotationProcessorEnvironment 
{
  private final AnnotationProcessorEnvironment _env;
  /**
   * getMessager and getMessageSpool return this same instance, so what is spooled through one is
   * replayed through the other.
   */
  private final MessageSpool _spool;
  
  public MessageSpoolEnvironment(final AnnotationProcessorEnvironment env)
  {
    super();
    _env = env;
    // The wrapped environment's messager is captured here and receives any unpositioned messages
    // directly.
    _spool = new MessageSpool(_env.getMessager());
  }

  public void addListener(AnnotationProcessorListener listener)
  {
    // Listeners go to the wrapped environment, not to this wrapper.
    _env.addListener(listener);
  }

  public Declarations getDeclarationUtils()
  {
    return _env.getDeclarationUtils();
  }

  public Collection<Declaration> getDeclarationsAnnotatedWith(AnnotationTypeDeclaration annotationtypedeclaration)
  {
    return _env.getDeclarationsAnnotatedWith(annotationtypedeclaration);
  }

  public Filer getFiler()
  {
    return _env.getFiler();
  }

  public Messager getMessager()
  {
    // Returned in place of the wrapped environment's messager, so positioned messages are spooled.
    return _spool;
  }
  
  public MessageSpool getMessageSpool()
  {
    return _spool;
  }

  public Map<String, String> getOptions()
  {
    return _env.getOptions();
  }

  public PackageDeclaration getPackage(String s)
  {
    return _env.getPackage(s);
  }

  public Collection<TypeDeclaration> getSpecifiedTypeDeclarations()
  {
    return _env.getSpecifiedTypeDeclarations();
  }

  public TypeDeclaration getTypeDeclaration(String s)
  {
    return _env.getTypeDeclaration(s);
  }

  public Collection<TypeDeclaration> getTypeDeclarations()
  {
    return _env.getTypeDeclarations();
  }

  public Types getTypeUtils()
  {
    return _env.getTypeUtils();
  }

  public void removeListener(AnnotationProcessorListener annotationprocessorlistener)
  {
    _env.removeListener(annotationprocessorlistener);
  }

}
