/*
 * Stand-in for the WebLogic server's web-service compiler (the server is a host program, not
 * rebuilt). It checks two rules of the server on the JWS types of the sources (a service class is
 * public; a one-way operation returns void), compiles them with the JDK's compiler into the web
 * root's WEB-INF/classes, and writes WEB-INF/web.xml (one servlet per service, mapped at its
 * service URI) and WEB-INF/webservices.xml. Problems come back one per line as
 * severity|file|line|message.
 */
package com.bea.workshop.wls.tools;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

public final class Jwsc {

  /** The code the JDK's compiler gives the errors an annotation processor reports. */
  private static final String RULE = "compiler.err.proc.messager";

  private Jwsc() {
  }

  /** The rule violations of the web services in the sources. */
  public static List<String> validate(List<File> sources, String classpath) throws IOException {
    return run(sources, classpath, null, new JwsProcessor(), true);
  }

  /** Checks and compiles the services into the web root; the log tells each step. */
  public static List<String> compile(List<File> sources, String classpath, File webRoot, PrintStream log)
      throws IOException {
    log.println("jwsc: " + sources.size() + " source(s) into " + webRoot);
    JwsProcessor processor = new JwsProcessor();
    File classes = new File(webRoot, "WEB-INF/classes");
    classes.mkdirs();
    List<String> problems = run(sources, classpath, classes, processor, false);
    for (String p : problems)
      log.println(p);
    if (problems.isEmpty()) {
      writeDescriptors(processor.services, new File(webRoot, "WEB-INF"));
      log.println("jwsc: " + processor.services.size() + " web service(s) built");
    }
    return problems;
  }

  private static List<String> run(List<File> sources, String classpath, File classes, JwsProcessor processor,
      boolean rulesOnly) throws IOException {
    List<String> problems = new ArrayList<String>();
    JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
    DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<JavaFileObject>();
    // The compiler's own output goes to a StringWriter that is never read, so only the collected
    // diagnostics reach the caller.
    try (StandardJavaFileManager fm = javac.getStandardFileManager(null, null, StandardCharsets.UTF_8)) {
      List<String> options = new ArrayList<String>(List.of("-cp", classpath, "-nowarn"));
      if (classes != null)
        options.addAll(List.of("-d", classes.getPath()));
      else
        options.add("-proc:only");
      JavaCompiler.CompilationTask task = javac.getTask(new StringWriter(), fm, diagnostics, options, null,
          fm.getJavaFileObjectsFromFiles(sources));
      task.setProcessors(List.of(processor));
      task.call();
    }
    for (Diagnostic<? extends JavaFileObject> d : diagnostics.getDiagnostics()) {
      if (d.getKind() != Diagnostic.Kind.ERROR || (rulesOnly && !RULE.equals(d.getCode())))
        continue;
      String file = d.getSource() == null ? "" : new File(d.getSource().toUri()).getPath();
      problems.add("ERROR|" + file + '|' + d.getLineNumber() + '|' + d.getMessage(Locale.ENGLISH));
    }
    return problems;
  }

  /**
   * This stub writes only web.xml and webservices.xml, unlike the real jwsc, which also generates
   * WSDL files and a weblogic-webservices.xml for the services it builds.
   */
  private static void writeDescriptors(List<JwsProcessor.Service> services, File webInf) throws IOException {
    StringBuilder web = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<web-app>\n");
    StringBuilder ws = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<webservices>\n");
    for (JwsProcessor.Service s : services) {
      if (s.isInterface)
        continue;
      web.append("  <servlet>\n    <servlet-name>").append(s.name).append("Servlet</servlet-name>\n")
          .append("    <servlet-class>").append(s.qualifiedName).append("</servlet-class>\n  </servlet>\n")
          .append("  <servlet-mapping>\n    <servlet-name>").append(s.name).append("Servlet</servlet-name>\n")
          .append("    <url-pattern>/").append(s.serviceUri).append("/*</url-pattern>\n  </servlet-mapping>\n");
      ws.append("  <webservice-description>\n    <webservice-description-name>").append(s.serviceName)
          .append("</webservice-description-name>\n    <port-component>\n      <port-component-name>")
          .append(s.portName).append("</port-component-name>\n      <service-endpoint-interface>")
          .append(s.endpointInterface).append("</service-endpoint-interface>\n      <service-impl-bean>")
          .append(s.qualifiedName).append("</service-impl-bean>\n    </port-component>\n  </webservice-description>\n");
    }
    webInf.mkdirs();
    Files.writeString(new File(webInf, "web.xml").toPath(), web.append("</web-app>\n"));
    Files.writeString(new File(webInf, "webservices.xml").toPath(), ws.append("</webservices>\n"));
  }
}
