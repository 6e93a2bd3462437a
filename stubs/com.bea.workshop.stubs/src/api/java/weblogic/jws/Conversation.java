/* Stand-in for an annotation of the WebLogic server's API (weblogic.jar), a host program that is not rebuilt. */
package weblogic.jws;
import java.lang.annotation.*;
@Retention(RetentionPolicy.RUNTIME) @Target(ElementType.METHOD)
public @interface Conversation { enum Phase { START, CONTINUE, FINISH } Phase value() default Phase.CONTINUE; }
