/* Stand-in for an annotation of the Beehive controls API that the WebLogic server carries (a host program, not rebuilt). */
package org.apache.beehive.controls.api.events;
import java.lang.annotation.*;
@Retention(RetentionPolicy.RUNTIME) @Target(ElementType.METHOD)
public @interface EventHandler { String field(); Class<?> eventSet(); String eventName(); }
