/*
 * Builds web service code from a WSDL and packages it into a jar. A GenerationScript first runs
 * Ant, which writes a jar named after the WSDL into the folder from getInputWebInfLibFolder. The
 * .java files in that jar are extracted into the output source folder and compiled into a
 * temporary class folder, and the jar is replaced by a copy that includes those class files.
 * buildJws is the entry point: it turns every failure into a CoreException carrying the deepest
 * cause's message and, on success, marks folders under the build folder as derived. The extracted
 * sources, the temporary classes and the old jar are deleted along the way.
 */
package com.bea.workshop.webservices.core.gen;

import com.bea.workshop.common.filetemplate.core.FileTemplateGenerationFailedException;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.webservices.core.WebServicesCorePlugin;
import com.bea.workshop.webservices.core.compiler.CompileGeneratedFilesRunnable;
import com.bea.workshop.webservices.core.util.JarFileProxy;
import com.bea.workshop.webservices.core.util.PlatformUtil;
import com.bea.workshop.webservices.core.util.WebServiceProject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.namespace.QName;

import org.eclipse.core.internal.resources.ResourceException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.text.edits.MalformedTreeException;

public class JwsFromWsdlBuilder {

	/**
	 * deleteFile sleeps 200 ms after each failed attempt, so it makes at most 50 attempts before
	 * giving up (50 × 200 = 10000).
	 */
	private static final long MAX_WAIT_DELETE_TIME = 10000;
	
	private final boolean _shouldOverwriteImpl;
	private final boolean _jaxRpcArrayStyleImpl;
	
	private IGenInfo _wsdlInfo;
	private IPackageFragment _outputPackage;
	/**
	 * Project-relative folder that receives the compiled classes; buildJws0 deletes it at the end.
	 */
	private static final String TMP_CLASSES_LOCATION = "build/jws/.tmpclasses";
	

	public JwsFromWsdlBuilder(IGenInfo wsdl, IPackageFragment outputPackage,
			boolean overwriteImpl, boolean jaxRpcArrayStyleImpl) {
		this._wsdlInfo = wsdl;
		this._shouldOverwriteImpl = overwriteImpl;
		this._jaxRpcArrayStyleImpl = jaxRpcArrayStyleImpl;
		this._outputPackage = outputPackage;
	}


	
	private String getSrcBindingName() {
		QName bindingName = _wsdlInfo.getSelectedSrcBindingName();
		// QName.toString gives the "{namespace}local" form. With no selected binding, the empty
		// string is passed to the script.
		return bindingName != null ? bindingName.toString() : "";
	}

	/**
	 * A CoreException passes through unchanged, including one wrapped in an
	 * InvocationTargetException. Other wrapped causes are converted without logging; any other
	 * exception is logged first.
	 */
	public void buildJws(IProgressMonitor monitor) throws CoreException {

		try {
			buildJws0(_outputPackage, monitor);
		} catch(CoreException e) {
			throw e;
		} catch (InvocationTargetException ite) {
			Throwable cause = ite.getTargetException();
			if (cause instanceof CoreException) {
				throw (CoreException)cause;
			}
			IStatus status = PlatformUtil.createStatus(getRootCause(cause),cause);
			throw new CoreException(status);
		} catch (Exception e) {
			LoggingService.logException(WebServicesCorePlugin.getDefault(), e);
			IStatus status = PlatformUtil.createStatus(getRootCause(e),e);
			throw new CoreException(status);
		}
		// need to set any folders created as derived
		IProject project = _wsdlInfo.getWsdlFile().getProject();
		// Runs only after a successful build, because every failure path above throws.
		PlatformUtil.setAllDerivedUnderBuildFolder(project, monitor);
	}

	
	
	/**
	 * Follows getCause to the end of the chain and returns that throwable's message, which can be
	 * null.
	 */
	public String getRootCause(Throwable cause) {
		while(cause.getCause() != null) {
			cause = cause.getCause();
		}
		return cause.getMessage();
	}

