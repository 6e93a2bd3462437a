/*
 * Generates an Ant build script from a file template, runs it to produce web service code from a
 * WSDL, then cleans up and refreshes the workspace. createJWS drives the sequence: it ensures the
 * scratch "buildWSDL" folder exists, fills a JwsControlTemplateBean from the constructor inputs
 * and the optional binding name, renders that bean into build.xml, runs the script, deletes the
 * folder and refreshes the output locations. setSrcBindingName has to be called before createJWS
 * for the binding to reach the bean. If Ant fails with a CoreException, the verbose Ant log is
 * read back and carried in the thrown exception.
 */
package com.bea.workshop.webservices.core.gen;

import com.bea.workshop.common.filetemplate.core.FileTemplateDescriptor;
import com.bea.workshop.common.filetemplate.core.FileTemplateGenerationFailedException;
import com.bea.workshop.common.filetemplate.core.FileTemplateService;
import com.bea.workshop.common.filetemplate.core.IFileTemplateBean;
import com.bea.workshop.webservices.core.template.GenericTemplateBean;
import com.bea.workshop.webservices.core.template.JwsControlTemplateBean;
import com.bea.workshop.webservices.core.util.PlatformUtil;
import com.bea.workshop.wls.core.WlsRuntimeClassLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import org.eclipse.ant.core.AntRunner;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaModelException;

public class GenerationScript {

	/**
	 * The script and its log share this subfolder of the scratch container, so deleting the folder
	 * in createJWS removes both.
	 */
	private static final String BUILD_DIRNAME = "buildWSDL";
	private static final String SCRIPT_FILENAME = "build.xml";
	private static final String ANT_LOG_FILENAME = "JWSGenAnt.log";

	private IPackageFragment outputPackage;
	private IFile wsdl;
	private IFolder outputFolder;
	private IFile antScript;
	private String srcBindingName;
	private IFile antLogFile;
	/**
	 * When true, makeJwsTemplateBean passes the package root's directory as the implementation
	 * directory; otherwise it passes an empty string.
	 */
	private boolean generateImpl;
	private boolean useJaxRpcArrayStyle;
	
	public GenerationScript(IFile wsdl, IContainer scratchFolder,
			IPackageFragment outputPackage, IFolder outputFolder, boolean generateImpl, 
			boolean useJaxRpcArrayStyle) {
		this.wsdl = wsdl;
		this.outputPackage = outputPackage;
		this.outputFolder = outputFolder;
		this.antScript = scratchFolder.getFile(new Path(BUILD_DIRNAME).append(SCRIPT_FILENAME)); 
		this.antLogFile = scratchFolder.getFile(new Path(BUILD_DIRNAME).append(ANT_LOG_FILENAME));
		this.generateImpl = generateImpl;
		this.useJaxRpcArrayStyle = useJaxRpcArrayStyle;
	}
	
	public void setSrcBindingName(String name) {
		this.srcBindingName = name;
	}
	
	/**
	 * The folder must exist before the template writes build.xml into it. If runAnt throws, the
	 * delete step is skipped, so the script and log stay on disk. The refreshes let the workspace
	 * see files that Ant wrote directly to the file system.
	 */
	public void createJWS(IProgressMonitor monitor)
			throws InvocationTargetException, CoreException, FileTemplateGenerationFailedException, InterruptedException, IOException {
		// The cast holds because the script path is "buildWSDL/build.xml" under the scratch
		// container, so its parent is a folder.
		IFolder buildFolder = PlatformUtil.ensureFolder((IFolder)antScript.getParent(), monitor);
		createJWSGenerationScript();
		runAnt(monitor);
		buildFolder.delete(true, monitor);
		outputPackage.getCorrespondingResource().refreshLocal(IResource.DEPTH_INFINITE, monitor);
		outputFolder.refreshLocal(IResource.DEPTH_INFINITE, monitor);
	}

	protected IFile getWsdl() {
		return wsdl;
	}

	private void createJWSGenerationScript()
			throws JavaModelException, FileTemplateGenerationFailedException, InterruptedException {
		JwsControlTemplateBean bean = makeJwsTemplateBean();
		generateBuildScript(bean);
	}

