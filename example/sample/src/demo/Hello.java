/*
 * Web service HelloService, port HelloPort, with a Greeter control field, hi, which returns "hi "
 * plus the name, and one-way ping.
 */
package demo;

import javax.jws.Oneway;
import javax.jws.WebMethod;
import javax.jws.WebService;

import org.apache.beehive.controls.api.bean.Control;

@WebService(name = "HelloPort", serviceName = "HelloService")
public class Hello {

    @Control
    private Greeter greeter;

    @WebMethod
    public String hi(String name) {
        return "hi " + name;
    }

    @WebMethod
    @Oneway
    public void ping() {
    }
}
