<#include "java.ftl">
<#if bean.useAnnotation()>
@WebMethod
</#if>
public ${s(bean.returnType)} ${bean.methodName}(<@params bean/>)<@throws bean/><#if bean.isInterface()>;<#else> {
<#if bean.delegate??>
    <#if !bean.returnTypeVoid>return </#if>${bean.delegate.fieldName}.${bean.delegate.methodName}(<#list bean.delegate.paramNames as n>${n}<#sep>, </#sep></#list>);
<#elseif !bean.returnTypeVoid>
    ${defaultReturn(bean)}
</#if>
}</#if>