	/**
	 * Looks up the template by the bean's id and points its output at the build folder, using a
	 * project-relative path and the name build.xml. The template context holds only this bean,
	 * keyed by its context id.
	 */
	private void generateBuildScript(GenericTemplateBean bean)
			throws FileTemplateGenerationFailedException, InterruptedException {
		FileTemplateDescriptor template = FileTemplateService.getFileTemplateDescriptorByID(bean.templateId());
		bean.setProjectRelativeOutputPath(antScript.getParent().getProjectRelativePath());
		bean.setOutputFileName(antScript.getName());
		HashMap<String, IFileTemplateBean> context = new HashMap<String, IFileTemplateBean>(1);
		context.put(bean.contextId(), bean);
		template.generate(antScript.getProject(), context, true);
	}


	
	/**
	 * Verbose logging to antLogFile is set up only when that field is non-null. The Ant classpath
	 * comes from the project's WlsRuntimeClassLoader adapter.
	 */
	private void runAnt(IProgressMonitor monitor)
	throws IOException, CoreException, InvocationTargetException {
		try {
			AntRunner runner = new AntRunner();
			if (antLogFile != null) {
				runner.addBuildLogger("org.apache.tools.ant.DefaultLogger");
				runner.setArguments(new String[] { "-verbose", "-logfile",
						antLogFile.getLocation().toFile().getAbsolutePath()});
			}
			runner.setBuildFileLocation(antScript.getLocation().toString());
			WlsRuntimeClassLoader builder = antScript.getProject().getAdapter(WlsRuntimeClassLoader.class);
			runner.setCustomClasspath(builder.getURLs());

			runner.run(monitor);
		} catch (CoreException ce) {
			// An IOException raised while reading the log propagates in place of this wrapped
			// exception.
			WebServicesException webex = new WebServicesException(getAntLogContents(), ce);
			throw new InvocationTargetException(webex);
		}
	}

	/**
	 * All locations are passed as absolute file system paths. A missing binding becomes "", and
	 * the array style flag becomes the string "True" or "False".
	 */
	private JwsControlTemplateBean makeJwsTemplateBean() throws JavaModelException {
		JwsControlTemplateBean bean = new JwsControlTemplateBean();
		bean.setSrcWsdl(getWsdl().getLocation().toFile().toString());
		bean.setPackageName(outputPackage.getElementName());
		bean.setTargetDir(outputFolder.getLocation().toFile().toString());
		bean.setSrcBindingName(srcBindingName == null ? "" : srcBindingName);
		bean.setJaxRPCWrappedArrayStyle(useJaxRpcArrayStyle ? "True" : "False");
		IPackageFragmentRoot pkgRoot = (IPackageFragmentRoot) outputPackage.getAncestor(IJavaElement.PACKAGE_FRAGMENT_ROOT);
		// The package fragment root is the source folder containing the output package. Its
		// location is used only when implementation classes are to be generated.
		bean.setImplDir(generateImpl ? pkgRoot.getCorrespondingResource().getLocation().toFile().toString() : "");
		return bean;
	}

	// converts rawPaths into URL Paths
	protected URL[] convertToURLArray(List<IPath> rawPaths) throws IOException {
		// Each IPath is turned into an OS-specific string and then into a file URL. An empty list
		// yields an empty array.
		URL[] urlPaths = new URL[rawPaths.size()];
		for (int i = 0; i < rawPaths.size(); i++) {
			urlPaths[i] = new File((rawPaths.get(i)).toOSString()).toURL();
		}
		return urlPaths;
	}

	/**
	 * Return the contents of the ant log file as a String.
	 * @throws CoreException 
	 */
	private String getAntLogContents() throws IOException, CoreException {
		// Returns "" if Ant never wrote the log, for example when it failed before logging
		// started.
		File f = antLogFile.getLocation().toFile();
		if (!f.exists()) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(f));
			for (String line = reader.readLine(); // read first line
			line != null; // check at top of loop
			line = reader.readLine()) { // read subsequent lines
				// Lines are rejoined with '\n' whatever their original terminators, which leaves a
				// trailing newline after the last line.
				builder.append(line).append('\n');
			}
		} finally {
			if (reader != null) {
				reader.close();
			}
		}
		return builder.toString();
	}
}
