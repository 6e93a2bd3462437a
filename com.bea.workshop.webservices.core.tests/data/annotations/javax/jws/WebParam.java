/*
 * Declares a runtime annotation for parameters with name, targetNamespace and header members, all
 * of them defaulted.
 */
package javax.jws;
import java.lang.annotation.*;
@Retention(RetentionPolicy.RUNTIME) @Target(ElementType.PARAMETER)
public @interface WebParam { String name() default ""; String targetNamespace() default ""; boolean header() default false; }
