/*
 * Declares a runtime type annotation with one ejbName member, defaulting to empty.
 */
package weblogic.ejbgen;
import java.lang.annotation.*;
@Retention(RetentionPolicy.RUNTIME) @Target(ElementType.TYPE)
public @interface Session { String ejbName() default ""; }
