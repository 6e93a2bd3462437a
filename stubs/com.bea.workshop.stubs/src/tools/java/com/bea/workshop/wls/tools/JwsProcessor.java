/*
 * Stand-in for the WebLogic server's web-service tools (the server is a host program, not
 * rebuilt): reads the JWS types a compilation holds and checks the server's rules on them, as an
 * annotation processor run by the JDK's compiler. Annotations are recognised by their qualified
 * name, or by their simple name when they do not resolve.
 */
package com.bea.workshop.wls.tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.RoundEnvironment;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.AnnotationMirror;
import javax.lang.model.element.AnnotationValue;
import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.Modifier;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.TypeKind;
import javax.tools.Diagnostic;

final class JwsProcessor extends AbstractProcessor {

  /** A web service found in the sources. */
  static final class Service {
    String qualifiedName;
    String name;
    boolean isInterface;
    String serviceName;
    String portName;
    String endpointInterface;
    String serviceUri;
  }

  final List<Service> services = new ArrayList<Service>();

  public Set<String> getSupportedAnnotationTypes() {
    return Set.of("*");
  }

  public SourceVersion getSupportedSourceVersion() {
    return SourceVersion.latestSupported();
  }

  public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment round) {
    for (Element e : round.getRootElements()) {
      AnnotationMirror ws = find(e, "javax.jws.WebService");
      if (!(e instanceof TypeElement) || ws == null)
        continue;
      TypeElement type = (TypeElement) e;
      Service s = new Service();
      s.qualifiedName = type.getQualifiedName().toString();
      s.name = type.getSimpleName().toString();
      s.isInterface = type.getKind() == ElementKind.INTERFACE;
      s.serviceName = value(ws, "serviceName", s.name + "Service");
      s.portName = value(ws, "name", s.name) + "SoapPort";
      s.endpointInterface = value(ws, "endpointInterface", s.qualifiedName);
      s.serviceUri = value(find(e, "weblogic.jws.WLHttpTransport"), "serviceUri",
          value(find(e, "weblogic.jws.WLHttpsTransport"), "serviceUri", s.name)).replaceFirst("^/", "");
      services.add(s);
      if (!s.isInterface && !type.getModifiers().contains(Modifier.PUBLIC))
        error("The web service class " + s.name + " must be public.", type);
      for (Element member : type.getEnclosedElements()) {
        if (member.getKind() == ElementKind.METHOD && find(member, "javax.jws.Oneway") != null
            && ((ExecutableElement) member).getReturnType().getKind() != TypeKind.VOID)
          error("The one-way operation " + member.getSimpleName() + " must return void.", member);
      }
    }
    return false;
  }

  private void error(String message, Element e) {
    processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR, message, e);
  }

  private static AnnotationMirror find(Element e, String qualifiedName) {
    String simple = qualifiedName.substring(qualifiedName.lastIndexOf('.') + 1);
    for (AnnotationMirror m : e.getAnnotationMirrors()) {
      Element type = m.getAnnotationType().asElement();
      String name = type instanceof TypeElement ? ((TypeElement) type).getQualifiedName().toString() : "";
      if (name.equals(qualifiedName) || name.equals(simple) || m.getAnnotationType().toString().equals(simple))
        return m;
    }
    return null;
  }

  /** The member's value as set, or the default when it is unset or empty. */
  private static String value(AnnotationMirror m, String member, String defaultValue) {
    if (m != null)
      for (Map.Entry<? extends ExecutableElement, ? extends AnnotationValue> e : m.getElementValues().entrySet())
        if (e.getKey().getSimpleName().contentEquals(member) && !String.valueOf(e.getValue().getValue()).isEmpty())
          return String.valueOf(e.getValue().getValue());
    return defaultValue;
  }
}
