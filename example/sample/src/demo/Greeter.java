/*
 * Beehive control interface declaring greet and a nested event set, Callback, with onGreeted.
 */
package demo;

import org.apache.beehive.controls.api.bean.ControlInterface;
import org.apache.beehive.controls.api.events.EventSet;

@ControlInterface
public interface Greeter {

    @EventSet
    interface Callback {
        void onGreeted(String who);
    }

    String greet(String who);
}
