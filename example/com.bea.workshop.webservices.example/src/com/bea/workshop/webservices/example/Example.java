/*
 * Drives the plug-in from a command line. run imports the given folder into a fresh workspace
 * project, then consumes the remaining arguments as a queue of commands, each taking its own
 * arguments from the front. Every command goes through the plug-in's public model, build, publish
 * and generation calls and prints the results to the output stream. waitForJobs is called after
 * builds and edits, so the printed state reflects finished background work. Input mistakes end
 * with a message and status 1; other exceptions also print a stack trace.
 */
package com.bea.workshop.webservices.example;

import com.bea.workshop.common.informant.informants.BaseInformant;
import com.bea.workshop.common.informant.metadata.InformantAnnotationMetadata;
import com.bea.workshop.common.informant.metadata.InformantAttributeMetadata;
import com.bea.workshop.common.informant.registry.AnnotationInformantRegistry;
import com.bea.workshop.common.informant.util.ASTUtil;
import com.bea.workshop.common.upgrade.IProjectUpgradeParticipant;
import com.bea.workshop.controls.core.model.ControlManager;
import com.bea.workshop.controls.core.model.IControl;
import com.bea.workshop.controls.core.model.IEventSet;
import com.bea.workshop.controls.core.model.IEventSetMethod;
import com.bea.workshop.webservices.core.gen.IGenInfo;
import com.bea.workshop.webservices.core.gen.JwsFromWsdlBuilder;
import com.bea.workshop.webservices.core.internal.WebServicesUpgradeParticipant;
import com.bea.workshop.webservices.core.model.ICallbackReference;
import com.bea.workshop.webservices.core.model.IControlReference;
import com.bea.workshop.webservices.core.model.IEventHandler;
import com.bea.workshop.webservices.core.model.IWebMethod;
import com.bea.workshop.webservices.core.model.IWebService;
import com.bea.workshop.webservices.core.model.IWebServiceModel;
import com.bea.workshop.webservices.core.model.WebServiceModelManager;
import com.bea.workshop.webservices.core.model.template.EventHandlerBean;
import com.bea.workshop.webservices.core.project.JavaProjectConfigurator;
import com.bea.workshop.webservices.core.publish.PreExportCompiler;
import com.bea.workshop.webservices.core.publish.WebServiceLaunchableAdapter;
import com.bea.workshop.webservices.core.publish.WebServiceModuleArtifactAdapter;
import com.bea.workshop.webservices.core.runtimes.WSRuntime;
import com.bea.workshop.webservices.core.upgrade.WebservicesCore92UpgradeParticipant;
import com.bea.workshop.webservices.core.util.WebServiceUtil;
import com.bea.workshop.wls.core.WlsRuntimeClassLoader;
import com.bea.workshop.wls.core.server.internal.WeblogicServer;
import com.bea.workshop.wls.core.server.internal.WeblogicServerBehaviour;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IModuleArtifact;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.IServerWorkingCopy;
import org.eclipse.wst.server.core.ServerCore;
import org.eclipse.wst.server.core.ServerUtil;
import org.eclipse.wst.server.core.util.HttpLaunchable;

/**
 * Imports a folder of the user's files (src/, WebContent/) into a Java project with the web
 * service facets, builds it, then runs the commands named on the command line through the
 * plug-in's public calls and prints what comes back.
 */
public class Example {

    /** A wrong input: its message is printed and the example exits with status 1. */
    private static final class InputError extends Exception {
        private static final long serialVersionUID = 1L;

        InputError(String message) {
            super(message);
        }
    }

    /**
     * The usage text is appended to input errors about missing arguments, unknown commands or a
     * folder without src.
     */
    private static final String USAGE = "usage: run <folder> <command>... where a command is one of\n"
        + "  build | model | informants <unit> | publish | export | wsdl <file> <package> | upgrade <folder>\n"
        + "  add-method <unit> <name> | remove-method <unit> <name> | add-callback <unit> <name>\n"
        + "  remove-callback <unit> <name> | add-handler <unit> <field> <event> | set-name <unit> <name>\n"
        + "  set-service-name <unit> <name> | set-buffered <unit> true|false\n"
        + "(<unit> is a source path under src, such as demo/Hello.java)";

