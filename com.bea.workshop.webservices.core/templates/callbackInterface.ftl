<#include "java.ftl">
<#assign m = bean.methodBean>
@CallbackService
public interface ${bean.typeName} extends ${bean.superTypeName} {
<#if m.useAnnotation()>
    @WebMethod
</#if>
    public ${s(m.returnType)} ${m.methodName}(<@params m/>)<@throws m/>;
}
