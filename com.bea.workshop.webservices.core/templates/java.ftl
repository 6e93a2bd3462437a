<#-- Parts of Java source shared by the model templates. Types in the beans are qualified and the
     request imports them, so a type is written by its simple names. -->
<#function s type><#return type?replace("([A-Za-z_$][A-Za-z0-9_$]*\\.)+(?=[A-Za-z_$])", "", "r")></#function>
<#macro params m><#list m.paramTypes as t>${s(t)} ${(m.paramNames[t?index])!("arg" + t?index)}<#sep>, </#sep></#list></#macro>
<#macro throws m><#if m.hasExceptions()> throws <#list m.exceptions as e>${s(e)}<#sep>, </#sep></#list></#if></#macro>
<#function defaultReturn m><#if m.returnTypeVoid><#return ""><#elseif m.returnTypeBoolean><#return "return false;"><#elseif m.returnTypePrimitive><#return "return 0;"><#else><#return "return null;"></#if></#function>
