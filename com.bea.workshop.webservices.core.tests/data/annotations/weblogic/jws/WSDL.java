package weblogic.jws;
import java.lang.annotation.*;
/**
 * Declares a runtime type annotation whose single exposed flag defaults to true.
 */
@Retention(RetentionPolicy.RUNTIME) @Target(ElementType.TYPE)
public @interface WSDL { boolean exposed() default true; }
