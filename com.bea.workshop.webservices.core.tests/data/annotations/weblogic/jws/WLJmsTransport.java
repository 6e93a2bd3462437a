package weblogic.jws;
import java.lang.annotation.*;
/**
 * Declares a runtime type annotation with portName, queue and serviceUri members, each defaulting
 * to empty.
 */
@Retention(RetentionPolicy.RUNTIME) @Target(ElementType.TYPE)
public @interface WLJmsTransport { String portName() default ""; String queue() default ""; String serviceUri() default ""; }
