/*
 * Abstract runtime contract, built on CloseableRuntime, through which web service tooling gets a
 * project compiler and per-file compilers, binds the project and compilation unit it works on,
 * reads the service name, URI and HTTPS requirement, and analyzes WSDL input through an IGenInfo
 * made from a WSDL file. The adapter factory in this document maps this type's name to a named
 * implementation class, with a separate jar per server runtime version.
 */
package com.bea.workshop.webservices.core.runtimes;

import com.bea.workshop.common.util.classloader.CloseableRuntime;
import com.bea.workshop.webservices.core.compiler.InvalidWebServiceException;
import com.bea.workshop.webservices.core.compiler.WebServiceCompiler;
import com.bea.workshop.webservices.core.compiler.WebServiceProjectCompiler;
import com.bea.workshop.webservices.core.gen.IGenInfo;
import com.bea.workshop.webservices.core.gen.WebServicesException;
import com.bea.workshop.webservices.core.util.WebServiceProject;
import com.sun.mirror.apt.AnnotationProcessorEnvironment;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.ICompilationUnit;

public abstract class WSRuntime extends CloseableRuntime {

	public abstract WebServiceProjectCompiler getWebServiceProjectCompiler();

	public abstract WebServiceCompiler getWebServiceCompiler(
			AnnotationProcessorEnvironment env)
			throws WebServicesException,
			InvalidWebServiceException;

	public abstract WebServiceCompiler getWebServiceCompiler()
			throws WebServicesException;

	/**
	 * Declared to return a WSRuntime, so callers can chain it with setCompilationUnit.
	 */
	public abstract WSRuntime setProject(WebServiceProject project);

	/**
	 * Set the current ICompilationUnit.
	 */
	public abstract WSRuntime setCompilationUnit(ICompilationUnit cu);

	public abstract String getWSServiceName();

	public abstract boolean requiresHttpsTraffic();

	public abstract String getServiceUri() throws WebServicesException,
			InvalidWebServiceException;

	/**
	 * The IGenInfo can come from createGenInfo; failures reach the caller as
	 * InvocationTargetException.
	 */
	public abstract void analyzeWsdl(IGenInfo genInfo, IProgressMonitor monitor)
			throws InvocationTargetException;

	public abstract IGenInfo createGenInfo(IFile wsdlFile);

}