    private final PrintStream _out;
    /**
     * Set by importFolder before any command runs, and every command works on this project.
     */
    private IProject _project;

    public Example(PrintStream out) {
        _out = out;
    }

    public int run(String[] args) {
        try {
            // At least a folder and one command are needed.
            if (args == null || args.length < 2)
                throw new InputError(USAGE);
            // The list is a mutable copy, because commands remove their name and arguments from
            // its front.
            List<String> commands = new ArrayList<String>(Arrays.asList(args).subList(1, args.length));
            importFolder(new File(args[0]));
            // Each pass handles one command and removes at least its name, so the loop ends.
            // Example: "dir add-method demo/Hello.java greet model" runs add-method with two
            // arguments, then model.
            while (!commands.isEmpty())
                run(commands);
            return 0;
        }
        catch (InputError e) {
            // Input errors print only their message.
            _out.println("error: " + e.getMessage());
            return 1;
        }
        catch (Exception e) {
            // Any other failure prints the exception and its stack trace; the exit status is 1
            // either way.
            _out.println("error: " + e);
            e.printStackTrace(_out);
            return 1;
        }
    }

    private static String take(List<String> commands, String command) throws InputError {
        // An empty queue means the command's arguments ran out, which is reported together with
        // the usage text.
        if (commands.isEmpty())
            throw new InputError(command + " needs more arguments\n" + USAGE);
        return commands.remove(0);
    }

    private void run(List<String> commands) throws Exception {
        String command = commands.remove(0);
        _out.println("== " + command);
        switch (command) {
            case "build": build(); break;
            case "model": model(); break;
            case "informants": informants(unit(take(commands, command))); break;
            case "publish": publish(); break;
            case "export": export(); break;
            case "wsdl": wsdl(take(commands, command), take(commands, command)); break;
            case "upgrade": upgrade(new File(take(commands, command))); break;
            case "add-method": {
                IWebService ws = service(take(commands, command));
                // Each model request returns a status; edit waits for background work, then prints
                // that status and the edited source.
                edit(ws, ws.requestAddWebMethod(take(commands, command)));
                break;
            }
            case "remove-method": {
                IWebService ws = service(take(commands, command));
                String name = take(commands, command);
                // An unknown method name is rejected before any request reaches the model.
                IWebMethod m = ws.getWebMethod(name);
                if (m == null)
                    throw new InputError("no web method " + name + " in " + ws.getName());
                edit(ws, m.requestRemove());
                break;
            }
            case "add-callback": {
                IWebService ws = service(take(commands, command));
                edit(ws, ws.requestAddCallbackMethod(take(commands, command)));
                break;
            }
            case "remove-callback": {
                IWebService ws = service(take(commands, command));
                String name = take(commands, command);
                IWebMethod m = null;
                // Callbacks are searched by name on the callback reference. A service without one
                // has no callbacks, and with duplicate names the last match is taken.
                if (ws.getCallbackReference() != null)
                    for (IWebMethod candidate : ws.getCallbackReference().getWebMethods())
                        if (candidate.getName().equals(name))
                            m = candidate;
                if (m == null)
                    throw new InputError("no callback method " + name + " in " + ws.getName());
                edit(ws, m.requestRemove());
                break;
            }
            case "add-handler": {
                IWebService ws = service(take(commands, command));
                // Argument order matters: the field is taken before the event.
                edit(ws, ws.requestCreateEventHandler(handler(ws, take(commands, command), take(commands, command))));
                break;
            }
            case "set-name": {
                IWebService ws = service(take(commands, command));
                edit(ws, ws.requestSetName(take(commands, command)));
                break;
            }
            case "set-service-name": {
                IWebService ws = service(take(commands, command));
                edit(ws, ws.requestSetServiceName(take(commands, command)));
                break;
            }
            case "set-buffered": {
                IWebService ws = service(take(commands, command));
                // Boolean.parseBoolean gives false for anything except "true" in any case, so a
                // misspelt value sets the service unbuffered.
                edit(ws, ws.requestSetBuffered(Boolean.parseBoolean(take(commands, command))));
                break;
            }
            default:
                throw new InputError("unknown command: " + command + "\n" + USAGE);
        }
    }

