package com.bea.workshop.webservices.core.runtimes;

import com.bea.workshop.wls.core.WlsRuntimeAdapterFactory;
import com.bea.workshop.wls.core.WlsRuntimeComponentType;

public final class WebServicesClassloaderAdapterFactory extends
		WlsRuntimeAdapterFactory {

	/**
	 * Both mappings use string class and bundle names with no compile-time check, so renaming
	 * WSRuntime or WSRuntimeImpl must be mirrored here. The jar is chosen by runtime version.
	 */
	public WebServicesClassloaderAdapterFactory() {
		/**
		 * For the following runtime interfaces, use this implementation.
		 */
		this.mapType(
				"com.bea.workshop.webservices.core.runtimes.WSRuntime",
				"com.bea.workshop.webservices.core.runtimes.WSRuntimeImpl");

		/**
		 * For the following runtime versions, use this specific jar.
		 */
		this.mapBundleVersion(WlsRuntimeComponentType.VERSION_10_0,
				"com.bea.workshop.webservices.core",
				"webservices_core_ws10.jar");
		this.mapBundleVersion(WlsRuntimeComponentType.VERSION_9_2,
				"com.bea.workshop.webservices.core",
				"webservices_core_ws9.jar");
	}
}
