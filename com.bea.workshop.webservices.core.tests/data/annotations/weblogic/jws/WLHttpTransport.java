package weblogic.jws;
import java.lang.annotation.*;
/**
 * Declares a runtime type annotation with portName, contextPath and serviceUri members, each
 * defaulting to empty.
 */
@Retention(RetentionPolicy.RUNTIME) @Target(ElementType.TYPE)
public @interface WLHttpTransport { String portName() default ""; String contextPath() default ""; String serviceUri() default ""; }