    // --------------------------------------------------------------------------------------------
    // the project
    // --------------------------------------------------------------------------------------------

    /** A new project "example" with the folder's src/ and WebContent/, the facets and a first build. */
    private void importFolder(File folder) throws Exception {
        // The folder must contain src; WebContent is optional and copy skips it when it is absent.
        if (!new File(folder, "src").isDirectory())
            throw new InputError(folder + " has no src folder\n" + USAGE);
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        _project = root.getProject("example");
        // A project left over from an earlier run is deleted together with its contents, so each
        // run starts clean.
        if (_project.exists())
            _project.delete(true, true, null);
        List<IClasspathEntry> classpath = new ArrayList<IClasspathEntry>();
        // The build path holds the default JRE plus each API jar of the server runtime as a
        // library.
        classpath.add(JavaRuntime.getDefaultJREContainerEntry());
        for (URL api : WlsRuntimeClassLoader.getInstance().getApiURLs())
            classpath.add(JavaCore.newLibraryEntry(new org.eclipse.core.runtime.Path(new File(api.toURI()).getPath()), null, null));
        // The project is created with src as its source folder and bin as its output folder before
        // any file is copied in.
        new JavaProjectConfigurator(_project).createProject(null, _project.getFolder("src"), _project.getFolder("bin"),
            classpath.toArray(new IClasspathEntry[classpath.size()]), new NullProgressMonitor());
        for (String dir : new String[] { "src", "WebContent" })
            copy(new File(folder, dir).toPath(), _project.getFolder(dir));
        // WEB-INF exists after import whether or not the folder had WebContent.
        create(_project.getFolder("WebContent/WEB-INF"));
        // Both web service facets are installed at their default versions.
        IFacetedProject fp = ProjectFacetsManager.create(_project, true, null);
        for (String facet : new String[] { WebServiceUtil.STANDARD_ANNOTATED_WEB_SERVICE_FEATURE_ID,
                                           WebServiceUtil.WLS_WEB_SERVICES_FEATURE_ID })
            fp.installProjectFacet(ProjectFacetsManager.getProjectFacet(facet).getDefaultVersion(), null, null);
        // A full build, then a wait for the background jobs, so later commands see built output
        // and updated models.
        _project.build(IncrementalProjectBuilder.FULL_BUILD, null);
        waitForJobs();
        _out.println("imported " + folder + " into project " + _project.getName() + " with facets "
            + fp.getProjectFacets());
    }

    private static void copy(Path from, IFolder to) throws Exception {
        if (!Files.isDirectory(from))
            return;
        // Files.walk holds an open directory stream, hence the try-with-resources.
        try (Stream<Path> files = Files.walk(from)) {
            for (Path f : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
                // Relative paths are converted to workspace form with '/' separators; for example
                // from/demo/Hello.java lands at to/demo/Hello.java.
                IFile file = to.getFile(from.relativize(f).toString().replace(File.separatorChar, '/'));
                // Parent folders are created first, because a file cannot be created in a missing
                // folder.
                create(file.getParent());
                file.create(Files.newInputStream(f), true, null);
            }
        }
    }

    private static void create(IContainer c) throws CoreException {
        // Recurses up to the first existing ancestor, then creates folders on the way back down.
        // The project is not an IFolder, so the recursion stops there.
        if (c instanceof IFolder && !c.exists()) {
            create(c.getParent());
            ((IFolder) c).create(true, true, null);
        }
    }

    private static void waitForJobs() throws InterruptedException {
        // Joins the auto-build job family first, then the model update family; both can still be
        // running in the background after a workspace change.
        Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
        Job.getJobManager().join(com.bea.workshop.common.model.AbstractExternalEventAdapter.UPDATE_FAMILY, null);
    }

