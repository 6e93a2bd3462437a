/* Stand-in for an annotation of the WebLogic server's API (weblogic.jar), a host program that is not rebuilt. */
package weblogic.wsee.jws;
public interface CallbackInterface { }
