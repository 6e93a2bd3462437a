/*
 * Declares a memberless runtime annotation that may be placed only on types.
 */
package org.apache.beehive.controls.api.events;
import java.lang.annotation.*;
@Retention(RetentionPolicy.RUNTIME) @Target(ElementType.TYPE)
public @interface EventSet { }