    private IFile unit(String path) throws InputError {
        // Example: demo/Hello.java maps to src/demo/Hello.java in the project.
        IFile file = _project.getFile("src/" + path);
        if (!file.exists())
            throw new InputError("no source src/" + path);
        return file;
    }

    private IWebService service(String path) throws InputError {
        // A file the model manager does not treat as a service yields null, which is an input
        // error.
        IWebServiceModel model = WebServiceModelManager.getWebServiceModel(unit(path));
        if (model == null)
            throw new InputError("src/" + path + " is not a web service");
        return model.getWebService();
    }

    // --------------------------------------------------------------------------------------------
    // commands
    // --------------------------------------------------------------------------------------------

    private void build() throws Exception {
        _project.build(IncrementalProjectBuilder.FULL_BUILD, null);
        waitForJobs();
        int count = 0;
        for (IMarker m : _project.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE)) {
            // Markers on generated files under build/ are neither printed nor counted.
            if (m.getResource().getProjectRelativePath().toString().startsWith("build/"))
                continue;
            // Any severity other than error, including a marker with no severity, prints as a
            // warning; a missing line number prints as 0.
            _out.println(m.getResource().getProjectRelativePath() + ":" + m.getAttribute(IMarker.LINE_NUMBER, 0) + ": "
                + (m.getAttribute(IMarker.SEVERITY, 0) == IMarker.SEVERITY_ERROR ? "error: " : "warning: ")
                + m.getAttribute(IMarker.MESSAGE, ""));
            count++;
        }
        _out.println(count + " problem(s)");
    }

    private List<IFile> serviceFiles() throws CoreException {
        List<IFile> files = new ArrayList<IFile>();
        // Visits every resource under src; returning true descends into every folder.
        _project.getFolder("src").accept(r -> {
            if (r instanceof IFile && WebServiceUtil.isWebService((IFile) r))
                files.add((IFile) r);
            return true;
        });
        return files;
    }

    private void model() throws Exception {
        // Services are printed in the order the visitor meets their files.
        for (IFile file : serviceFiles())
            print(file.getProjectRelativePath().toString(), WebServiceModelManager.getWebServiceModel(file).getWebService());
    }

    private void print(String source, IWebService ws) {
        // One summary line per service, with the optional flags appended only when they are set.
        _out.println(source + ": service " + ws.getName() + ", service name " + ws.getServiceName()
            + ", endpoint interface " + ws.getServiceEndpointInterfaceType() + (ws.isSourceSplit() ? " (split)" : "")
            + (ws.isBuffered() ? ", buffered" : "") + (ws.isConversational() ? ", conversational" : ""));
        for (IWebMethod m : ws.getMethods())
            _out.println("  web method " + signature(m));
        ICallbackReference cb = ws.getCallbackReference();
        if (cb != null) {
            _out.println("  callback field " + cb.getFieldName() + " of " + cb.getFullyQualifiedType());
            for (IWebMethod m : cb.getWebMethods())
                _out.println("    callback " + signature(m));
        }
        for (IControlReference c : ws.getControlReferences())
            _out.println("  control " + c.getFieldName() + " of " + c.getFullyQualifiedType());
        for (IEventHandler h : ws.getEventHandlers())
            _out.println("  event handler " + h.getName() + " for " + h.getControlReferenceFieldName() + " "
                + h.getEventSetClassName() + "." + h.getEventName());
        // Service diagnostics come first, then method diagnostics prefixed with the method name.
        List<String> diagnostics = new ArrayList<String>();
        ws.getDiagnostics().forEach(d -> diagnostics.add(d.getLevel() + ": " + d.getMessage()));
        for (IWebMethod m : ws.getMethods())
            m.getDiagnostics().forEach(d -> diagnostics.add(m.getName() + ": " + d.getLevel() + ": " + d.getMessage()));
        for (String d : diagnostics)
            _out.println("  diagnostic " + d);
    }

    private static String signature(IWebMethod m) {
        // Example: a buffered one-way method void notify(String) with no phase prints "void
        // notify(String), buffered, one-way".
        String phase = m.getConversationPhase() == null ? "" : ", phase " + m.getConversationPhase();
        return m.getReturnType() + " " + m.getName() + "(" + String.join(", ", m.getParameterTypes()) + ")"
            + phase + (m.isBuffered() ? ", buffered" : "") + (m.isOneWay() ? ", one-way" : "")
            + (m.isImplemented() ? "" : ", not implemented");
    }

    private void edit(IWebService ws, IStatus status) throws Exception {
        // Waiting first means the source printed below is the file as the edit left it.
        waitForJobs();
        // A status that is not OK prints as CANCEL when its severity is CANCEL and as ERROR
        // otherwise, whatever its actual severity.
        _out.println(status.isOK() ? "OK" : status.getSeverity() == IStatus.CANCEL ? "CANCEL: " + status.getMessage()
            : "ERROR: " + status.getMessage());
        // The edited file is reached through the resource of the service model's artifact.
        IFile file = (IFile) ((IWebServiceModel) ws.getModel()).getArtifact().getResource();
        try (var in = file.getContents(true)) {
            _out.print(new String(in.readAllBytes(), file.getCharset()));
        }
    }

    /** The bean for a handler of the event of the control that the field holds. */
    private EventHandlerBean handler(IWebService ws, String field, String event) throws InputError {
        // Only the first field with the given name is examined. If its control has no such event,
        // the search ends with an error instead of trying other fields.
        for (IControlReference c : ws.getControlReferences()) {
            if (!c.getFieldName().equals(field))
                continue;
            // The field's type is looked up in the project's control model, and an unknown type
            // leads to the no-event error.
            IControl control = ControlManager.getControlModel(_project).findControlByTypeName(c.getFullyQualifiedType());
            if (control != null)
                for (IEventSet set : control.getEventSets())
                    for (IEventSetMethod m : set.getEvents())
                        if (m.getMethodName().equals(event)) {
                            EventHandlerBean bean = new EventHandlerBean();
                            bean.setIEventSetMethod(m);
                            bean.setFieldName(field);
                            // The handler method name is the field, an underscore and the event;
                            // for example, field timer and event onTimeout give timer_onTimeout.
                            bean.setMethodName(field + "_" + event);
                            return bean;
                        }
            throw new InputError("control field " + field + " has no event " + event);
        }
        throw new InputError("no control field " + field + " in " + ws.getName());
    }

    /** What the informants offer at the type and at its first method, as an annotation editor shows. */
    private void informants(IFile file) throws Exception {
        ICompilationUnit icu = JavaCore.createCompilationUnitFrom(file);
        // Files that are not services are refused before any parsing.
        if (!WebServiceUtil.isWebService(file))
            throw new InputError(file.getProjectRelativePath() + " is not a web service");
        ASTParser parser = ASTParser.newParser(AST.getJLSLatest());
        parser.setSource(icu);
        // Bindings are resolved, and the first top-level type is cast to TypeDeclaration and taken
        // as the service.
        parser.setResolveBindings(true);
        TypeDeclaration type = (TypeDeclaration) ((CompilationUnit) parser.createAST(null)).types().get(0);
        offer(icu, type, "TYPE");
        // Only the first method is examined, and only when the type has methods.
        if (type.getMethods().length > 0)
            offer(icu, type.getMethods()[0], "METHOD");
    }

    private void offer(ICompilationUnit icu, ASTNode node, String location) {
        // Informants are looked up for the unit's project and the web service content type.
        IContentType ct = Platform.getContentTypeManager().getContentType(WebServiceUtil.WEB_SERVICE_CONTENT_TYPE_ID);
        String where = node instanceof MethodDeclaration ? "method " + ((MethodDeclaration) node).getName() : "type";
        for (BaseInformant informant : AnnotationInformantRegistry.getInstance().getInformants(icu.getJavaProject(), ct.getId())) {
            // Each informant gets the node, the location keyword, the content type and the
            // annotations already on the node.
            List<InformantAnnotationMetadata> offered = informant.getAnnotations(node, location, ct,
                ASTUtil.getAnnotationList((org.eclipse.jdt.core.dom.BodyDeclaration) node), icu);
            for (InformantAnnotationMetadata a : offered) {
                List<String> defaults = new ArrayList<String>();
                // Only attributes that have a symbolic default are listed.
                for (InformantAttributeMetadata attr : a.getAttributeDetail())
                    if (attr.getSymbolicDefault() != null)
                        defaults.add(attr.getAttributeName() + "=" + attr.getSymbolicDefault());
                _out.println(where + " (" + informant.getClass().getSimpleName() + "): @" + a.getFullyQualifiedAnnoName()
                    + (a.isAllowed() ? "" : " (not allowed here)") + (defaults.isEmpty() ? "" : " defaults " + defaults));
            }
        }
    }

    private void publish() throws Exception {
        // A server left over from an earlier run is deleted before a new one with the same name is
        // created.
        IServer server = ServerCore.findServer("example-server");
        if (server != null)
            server.delete();
        IServerWorkingCopy wc = ServerCore.findServerType("com.bea.workshop.wls.server").createServer("example-server", null, null, null);
        wc.setHost("localhost");
        WeblogicServer wls = (WeblogicServer) wc.loadAdapter(WeblogicServer.class, null);
        // Fixed http and https ports, plus a deploy directory in the workspace location's .deploy
        // folder.
        wls.setPort(7001);
        wls.setHttpsPort(7002);
        wls.setDeployDirectory(_project.getWorkspace().getRoot().getLocation().append(".deploy").toOSString());
        IModule module = ServerUtil.getModule(_project);
        // The project's module is added before the save, so the full publish deploys it.
        wc.modifyModules(new IModule[] { module }, null, null);
        server = wc.save(true, null);
        IStatus status = server.publish(IServer.PUBLISH_FULL, null);
        // On failure, the first child status, when there is one, adds detail to the message.
        _out.println(status.isOK() ? "published" : "publish failed: " + status.getMessage()
            + (status.getChildren().length > 0 ? " " + status.getChildren()[0].getMessage() : ""));
        File deployed = ((WeblogicServerBehaviour) server.loadAdapter(WeblogicServerBehaviour.class, null))
            .getModuleDeployDirectory(module).toFile();
        _out.println("published folder " + deployed);
        listFiles(deployed.toPath());
        for (IFile file : serviceFiles()) {
            // For each service, the module artifact and launchable adapters give the test client
            // URL. A service without an artifact or an HTTP launchable prints nothing.
            IModuleArtifact artifact = new WebServiceModuleArtifactAdapter().getModuleArtifact(JavaCore.createCompilationUnitFrom(file));
            Object launchable = artifact == null ? null : new WebServiceLaunchableAdapter().getLaunchable(server, artifact);
            if (launchable instanceof HttpLaunchable)
                _out.println("Test Client of " + file.getName() + ": " + ((HttpLaunchable) launchable).getURL());
        }
    }

    private void listFiles(Path dir) throws IOException {
        // A missing directory prints nothing.
        if (!Files.isDirectory(dir))
            return;
        try (Stream<Path> files = Files.walk(dir)) {
            // Paths are printed relative to the directory and sorted, so the listing is the same
            // from run to run.
            files.filter(Files::isRegularFile).sorted().forEach(f -> _out.println("  " + dir.relativize(f)));
        }
    }

    private void export() throws Exception {
        // Builds the project through PreExportCompiler, then lists what landed in the output
        // folder.
        PreExportCompiler.buildProject(_project, null);
        _out.println("built for export into build/jws/weboutput:");
        listFiles(_project.getFolder("build/jws/weboutput").getLocation().toFile().toPath());
    }

    private void wsdl(String path, String packageName) throws Exception {
        IFile wsdl = _project.getFile(path);
        if (!wsdl.exists())
            throw new InputError("no file " + path);
        // The runtime is closed in finally even when analysis fails, and the filled info is still
        // used after close.
        WSRuntime runtime = _project.getAdapter(WSRuntime.class);
        IGenInfo info;
        try {
            info = runtime.createGenInfo(wsdl);
            runtime.analyzeWsdl(info, null);
        }
        finally {
            runtime.close();
        }
        for (IGenInfo.Item item : info.getItems(true))
            _out.println("port " + item.getFullName());
        // The ports are printed first; a WSDL without any port is then an input error.
        if (!info.hasPorts())
            throw new InputError(path + " has no port to generate for");
        // The first port in document order is selected for generation.
        info.setSelected(info.getItems(true).get(0));
        // The package is created under src with force set.
        IPackageFragment pkg = JavaCore.create(_project).getPackageFragmentRoot(_project.getFolder("src"))
            .createPackageFragment(packageName, true, null);
        new JwsFromWsdlBuilder(info, pkg, true, false).buildJws(null);
        // The generated jar is looked for in WEB-INF/lib under the WSDL's name with every dot
        // replaced; for example hello.wsdl gives hello_wsdl.jar.
        IFile jar = _project.getFile("WebContent/WEB-INF/lib/" + wsdl.getName().replace('.', '_') + ".jar");
        _out.println("generated " + jar.getProjectRelativePath() + ":");
        try (java.util.jar.JarFile j = new java.util.jar.JarFile(jar.getLocation().toFile())) {
            j.stream().forEach(e -> _out.println("  " + e.getName()));
        }
        _out.println("generated " + pkg.getResource().getProjectRelativePath() + "/" + info.getSelectedImplementationFileName());
        // the web application's libraries are on its build path
        IJavaProject jp = JavaCore.create(_project);
        // The raw classpath is copied, extended with the jar, and set back as a whole.
        List<IClasspathEntry> entries = new ArrayList<IClasspathEntry>(Arrays.asList(jp.getRawClasspath()));
        entries.add(JavaCore.newLibraryEntry(jar.getFullPath(), null, null));
        jp.setRawClasspath(entries.toArray(new IClasspathEntry[entries.size()]), null);
    }

    /** Opens a project folder of an older version and runs the upgrade participants on it. */
    private void upgrade(File folder) throws Exception {
        // Only a folder that contains a .project file is accepted.
        if (!new File(folder, ".project").exists())
            throw new InputError(folder + " is not a project folder");
        // Every regular file is copied to a temporary folder, so the upgrade changes the copy and
        // not the given folder.
        Path copy = Files.createTempDirectory("upgrade");
        try (Stream<Path> files = Files.walk(folder.toPath())) {
            for (Path f : files.collect(Collectors.toList()))
                if (Files.isRegularFile(f)) {
                    Path to = copy.resolve(folder.toPath().relativize(f));
                    Files.createDirectories(to.getParent());
                    Files.copy(f, to);
                }
        }
        IProject old = ResourcesPlugin.getWorkspace().getRoot().getProject("example-old");
        // A project left over from an earlier run is deleted together with its contents.
        if (old.exists())
            old.delete(true, true, null);
        // The description is read from the copy's .project, so the project lives in the temporary
        // folder.
        old.create(ResourcesPlugin.getWorkspace().loadProjectDescription(
            new org.eclipse.core.runtime.Path(copy.resolve(".project").toString())), null);
        old.open(null);
        for (IProjectUpgradeParticipant p : new IProjectUpgradeParticipant[] { new WebServicesUpgradeParticipant(),
                                                                               new WebservicesCore92UpgradeParticipant() }) {
            String name = p.getClass().getSimpleName();
            // A participant whose check fails is reported and skipped; otherwise its planned
            // actions are printed before it runs.
            if (!p.check(old)) {
                _out.println(name + ": nothing to upgrade");
                continue;
            }
            _out.println(name + ": will change " + p.getActions(old));
            p.execute(old, null);
        }
        // Prints the resulting natures and builders, and the facet settings file when it exists.
        _out.println("natures " + Arrays.toString(old.getDescription().getNatureIds()));
        _out.println("builders " + Arrays.stream(old.getDescription().getBuildSpec()).map(c -> c.getBuilderName())
            .collect(Collectors.toList()));
        IFile facets = old.getFile(".settings/org.eclipse.wst.common.project.facet.core.xml");
        if (facets.exists())
            try (var in = facets.getContents(true)) {
                _out.print(new String(in.readAllBytes(), "UTF-8"));
            }
    }
}
