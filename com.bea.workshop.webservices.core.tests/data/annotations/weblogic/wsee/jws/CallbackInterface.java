/*
 * Declares an empty marker interface for other interfaces to extend, as the callback interfaces in
 * the tests do.
 */
package weblogic.wsee.jws;
public interface CallbackInterface { }
