<#include "java.ftl">
@EventHandler(field = "${bean.fieldName}", eventSet = ${bean.eventSet}, eventName = "${bean.event}")
public ${s(bean.returnType)} <#if bean.methodName?has_content>${bean.methodName}<#else>${bean.fieldName}_${bean.event}</#if>(<@params bean/>)<@throws bean/> {
<#if !bean.returnTypeVoid>
    ${defaultReturn(bean)}
</#if>
}
