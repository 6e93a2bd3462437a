/*
 * Stand-in for the WebLogic server's WSDL-to-Java Ant task (the server is a host program, not
 * rebuilt). For one binding of a WSDL (the one named by srcBindingName, else the first) it writes
 * the Java source of the port type's service endpoint interface into destJwsDir/<wsdl>_wsdl.jar
 * (the WSDL file name with '.' as '_'), and, when destImplDir is set, a JWS class implementing it
 * into that source folder. Parameters come from the parts of an operation's input message, or from
 * the sequence of its element when the operation is wrapped; XML Schema simple types map to Java
 * types, anything else to String.
 */
package com.bea.workshop.wls.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WsdlcTask extends Task {

  private static final String WSDL = "http://schemas.xmlsoap.org/wsdl/";
  private static final String XSD = "http://www.w3.org/2001/XMLSchema";
  private static final Map<String, String> TYPES = Map.of("string", "String", "int", "int", "long", "long",
      "boolean", "boolean", "double", "double", "float", "float", "short", "short", "byte", "byte");

  private File _srcWsdl;
  private File _destJwsDir;
  private String _destImplDir = "";
  private String _packageName = "";
  private String _srcBindingName = "";
  private boolean _wrapped = true;

  public void setSrcWsdl(File f) {
    _srcWsdl = f;
  }

  public void setDestJwsDir(File f) {
    _destJwsDir = f;
  }

  public void setDestImplDir(String dir) {
    _destImplDir = dir;
  }

  public void setPackageName(String name) {
    _packageName = name;
  }

  public void setSrcBindingName(String name) {
    _srcBindingName = name;
  }

  public void setAutoDetectWrapped(String value) {
    _wrapped = Boolean.parseBoolean(value);
  }

  /**
   * This stub only logs the value and ignores it, unlike the real wsdlc, which uses this attribute
   * to choose how arrays are mapped in the generated JAX-RPC types.
   */
  public void setJaxRPCWrappedArrayStyle(String value) {
    log("jaxRPCWrappedArrayStyle: " + value);
  }

  public void execute() throws BuildException {
    Document wsdl;
    try {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setNamespaceAware(true);
      wsdl = f.newDocumentBuilder().parse(_srcWsdl);
    }
    catch (Exception e) {
      throw new BuildException("cannot read WSDL " + _srcWsdl + ": " + e.getMessage());
    }
    Element defs = wsdl.getDocumentElement();
    if (!WSDL.equals(defs.getNamespaceURI()) || !"definitions".equals(defs.getLocalName()))
      throw new BuildException(_srcWsdl + " is not a WSDL 1.1 document");
    String tns = defs.getAttribute("targetNamespace");
    Element binding = null;
    for (Element b : children(defs, WSDL, "binding"))
      if (binding == null && (_srcBindingName.isEmpty() || _srcBindingName.equals("{" + tns + "}" + b.getAttribute("name"))))
        binding = b;
    if (binding == null)
      throw new BuildException("no binding " + _srcBindingName + " in WSDL " + _srcWsdl);
    Element portType = named(defs, "portType", local(binding.getAttribute("type")));
    if (portType == null)
      throw new BuildException("no port type " + binding.getAttribute("type") + " in WSDL " + _srcWsdl);
    String iface = javaName(portType.getAttribute("name"));
    String serviceName = iface + "Service";
    for (Element service : children(defs, WSDL, "service"))
      for (Element port : children(service, WSDL, "port"))
        if (local(port.getAttribute("binding")).equals(binding.getAttribute("name")))
          serviceName = service.getAttribute("name");

    StringBuilder sei = header().append("import javax.jws.Oneway;\nimport javax.jws.WebMethod;\nimport javax.jws.WebService;\n\n")
        .append("@WebService(name = \"").append(portType.getAttribute("name")).append("\", targetNamespace = \"")
        .append(tns).append("\")\npublic interface ").append(iface).append(" {\n");
    StringBuilder impl = header().append("import javax.jws.WebService;\n\n@WebService(serviceName = \"")
        .append(serviceName).append("\", endpointInterface = \"").append(qualified(iface)).append("\")\npublic class ")
        .append(iface).append("Impl implements ").append(iface).append(" {\n");
    for (Element op : children(portType, WSDL, "operation")) {
      String name = op.getAttribute("name");
      List<String[]> params = parameters(defs, children(op, WSDL, "input"));
      List<String[]> results = parameters(defs, children(op, WSDL, "output"));
      boolean oneWay = children(op, WSDL, "output").isEmpty();
      String ret = results.isEmpty() ? "void" : results.get(0)[0];
      StringBuilder sig = new StringBuilder(ret).append(' ').append(name).append('(');
      for (int i = 0; i < params.size(); i++)
        sig.append(i > 0 ? ", " : "").append(params.get(i)[0]).append(' ').append(params.get(i)[1]);
      sig.append(')');
      sei.append("\n  @WebMethod\n").append(oneWay ? "  @Oneway\n" : "").append("  ").append(sig).append(";\n");
      impl.append("\n  public ").append(sig).append(" {\n").append(ret.equals("void") ? "" : "    return " + defaultValue(ret) + ";\n")
          .append("  }\n");
    }
    sei.append("}\n");
    impl.append("}\n");

    String path = _packageName.isEmpty() ? "" : _packageName.replace('.', '/') + "/";
    File jar = new File(_destJwsDir, _srcWsdl.getName().replace('.', '_') + ".jar");
    try {
      _destJwsDir.mkdirs();
      // This stub's jar holds only the interface's source, unlike the real wsdlc, whose jar also
      // carries compiled classes and data binding artifacts for the WSDL.
      try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
        out.putNextEntry(new JarEntry(path + iface + ".java"));
        out.write(sei.toString().getBytes(StandardCharsets.UTF_8));
        out.closeEntry();
      }
      log("wrote " + jar);
      if (!_destImplDir.isEmpty()) {
        File implFile = new File(_destImplDir, path + iface + "Impl.java");
        implFile.getParentFile().mkdirs();
        Files.writeString(implFile.toPath(), impl);
        log("wrote " + implFile);
      }
    }
    catch (IOException e) {
      throw new BuildException("cannot write " + jar + ": " + e.getMessage(), e);
    }
  }

  private StringBuilder header() {
    return new StringBuilder(_packageName.isEmpty() ? "" : "package " + _packageName + ";\n\n");
  }

  private String qualified(String name) {
    return _packageName.isEmpty() ? name : _packageName + "." + name;
  }

  /** Type and name of each parameter the message of the input or output describes. */
  private List<String[]> parameters(Element defs, List<Element> io) {
    List<String[]> result = new ArrayList<String[]>();
    if (io.isEmpty())
      return result;
    Element message = named(defs, "message", local(io.get(0).getAttribute("message")));
    if (message == null)
      throw new BuildException("no message " + io.get(0).getAttribute("message") + " in WSDL " + _srcWsdl);
    for (Element part : children(message, WSDL, "part")) {
      if (part.hasAttribute("element")) {
        Element element = schemaElement(defs, local(part.getAttribute("element")));
        List<Element> fields = element == null ? List.of() : sequence(element);
        if (_wrapped && element != null) {
          for (Element f : fields)
            result.add(new String[] { javaType(f.getAttribute("type")), javaName(f.getAttribute("name")) });
          continue;
        }
      }
      result.add(new String[] { javaType(part.getAttribute("type")), javaName(part.getAttribute("name")) });
    }
    return result;
  }

  private static Element schemaElement(Element defs, String name) {
    for (Element types : children(defs, WSDL, "types"))
      for (Element schema : children(types, XSD, "schema"))
        for (Element e : children(schema, XSD, "element"))
          if (e.getAttribute("name").equals(name))
            return e;
    return null;
  }

  private static List<Element> sequence(Element element) {
    for (Element ct : children(element, XSD, "complexType"))
      for (Element seq : children(ct, XSD, "sequence"))
        return children(seq, XSD, "element");
    return List.of();
  }

  /**
   * In this stub, every type outside the few XML Schema simple types in TYPES becomes String,
   * unlike the real wsdlc, which generates data binding classes for complex schema types.
   */
  private static String javaType(String xsdType) {
    String t = TYPES.get(local(xsdType));
    return t != null ? t : "String";
  }

  private static String defaultValue(String type) {
    return type.equals("boolean") ? "false" : Character.isLowerCase(type.charAt(0)) ? "0" : "null";
  }

  private static String javaName(String name) {
    String n = name.replaceAll("[^A-Za-z0-9_]", "_");
    return Character.isJavaIdentifierStart(n.charAt(0)) ? n : "_" + n;
  }

  private static String local(String qname) {
    return qname.substring(qname.indexOf(':') + 1);
  }

  private static Element named(Element defs, String kind, String name) {
    for (Element e : children(defs, WSDL, kind))
      if (e.getAttribute("name").equals(name))
        return e;
    return null;
  }

  private static List<Element> children(Element parent, String ns, String localName) {
    List<Element> result = new ArrayList<Element>();
    NodeList nodes = parent.getChildNodes();
    for (int i = 0; i < nodes.getLength(); i++) {
      Node n = nodes.item(i);
      if (n instanceof Element && ns.equals(n.getNamespaceURI()) && localName.equals(n.getLocalName()))
        result.add((Element) n);
    }
    return result;
  }
}
