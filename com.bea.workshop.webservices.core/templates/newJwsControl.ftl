<?xml version="1.0" encoding="UTF-8"?>
<!-- Generates the JWS of a WSDL with the server's WSDL-to-Java task, run on the server runtime's classpath. -->
<#assign b = jwsControlBean>
<project name="jws-from-wsdl" default="generate">
  <taskdef name="wsdlc" classname="com.bea.workshop.wls.tools.WsdlcTask"/>
  <target name="generate">
    <wsdlc srcWsdl="${b.srcWsdl?xml}" destJwsDir="${b.targetDir?xml}" destImplDir="${b.implDir?xml}"
           packageName="${b.packageName?xml}" srcBindingName="${b.srcBindingName?xml}"
           autoDetectWrapped="${b.autoDetectWrapped?xml}" jaxRPCWrappedArrayStyle="${b.jaxRPCWrappedArrayStyle?xml}"/>
  </target>
</project>
