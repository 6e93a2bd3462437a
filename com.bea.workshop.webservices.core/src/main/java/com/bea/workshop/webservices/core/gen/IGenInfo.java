package com.bea.workshop.webservices.core.gen;

import java.util.List;

import javax.xml.namespace.QName;

import org.eclipse.core.resources.IFile;

/**
 * Describes a WSDL file chosen for generation and the binding or endpoint selected in it.
 */
public interface IGenInfo {
	// number of services in wsdl file
	int getServiceCount();

	boolean hasComplexServices();
	// the wsdl file used to generate
	IFile getWsdlFile();
	// the binding selected from the wsdl to generate for
	QName getSelectedSrcBindingName();

	List<String> getInterfaceFileNames();

	List<String> getImplementationFileNames();
	// sets the selected endpoint
	void setSelected(Item endpoint);
	// whether wsdl contains services and ports
	boolean hasPorts();
	// returns the name of the nth service
	String getServiceName(int n);

	String getSelectedImplementationFileName();
	String getSelectedInterfaceFileName();
	
	/**
	 * An entry returned by getItems, identified by its full name.
	 */
	static interface Item {
		String getFullName();
	}

	// returns the items of the wsdl, either its ports or its services
	List<IGenInfo.Item> getItems(boolean ports);

}
