/*
 * Holds the values a file template fills in when it generates a JWS control: the source WSDL,
 * package, target and implementation directories and binding name, plus two option flags.
 * contextId and templateId tie the bean to that one template. Apart from the flags, every field
 * starts as null until its setter is called.
 */
package com.bea.workshop.webservices.core.template;

public class JwsControlTemplateBean extends GenericTemplateBean {

	private String srcWsdl;

	private String packageName;

	private String targetDir;
	private String implDir;

	private String srcBindingName;
	/**
	 * Both flags are strings rather than booleans, starting as "True" and "False" until a setter
	 * overwrites them.
	 */
	private String autoDetectWrap = "True";
	private String jaxRpcWrappedArrayStyle = "False";

	@Override
	public String contextId() {
		// The same context id is returned for every instance.
		return "jwsControlBean";
	}

	@Override
	public String templateId() {
		return "com.bea.workshop.webservices.core.filetemplate.newJwsControl";
	}

	public String getImplDir() {
		return implDir;
	}

	public void setImplDir(String implDir) {
		this.implDir = implDir;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getSrcWsdl() {
		return srcWsdl;
	}

	public void setSrcWsdl(String sourceWsdl) {
		this.srcWsdl = sourceWsdl;
	}

	public String getTargetDir() {
		return targetDir;
	}

	public void setTargetDir(String targetDir) {
		this.targetDir = targetDir;
	}

	public String getSrcBindingName() {
		return srcBindingName;
	}

	public void setSrcBindingName(String srcBindingName) {
		this.srcBindingName = srcBindingName;
	}

	public String getAutoDetectWrapped() {
		return autoDetectWrap;
	}

	public void setAutoDetectWrapped(String autoDetectWrap) {
		this.autoDetectWrap = autoDetectWrap;
	}

	public String getJaxRPCWrappedArrayStyle() {
		return jaxRpcWrappedArrayStyle;
	}

	public void setJaxRPCWrappedArrayStyle(String jaxRpcWrappedArrayStyle) {
		this.jaxRpcWrappedArrayStyle = jaxRpcWrappedArrayStyle;
	}

}
