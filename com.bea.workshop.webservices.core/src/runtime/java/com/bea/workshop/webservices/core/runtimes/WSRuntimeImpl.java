/*
 * Implements the web service runtime on top of server tools reached through the project's runtime
 * class loader. It builds and validates services, reads service addresses from annotations, and
 * analyses a WSDL for code generation. initialize takes the project, and for a compilation unit
 * also the unit, from the adaptable, and the build, validation and address methods all need that
 * state to be set first. Builds and validations call static methods of the server compiler class
 * by reflection and get back a list of problem strings. A per-project session property tracks
 * source changes so that unchanged builds are skipped. WSDL analysis fills a GenInfo with services
 * and ports in document order, plus a selected port.
 */
package com.bea.workshop.webservices.core.runtimes;

import com.bea.workshop.common.ast.ReaderUtil;
import com.bea.workshop.webservices.core.compiler.CompilationException;
import com.bea.workshop.webservices.core.compiler.InvalidWebServiceException;
import com.bea.workshop.webservices.core.compiler.InvalidWebServiceException.InvalidServiceReason;
import com.bea.workshop.webservices.core.compiler.WebServiceCompiler;
import com.bea.workshop.webservices.core.compiler.WebServiceProjectCompiler;
import com.bea.workshop.webservices.core.gen.IGenInfo;
import com.bea.workshop.webservices.core.gen.WebServicesException;
import com.bea.workshop.webservices.core.util.ClassPathBuilder;
import com.bea.workshop.webservices.core.util.FileChangeDetector;
import com.bea.workshop.webservices.core.util.PlatformUtil;
import com.bea.workshop.webservices.core.util.TeeOutputStream;
import com.bea.workshop.webservices.core.util.WebServiceProject;
import com.bea.workshop.wls.core.WlsRuntimeClassLoader;
import com.sun.mirror.apt.AnnotationProcessorEnvironment;
import com.sun.mirror.declaration.Declaration;
import com.sun.mirror.declaration.TypeDeclaration;
import com.sun.mirror.util.SourcePosition;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.dom.Annotation;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.NormalAnnotation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The web service runtime of a WebLogic server: it builds and validates the web services of a
 * project with the server's web-service compiler, tells where a service is served, and reads a
 * WSDL for generation. It is loaded from webservices_core_ws10.jar or webservices_core_ws9.jar
 * of this bundle, and reaches the server's tools through the project's server runtime class
 * loader.
 */
public class WSRuntimeImpl extends WSRuntime {

    /**
     * This class is loaded by name from the server runtime loader in jwsc, so each call reaches
     * the compiler of the project's own server runtime.
     */
    private static final String JWSC = "com.bea.workshop.wls.tools.Jwsc";
    /**
     * Key of the session property that holds the project's FileChangeDetector. Session properties
     * live only in memory, so the detector starts fresh in each workbench session.
     */
    private static final QualifiedName CHANGE_DETECTOR =
        new QualifiedName("com.bea.workshop.webservices.core", "jwscSources");

    /**
     * Set by initialize or setProject. The build, classpath and validation code dereference it
     * without a null check; only getWebServiceCompiler rejects null.
     */
    private WebServiceProject _project;
    /**
     * Set only when initialize received a compilation unit; the service address methods read it
     * through primaryType.
     */
    private ICompilationUnit _unit;

    @Override
    public void initialize(Object adaptable, java.io.Closeable loader) {
        super.initialize(adaptable, loader);
        // A compilation unit is tested first, so its project comes from its Java project. Any
        // other kind of adaptable leaves both fields unset.
        if (adaptable instanceof ICompilationUnit) {
            setCompilationUnit((ICompilationUnit) adaptable);
            setProject(WebServiceProject.forProject(_unit.getJavaProject().getProject()));
        }
        else if (adaptable instanceof IResource) {
            setProject(WebServiceProject.forProject(((IResource) adaptable).getProject()));
        }
    }

