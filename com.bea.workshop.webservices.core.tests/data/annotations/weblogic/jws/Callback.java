/*
 * Declares a memberless runtime annotation that may be placed only on fields.
 */
package weblogic.jws;
import java.lang.annotation.*;
@Retention(RetentionPolicy.RUNTIME) @Target(ElementType.FIELD)
public @interface Callback { }
