package weblogic.jws;
import java.lang.annotation.*;
/**
 * Declares a memberless runtime annotation allowed on both types and methods.
 */
@Retention(RetentionPolicy.RUNTIME) @Target({ElementType.TYPE, ElementType.METHOD})
public @interface MessageBuffer { }
