/*
 * Declares a memberless marker annotation for methods, retained at runtime for reflection.
 */
package javax.jws;
import java.lang.annotation.*;
@Retention(RetentionPolicy.RUNTIME) @Target(ElementType.METHOD)
public @interface Oneway { }