    /**
     * Both setters return this, so a caller can chain them after construction.
     */
    public WSRuntime setProject(WebServiceProject project) {
        _project = project;
        return this;
    }

    public WSRuntime setCompilationUnit(ICompilationUnit cu) {
        _unit = cu;
        return this;
    }

    // ------------------------------------------------------------------
    // the server's web-service compiler
    // ------------------------------------------------------------------

    private WlsRuntimeClassLoader serverRuntime() throws WebServicesException {
        // The loader comes from the project's adapter. A project without a server runtime yields
        // null, which is reported as a WebServicesException.
        WlsRuntimeClassLoader loader =
            _project.getProject().getAdapter(WlsRuntimeClassLoader.class);
        if (loader == null)
            throw new WebServicesException("project " + _project.getProject().getName() + " has no WebLogic runtime");
        return loader;
    }

    /** Calls a static method of the server's web-service compiler. */
    @SuppressWarnings("unchecked")
    private List<String> jwsc(String method, Class<?>[] types, Object... args) throws WebServicesException {
        try {
            // The class is looked up again on every call. The method is static, hence the null
            // receiver passed to invoke, and its result is taken as a list of problem strings.
            Class<?> c = serverRuntime().loadClass(JWSC);
            return (List<String>) c.getMethod(method, types).invoke(null, args);
        }
        catch (InvocationTargetException e) {
            throw new WebServicesException("jwsc failed: " + e.getTargetException().getMessage(), e.getTargetException());
        }
        catch (ReflectiveOperationException e) {
            throw new WebServicesException("the server runtime has no web-service compiler: " + e.getMessage(), e);
        }
    }

    /** The project's classpath on disk, then the server runtime's jars. */
    private String classpath() throws WebServicesException {
        try {
            // Project entries come first and the server jars after them. On a path searched in
            // order, a project class therefore shadows a server class of the same name.
            List<String> entries = new ArrayList<String>(ClassPathBuilder.buildClassPath(_project.getJavaProject()));
            for (URL url : serverRuntime().getURLs())
                entries.add(new File(url.getPath()).getPath());
            // Example: the entries /p/bin and /srv/lib/a.jar join to "/p/bin:/srv/lib/a.jar" where
            // the path separator is ':'.
            return String.join(File.pathSeparator, entries);
        }
        catch (CoreException e) {
            throw new WebServicesException(e.getMessage(), e);
        }
    }

    public WebServiceProjectCompiler getWebServiceProjectCompiler() {
        // The anonymous compiler only forwards to buildProject, so it works on this runtime's
        // project state.
        return new WebServiceProjectCompiler() {
            public void build(IProgressMonitor monitor)
                throws CoreException, InvalidWebServiceException, CompilationException {
                buildProject(monitor);
            }
        };
    }

