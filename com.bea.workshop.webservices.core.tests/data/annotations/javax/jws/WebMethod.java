/*
 * Declares a runtime-visible method annotation whose three elements are all optional.
 */
package javax.jws;
import java.lang.annotation.*;
@Retention(RetentionPolicy.RUNTIME) @Target(ElementType.METHOD)
public @interface WebMethod { String operationName() default ""; String action() default ""; boolean exclude() default false; }