	private void buildJws0(IPackageFragment outputPackage, IProgressMonitor monitor)
	throws CoreException, InvocationTargetException, FileTemplateGenerationFailedException, InterruptedException, IOException, MalformedTreeException, BadLocationException {
		IFile wsdlFile = _wsdlInfo.getWsdlFile();
		IProject project = wsdlFile.getProject();
    WebServiceProject ws = new WebServiceProject(JavaCore.create(project));
		IFolder outputFolder = ws.getInputWebInfLibFolder();
		IFolder srcFolder = ws.ensureOutputSourceFolder(monitor);
		// The scratch container is the source folder's parent, so buildWSDL is created beside the
		// source folder.
		GenerationScript script = new GenerationScript(wsdlFile, srcFolder.getParent(), outputPackage,
				outputFolder, _shouldOverwriteImpl, _jaxRpcArrayStyleImpl);
		script.setSrcBindingName(getSrcBindingName());
		script.createJWS(monitor);
		IFile jarFile = getJarFile(wsdlFile, outputFolder);
		JarFileProxy jarFileProxy = new JarFileProxy(jarFile.getLocation().toFile());
		IPath srcFolderPath = srcFolder.getFullPath();
		Collection<IFile> srcFiles = new ArrayList<IFile>();
		// srcFiles collects the extracted files; it later determines which class files go into the
		// jar and which sources get deleted.
		jarFileProxy.extractFiles(srcFiles, ".java", srcFolder, monitor);

		// compile extracted .java files into classes
		IFolder classFolder = project.getFolder(new Path(TMP_CLASSES_LOCATION));
		CompileGeneratedFilesRunnable compileJavaFiles = new CompileGeneratedFilesRunnable(
				project, srcFolder, classFolder);
		compileJavaFiles.run();
		// Refreshes so the workspace picks up the class files that the compile step wrote.
		project.refreshLocal(IResource.DEPTH_INFINITE, monitor);
		List<IFile> classFiles = getClassFiles(srcFolderPath, srcFiles, classFolder);
	
		File newJar = jarFileProxy.copyWithFiles(classFiles, classFolder.getFullPath());
		// The old jar is removed before newJar is renamed onto its path.
		deleteFile(jarFile, monitor);
		// if the rename fails, copy the new jar over the old location instead
		boolean moved = newJar.renameTo(jarFileProxy.getFile());
		if (!moved) {
			File dest = jarFileProxy.getFile();
			// Creates an empty destination file when it is missing, so the copy below has a
			// target.
			if (!dest.exists()) {
				dest.createNewFile();
			}
			if (dest.exists()) {
				InputStream in = null;
				OutputStream out = null;
		
				try {
					in = new FileInputStream(newJar);
					out = new FileOutputStream(dest);

					// Copy the bits from instream to outstream
					byte[] buf = new byte[1024];
					int len;
					// Copies in 1024-byte chunks until read returns -1 at end of stream.
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
				} finally{
					if (in != null) {
						in.close();
					}
					if (out != null) {
						out.close();
					}
				}
				newJar.delete();
			}
		}
		
		
		// Removes the extracted sources, so the generated code remains only inside the jar.
		for (IFile srcFile : srcFiles) {
			deleteFile(srcFile, monitor);
		}
		// remove temporary .class files
		classFolder.delete(true, monitor);
		project.refreshLocal(IResource.DEPTH_INFINITE, monitor);
	}

	/**
	 * Gives one class file handle per source file, named after it. For example, with a source
	 * folder /P/src, /P/src/com/x/A.java maps to com/x/A.class under classFolder.
	 */
	private static List<IFile> getClassFiles(IPath srcFolderPath,
			Collection<IFile> srcFiles, IFolder classFolder) {
		List<IFile> classFiles = new ArrayList<IFile>(srcFiles.size());
		for (IFile srcFile : srcFiles) {
			IPath cuPath = srcFile.getFullPath().removeFirstSegments(
					srcFolderPath.segmentCount());
			IPath classFilePath = cuPath.removeFileExtension().addFileExtension(
					"class");
			IFile classFile = classFolder.getFile(classFilePath);
			classFiles.add(classFile);
		}
		return classFiles;
	}

	private static IFile getJarFile(IFile wsdlFile, IFolder outputFolder) {
		// Every dot in the WSDL file name is replaced, so "a.b.wsdl" becomes "a_b_wsdl.jar".
		String wsdlName = wsdlFile.getFullPath().lastSegment().replace('.', '_') + ".jar";
		return outputFolder.getFile(wsdlName);
	}

	/** 
	 * unable to delete resource if write lock is held. This method allows extra
	 * time of up to 10 sec for the thread holding the lock to release it.
	 */
	private void deleteFile(IFile file, IProgressMonitor monitor)
			throws CoreException {
		long sleptTime = 0;
		while (sleptTime < MAX_WAIT_DELETE_TIME) {
			try {
				file.delete(true, monitor);
				return;
			} catch (ResourceException ce) {
				try {
					Thread.sleep(200);
					sleptTime += 200;
				} catch (InterruptedException x) {
					IStatus status = new Status(IStatus.ERROR,
							"com.bea.workshop.webservices.core", IStatus.ERROR, x
									.getLocalizedMessage(), x);
					throw new CoreException(status);
				}
			}
		}
		String msg = "JDT has not released write lock in "
				+ MAX_WAIT_DELETE_TIME + " milliseconds";
		IStatus status = new Status(IStatus.ERROR,
				"com.bea.workshop.webservices.core", IStatus.ERROR, msg,
				new Exception(msg));
		throw new CoreException(status);
	}

}
