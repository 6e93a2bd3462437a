/*
 * A web service class with one operation, marked one-way, that returns "fired".
 */
package demo;

import javax.jws.Oneway;
import javax.jws.WebMethod;
import javax.jws.WebService;

@WebService
public class Fire {

    @WebMethod
    @Oneway
    public String fire() {
        return "fired";
    }
}
