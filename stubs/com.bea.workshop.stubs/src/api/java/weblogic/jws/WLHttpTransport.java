/* Stand-in for an annotation of the WebLogic server's API (weblogic.jar), a host program that is not rebuilt. */
package weblogic.jws;
import java.lang.annotation.*;
@Retention(RetentionPolicy.RUNTIME) @Target(ElementType.TYPE)
public @interface WLHttpTransport { String portName() default ""; String contextPath() default ""; String serviceUri() default ""; }
