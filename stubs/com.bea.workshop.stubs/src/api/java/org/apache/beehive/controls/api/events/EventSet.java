/* Stand-in for an annotation of the Beehive controls API that the WebLogic server carries (a host program, not rebuilt). */
package org.apache.beehive.controls.api.events;
import java.lang.annotation.*;
@Retention(RetentionPolicy.RUNTIME) @Target(ElementType.TYPE)
public @interface EventSet { }