    /**
     * Builds every web service of the project into build/jws/weboutput. A service whose file is
     * gone or has Java errors stops the build. Sources unchanged since the last build of the
     * workbench session are not built again while the output is there.
     */
    private void buildProject(IProgressMonitor monitor)
        throws CoreException, InvalidWebServiceException, CompilationException {
        // Every service is checked before the output folder is emptied. A missing or broken file
        // therefore fails the build and leaves the previous output as it was.
        List<File> sources = new ArrayList<File>();
        for (ICompilationUnit unit : _project.findWebServices()) {
            IResource resource = unit.getResource();
            // A resource without a local location cannot be handed to the compiler as a File, so
            // it also counts as missing.
            if (resource == null || !resource.exists() || resource.getLocation() == null)
                throw InvalidServiceReason.NO_FILE.exception(unit.getElementName());
            // Only error markers on the file itself (depth zero, any problem subtype) stop the
            // build. Warnings, and markers with no severity (read as -1), pass.
            for (IMarker marker : resource.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_ZERO))
                if (marker.getAttribute(IMarker.SEVERITY, -1) == IMarker.SEVERITY_ERROR)
                    throw InvalidServiceReason.JAVA_ERROR.exception(unit.getElementName());
            sources.add(resource.getLocation().toFile());
        }
        IProject project = _project.getProject();
        // The detector is created once per project per session and stored back, so later builds
        // compare against what it last saw.
        FileChangeDetector detector = (FileChangeDetector) project.getSessionProperty(CHANGE_DETECTOR);
        if (detector == null) {
            detector = new FileChangeDetector();
            project.setSessionProperty(CHANGE_DETECTOR, detector);
        }
        boolean changed = detector.anyFileHasChanged(sources);
        // Skipping needs both no change and an existing web.xml, so deleting the output forces a
        // rebuild even when the sources are unchanged.
        if (!changed && _project.getOutputWebInfFolder().getFile("web.xml").exists())
            return;
        // From here on, the output WEB-INF is emptied even when there is no service to compile,
        // and the later refresh still runs.
        _project.ensureEmptyOutputWebInfFolder(monitor);
        if (!sources.isEmpty()) {
            File webRoot = _project.getOutputWebRootFolder().getLocation().toFile();
            ByteArrayOutputStream messages = new ByteArrayOutputStream();
            List<String> problems;
            // The compiler's text goes both to an in-memory buffer, used as the error message, and
            // to jwsc.log beside the web root folder. The log is overwritten on each build.
            try (OutputStream log = new FileOutputStream(new File(webRoot.getParentFile(), "jwsc.log"))) {
                PrintStream out = new PrintStream(new TeeOutputStream(messages, log), true);
                problems = jwsc("compile", new Class<?>[] { List.class, String.class, File.class, PrintStream.class },
                                sources, classpath(), webRoot, out);
                // Flushing before the log stream closes makes sure that both the buffer and the
                // file hold all of the text.
                out.flush();
            }
            catch (IOException e) {
                // This covers failures to open or write jwsc.log.
                throw new CompilationException(e.getMessage(), e);
            }
            catch (WebServicesException e) {
                // A missing server runtime, a missing compiler class or a compiler exception all
                // reach the caller as a CompilationException.
                throw new CompilationException(e.getMessage(), e);
            }
            if (!problems.isEmpty()) {
                // Clearing the detector means the next build creates a new one, rather than
                // skipping files that just failed.
                project.setSessionProperty(CHANGE_DETECTOR, null);
                // The message is the compiler's whole captured output, not the returned problem
                // list.
                throw new CompilationException(messages.toString());
            }
        }
        // The refresh picks up files the compiler wrote directly to disk; then everything under
        // build is marked derived.
        project.getFolder("build").refreshLocal(IResource.DEPTH_INFINITE, monitor);
        PlatformUtil.setAllDerivedUnderBuildFolder(project, monitor);
    }

    public WebServiceCompiler getWebServiceCompiler(final AnnotationProcessorEnvironment env)
        throws WebServicesException, InvalidWebServiceException {
        // Without a project there is nowhere to find services or to build.
        if (_project == null)
            throw new WebServicesException("no project to compile");
        // validate and compile both run against this runtime's project, and env is captured for
        // validate.
        return new WebServiceCompiler() {
            public void validate(Collection<TypeDeclaration> webServices) {
                validateTypes(env, webServices);
            }

            public void compile() throws WebServicesException, CompilationException {
                compileProject();
            }
        };
    }

    /**
     * Passes no environment, so validate on the result does nothing and only compile has an
     * effect.
     */
    public WebServiceCompiler getWebServiceCompiler() throws WebServicesException {
        try {
            return getWebServiceCompiler(null);
        }
        catch (InvalidWebServiceException e) {
            throw new WebServicesException(e.getMessage(), e);
        }
    }

    /**
     * Runs the project build without a progress monitor, folding workspace failures and
     * invalid-service failures into WebServicesException.
     */
    private void compileProject() throws WebServicesException, CompilationException {
        try {
            buildProject(null);
        }
        catch (CoreException e) {
            throw new WebServicesException(e.getMessage(), e);
        }
        catch (InvalidWebServiceException e) {
            throw new WebServicesException(e.getMessage(), e);
        }
    }

    /**
     * Checks the server's rules on the types, or on every web service of the project when there
     * are none given, and reports each problem at the declaration on its line.
     */
    private void validateTypes(AnnotationProcessorEnvironment env, Collection<TypeDeclaration> types) {
        // Without an annotation environment there is no messager to report to, so validation is
        // skipped entirely.
        if (env == null)
            return;
        // A null collection means every service of the project. Each unit's primary type is looked
        // up in the environment by its dotted name, and units with no such type, or none known to
        // the environment, are dropped.
        if (types == null) {
            types = new ArrayList<TypeDeclaration>();
            for (ICompilationUnit unit : _project.findWebServices()) {
                TypeDeclaration t = unit.findPrimaryType() == null ? null
                    : env.getTypeDeclaration(unit.findPrimaryType().getFullyQualifiedName('.'));
                if (t != null)
                    types.add(t);
            }
        }
        // Groups declarations by absolute source file in first-seen order. Each list begins with
        // the first type seen in that file, followed by its methods, then any later type of the
        // same file with its methods.
        Map<File, List<Declaration>> byFile = new LinkedHashMap<File, List<Declaration>>();
        for (TypeDeclaration t : types) {
            SourcePosition pos = t.getPosition();
            // Types with no source file can be neither sent to the compiler nor located, so they
            // are skipped.
            if (pos == null || pos.file() == null)
                continue;
            List<Declaration> decls = byFile.computeIfAbsent(pos.file().getAbsoluteFile(), f -> new ArrayList<Declaration>());
            decls.add(t);
            decls.addAll(t.getMethods());
        }
        // If no type with a source file is left, the compiler is not called at all.
        if (byFile.isEmpty())
            return;
        List<String> problems;
        try {
            // Each distinct source file is sent once, in the map's order, together with the same
            // classpath used for builds.
            problems = jwsc("validate", new Class<?>[] { List.class, String.class },
                            new ArrayList<File>(byFile.keySet()), classpath());
        }
        catch (WebServicesException e) {
            // Failing to reach the compiler is reported once, without a position, and no
            // per-problem reports follow.
            env.getMessager().printError(e.getMessage());
            return;
        }
        for (String problem : problems) {
            // Each problem is read as four '|'-separated fields, and the limit of 4 keeps any '|'
            // inside the message. Example: "x|/w/src/a/Hello.java|12|bad return" gives the file
            // /w/src/a/Hello.java, the line "12" and the message "bad return"; the first field is
            // not used.
            String[] p = problem.split("\\|", 4);
            // The path is made absolute in the same way as the map keys, so two spellings of the
            // same path find the same list.
            List<Declaration> decls = byFile.get(new File(p[1]).getAbsoluteFile());
            Declaration at = null;
            // Among declarations whose position is on the reported line, the last one in the list
            // wins, so a method on the same line as its type is preferred.
            if (decls != null)
                for (Declaration d : decls)
                    if (d.getPosition() != null && String.valueOf(d.getPosition().line()).equals(p[2]))
                        at = d;
            // With no declaration on that line, the problem is pinned to the file's first type, so
            // it still shows in that file.
            if (at == null && decls != null)
                at = decls.get(0);
            // A file the compiler names that was never sent leaves no declaration, and the message
            // is printed without a position.
            if (at != null)
                env.getMessager().printError(at.getPosition(), p[3]);
            else
                env.getMessager().printError(p[3]);
        }
    }


    // ------------------------------------------------------------------
    // where a service is served
    // ------------------------------------------------------------------

    /** The primary type of the unit; NO_FILE when the unit is gone. */
    private org.eclipse.jdt.core.dom.TypeDeclaration primaryType() throws InvalidWebServiceException {
        // A missing or deleted unit counts as NO_FILE; when there is no unit at all, the exception
        // carries a null name.
        if (_unit == null || !_unit.exists())
            throw InvalidServiceReason.NO_FILE.exception(_unit == null ? null : _unit.getElementName());
        // The unit's source is parsed through ReaderUtil and its primary type is taken; callers
        // treat a null result as a unit that declares no type.
        CompilationUnit ast = ReaderUtil.parse(_unit, true);
        return ReaderUtil.getPrimaryType(ast);
    }

    /**
     * Reads one member of a type annotation matched by name. No match, or a marker or
     * single-member annotation, gives null.
     */
    private static String value(org.eclipse.jdt.core.dom.TypeDeclaration type, String annotation, String member) {
        Annotation a = ReaderUtil.findAnnotationMatch(type, annotation);
        return a instanceof NormalAnnotation ? ReaderUtil.getExpressionValue((NormalAnnotation) a, member) : null;
    }

    /** The service's path in its web application: its transport's serviceUri, else its class name. */
    public String getServiceUri() throws WebServicesException, InvalidWebServiceException {
        org.eclipse.jdt.core.dom.TypeDeclaration type = primaryType();
        if (type == null)
            throw new WebServicesException(_unit.getElementName() + " declares no type");
        // The http transport is read first, and the https transport only when http has no
        // serviceUri.
        String uri = value(type, "weblogic.jws.WLHttpTransport", "serviceUri");
        if (uri == null)
            uri = value(type, "weblogic.jws.WLHttpsTransport", "serviceUri");
        // An empty or absent value falls back to the simple class name, and a single leading slash
        // is dropped. Example: serviceUri "/hello" gives "hello", and class Hello with no
        // transport gives "Hello".
        return uri == null || uri.length() == 0 ? type.getName().getIdentifier() : uri.replaceFirst("^/", "");
    }

    public String getWSServiceName() {
        try {
            org.eclipse.jdt.core.dom.TypeDeclaration type = primaryType();
            String name = value(type, "javax.jws.WebService", "serviceName");
            // An explicit serviceName wins; otherwise the result is the simple class name plus
            // "Service", so class Hello gives "HelloService". A missing unit yields null instead
            // of an exception.
            return name == null || name.length() == 0 ? type.getName().getIdentifier() + "Service" : name;
        }
        catch (InvalidWebServiceException e) {
            return null;
        }
    }

    /** A service that has an https transport and no http one is served over https only. */
    public boolean requiresHttpsTraffic() {
        try {
            org.eclipse.jdt.core.dom.TypeDeclaration type = primaryType();
            // Both annotations are matched by name on the primary type, and a unit with no type,
            // or a missing unit, answers false.
            return type != null && ReaderUtil.findAnnotationMatch(type, "weblogic.jws.WLHttpsTransport") != null
                && ReaderUtil.findAnnotationMatch(type, "weblogic.jws.WLHttpTransport") == null;
        }
        catch (InvalidWebServiceException e) {
            return false;
        }
    }

    // ------------------------------------------------------------------
    // WSDL analysis for generation
    // ------------------------------------------------------------------

    public IGenInfo createGenInfo(IFile wsdlFile) {
        // The returned info stays empty until analyzeWsdl fills it.
        return new GenInfo(wsdlFile);
    }

    /** Reads the services, ports and bindings of the WSDL; the first port is selected. */
    public void analyzeWsdl(IGenInfo genInfo, IProgressMonitor monitor) throws InvocationTargetException {
        // Because of this cast, only infos made by createGenInfo here can be analysed.
        GenInfo info = (GenInfo) genInfo;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            // Namespace awareness is needed for getNamespaceURI and getLocalName to work in the
            // checks below.
            f.setNamespaceAware(true);
            Document doc = f.newDocumentBuilder().parse(info.getWsdlFile().getLocation().toFile());
            Element defs = doc.getDocumentElement();
            // The root must be a definitions element in the WSDL 1.1 namespace; anything else is
            // rejected before any service is read.
            if (!WSDL.equals(defs.getNamespaceURI()) || !"definitions".equals(defs.getLocalName()))
                throw new WebServicesException(info.getWsdlFile().getName() + " is not a WSDL 1.1 document");
            String tns = defs.getAttribute("targetNamespace");
            Map<String, String> portTypeOfBinding = new LinkedHashMap<String, String>();
            // Binding names are first mapped to the local part of their type attribute, because
            // ports refer to bindings by name.
            for (Element b : children(defs, "binding"))
                portTypeOfBinding.put(b.getAttribute("name"), local(b.getAttribute("type")));
            for (Element service : children(defs, "service")) {
                List<Port> ports = new ArrayList<Port>();
                for (Element port : children(service, "port")) {
                    // Example: binding="tns:HelloBinding" is reduced to HelloBinding, looked up in
                    // the binding map, and paired with the target namespace as the port's binding
                    // QName.
                    String binding = local(port.getAttribute("binding"));
                    String portType = portTypeOfBinding.get(binding);
                    // A port naming an unknown binding fails the whole analysis, while the
                    // services already read stay in the info.
                    if (portType == null)
                        throw new WebServicesException("port " + port.getAttribute("name") + " names no binding of the WSDL");
                    ports.add(new Port(service.getAttribute("name"), port.getAttribute("name"), new QName(tns, binding),
                                       javaName(portType)));
                }
                // A repeated service name replaces the earlier port list but keeps that name's
                // first position in the map.
                info._services.put(service.getAttribute("name"), ports);
            }
            // Selects the first port of the first service that has any, in document order. A
            // selection already present is kept.
            for (List<Port> ports : info._services.values())
                if (info._selected == null && !ports.isEmpty())
                    info._selected = ports.get(0);
        }
        catch (Exception e) {
            // WebServicesExceptions raised above are wrapped as they are; parser and I/O errors
            // get a message that names the file.
            throw new InvocationTargetException(e instanceof WebServicesException ? e
                : new WebServicesException("cannot read " + info.getWsdlFile().getName() + ": " + e.getMessage(), e));
        }
    }

    private static final String WSDL = "http://schemas.xmlsoap.org/wsdl/";

    /**
     * Only direct children in the WSDL namespace count, unlike a tag-name search, which would also
     * return nested elements.
     */
    private static List<Element> children(Element parent, String localName) {
        List<Element> result = new ArrayList<Element>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node n = nodes.item(i);
            if (n instanceof Element && WSDL.equals(n.getNamespaceURI()) && localName.equals(n.getLocalName()))
                result.add((Element) n);
        }
        return result;
    }

    private static String local(String qname) {
        // Strips a namespace prefix. With no colon, indexOf gives -1, so the whole name is kept;
        // for example "tns:Echo" gives "Echo" and "Echo" stays "Echo".
        return qname.substring(qname.indexOf(':') + 1);
    }

    /** The Java name the server's WSDL tool gives a port type. */
    private static String javaName(String name) {
        // Every character other than an ASCII letter, digit or underscore becomes '_', and '_' is
        // prepended when the first character cannot start an identifier. Example: "Echo-Port"
        // gives "Echo_Port", and "2Echo" gives "_2Echo".
        String n = name.replaceAll("[^A-Za-z0-9_]", "_");
        return Character.isJavaIdentifierStart(n.charAt(0)) ? n : "_" + n;
    }

    /** A port of a service, with its binding and the Java interface generated for it. */
    private static final class Port implements IGenInfo.Item {
        /**
         * service and name make up the full name shown for the port; binding is what
         * getSelectedSrcBindingName returns; javaInterface names the generated files.
         */
        final String service;
        final String name;
        final QName binding;
        final String javaInterface;

        Port(String service, String name, QName binding, String javaInterface) {
            this.service = service;
            this.name = name;
            this.binding = binding;
            this.javaInterface = javaInterface;
        }

        /**
         * Example: port EchoPort of service EchoService shows as EchoService/EchoPort.
         */
        public String getFullName() {
            return service + "/" + name;
        }
    }

    /** A service as a whole; selecting it selects its first port. */
    private static final class Service implements IGenInfo.Item {
        /**
         * Holds only the name; setSelected looks up the ports in GenInfo by this name.
         */
        final String name;

        Service(String name) {
            this.name = name;
        }

        public String getFullName() {
            return name;
        }
    }

    /**
     * Holds the analysed WSDL: the ports of each service in document order, and the current
     * selection, which starts null and is set by analyzeWsdl or setSelected.
     */
    private static final class GenInfo implements IGenInfo {
        private final IFile _wsdl;
        /**
         * The enclosing analyzeWsdl writes to this map directly.
         */
        private final Map<String, List<Port>> _services = new LinkedHashMap<String, List<Port>>();
        private Port _selected;

        GenInfo(IFile wsdl) {
            _wsdl = wsdl;
        }

        public IFile getWsdlFile() {
            return _wsdl;
        }

        public int getServiceCount() {
            return _services.size();
        }

        /**
         * True when any service has more than one port.
         */
        public boolean hasComplexServices() {
            for (List<Port> ports : _services.values())
                if (ports.size() > 1)
                    return true;
            return false;
        }

        public boolean hasPorts() {
            for (List<Port> ports : _services.values())
                if (!ports.isEmpty())
                    return true;
            return false;
        }

        public String getServiceName(int n) {
            // The index follows document order; an index outside 0 to count minus 1 throws
            // IndexOutOfBoundsException.
            return new ArrayList<String>(_services.keySet()).get(n);
        }

        /**
         * Flattens all ports, service by service, into a new list.
         */
        private List<Port> ports() {
            List<Port> all = new ArrayList<Port>();
            for (List<Port> ports : _services.values())
                all.addAll(ports);
            return all;
        }

        /**
         * true lists every port; false lists a new Service wrapper for each service name, so each
         * call returns new wrapper objects.
         */
        public List<IGenInfo.Item> getItems(boolean ports) {
            List<IGenInfo.Item> items = new ArrayList<IGenInfo.Item>();
            if (ports)
                items.addAll(ports());
            else
                for (String s : _services.keySet())
                    items.add(new Service(s));
            return items;
        }

        public void setSelected(IGenInfo.Item endpoint) {
            // A port is selected as it is, and a service selects its first port. A service without
            // ports leaves the selection unchanged.
            if (endpoint instanceof Port)
                _selected = (Port) endpoint;
            else if (endpoint instanceof Service && !_services.get(((Service) endpoint).name).isEmpty())
                _selected = _services.get(((Service) endpoint).name).get(0);
        }

        public QName getSelectedSrcBindingName() {
            return _selected == null ? null : _selected.binding;
        }

        public List<String> getInterfaceFileNames() {
            List<String> names = new ArrayList<String>();
            // Ports that share a port type produce one interface name, so the list holds no
            // duplicates and keeps first-seen order.
            for (Port p : ports())
                if (!names.contains(p.javaInterface + ".java"))
                    names.add(p.javaInterface + ".java");
            return names;
        }

        public List<String> getImplementationFileNames() {
            List<String> names = new ArrayList<String>();
            for (String i : getInterfaceFileNames())
                names.add(i.replace(".java", "Impl.java"));
            return names;
        }

        public String getSelectedInterfaceFileName() {
            // Null until a port is selected, and the same holds for the implementation name below.
            return _selected == null ? null : _selected.javaInterface + ".java";
        }

        public String getSelectedImplementationFileName() {
            return _selected == null ? null : _selected.javaInterface + "Impl.java";
        }
    }
}
