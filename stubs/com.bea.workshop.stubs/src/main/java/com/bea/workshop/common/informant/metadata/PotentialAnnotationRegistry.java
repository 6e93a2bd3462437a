/*
 * Stand-in for the annotation informant framework of the maker's common plug-in: the JWS
 * annotations an editor may offer, per location (TYPE, METHOD, FIELD, PARAMETER), for a JWS class,
 * a service endpoint interface and an implementation of one; the WebLogic value-added ones apart.
 */
package com.bea.workshop.common.informant.metadata;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class PotentialAnnotationRegistry {

  private static final String WS = "javax.jws.WebService";
  private static final String SOAP_BINDING = "javax.jws.soap.SOAPBinding";
  private static final String HANDLER_CHAIN = "javax.jws.HandlerChain";
  private static final String WEB_METHOD = "javax.jws.WebMethod";
  private static final String ONEWAY = "javax.jws.Oneway";
  private static final String WEB_RESULT = "javax.jws.WebResult";
  private static final String WEB_PARAM = "javax.jws.WebParam";
  private static final String EVENT_HANDLER = "org.apache.beehive.controls.api.events.EventHandler";
  private static final String CONTROL = "org.apache.beehive.controls.api.bean.Control";
  private static final String VERSION_REQUIRED = "org.apache.beehive.controls.api.versioning.VersionRequired";
  private static final String CALLBACK_SECURITY = "com.bea.control.ExternalCallbackTarget.CallbackSecurity";
  private static final String CALLBACK_ROLES = "weblogic.jws.security.CallbackRolesAllowed";
  private static final String CALLBACK = "weblogic.jws.Callback";
  private static final String CALLBACK_SERVICE = "weblogic.jws.CallbackService";
  private static final String CONVERSATION = "weblogic.jws.Conversation";
  private static final String CONVERSATIONAL = "weblogic.jws.Conversational";
  private static final String MESSAGE_BUFFER = "weblogic.jws.MessageBuffer";
  private static final String WSDL = "weblogic.jws.WSDL";
  private static final String[] TRANSPORTS = { "weblogic.jws.WLHttpTransport", "weblogic.jws.WLHttpsTransport",
      "weblogic.jws.WLJmsTransport", "weblogic.jws.WLLocalTransport" };

  private static final PotentialAnnotationRegistry INSTANCE = new PotentialAnnotationRegistry();

  private final Map<String, PotentialAnnotation> _all = new HashMap<String, PotentialAnnotation>();
  private final Map<String, String[]> _jws = new LinkedHashMap<String, String[]>();
  private final Map<String, String[]> _jwsInterface = new LinkedHashMap<String, String[]>();
  private final Map<String, String[]> _jwsImpl = new LinkedHashMap<String, String[]>();
  private final Map<String, String[]> _jwsValueAdded = new LinkedHashMap<String, String[]>();
  private final Map<String, String[]> _jwsInterfaceValueAdded = new LinkedHashMap<String, String[]>();
  private final Map<String, String[]> _jwsImplValueAdded = new LinkedHashMap<String, String[]>();

  private PotentialAnnotationRegistry() {
    for (String name : new String[] { SOAP_BINDING, HANDLER_CHAIN, WEB_METHOD, ONEWAY, WEB_RESULT, WEB_PARAM,
        EVENT_HANDLER, CONTROL, VERSION_REQUIRED, CALLBACK_SECURITY, CALLBACK_ROLES, CALLBACK, CONVERSATION,
        CONVERSATIONAL, MESSAGE_BUFFER, WSDL })
      _all.put(name, new PotentialAnnotation(name, false));
    for (String name : TRANSPORTS)
      _all.put(name, new PotentialAnnotation(name, false));
    _all.put(WS, new PotentialAnnotation(WS, true));
    _all.put(CALLBACK_SERVICE, new PotentialAnnotation(CALLBACK_SERVICE, true));

    _jws.put("TYPE", new String[] { WS, SOAP_BINDING, HANDLER_CHAIN });
    _jws.put("METHOD", new String[] { WEB_METHOD, ONEWAY, WEB_RESULT, EVENT_HANDLER, CALLBACK_SECURITY });
    _jws.put("PARAMETER", new String[] { WEB_PARAM });
    _jws.put("FIELD", new String[] { CONTROL, VERSION_REQUIRED });

    _jwsInterface.put("TYPE", new String[] { WS, SOAP_BINDING });
    _jwsInterface.put("METHOD", new String[] { WEB_METHOD, ONEWAY, WEB_RESULT });
    _jwsInterface.put("PARAMETER", new String[] { WEB_PARAM });

    _jwsImpl.put("TYPE", new String[] { WS, HANDLER_CHAIN });
    _jwsImpl.put("METHOD", new String[] { EVENT_HANDLER, CALLBACK_SECURITY });
    _jwsImpl.put("FIELD", new String[] { CONTROL, VERSION_REQUIRED });

    _jwsValueAdded.put("TYPE", concat(TRANSPORTS, CONVERSATIONAL, MESSAGE_BUFFER, WSDL, CALLBACK_SERVICE));
    _jwsValueAdded.put("METHOD", new String[] { CONVERSATION, MESSAGE_BUFFER, CALLBACK_ROLES });
    _jwsValueAdded.put("FIELD", new String[] { CALLBACK, CALLBACK_ROLES });

    _jwsInterfaceValueAdded.put("TYPE", new String[] { CALLBACK_SERVICE });
    _jwsInterfaceValueAdded.put("METHOD", new String[] { CONVERSATION, CALLBACK_ROLES });

    _jwsImplValueAdded.put("TYPE", concat(TRANSPORTS, CONVERSATIONAL, MESSAGE_BUFFER, WSDL));
    _jwsImplValueAdded.put("METHOD", new String[] { CONVERSATION, MESSAGE_BUFFER });
    _jwsImplValueAdded.put("FIELD", new String[] { CALLBACK, CALLBACK_ROLES });
  }

  private static String[] concat(String[] first, String... rest) {
    String[] all = new String[first.length + rest.length];
    System.arraycopy(first, 0, all, 0, first.length);
    System.arraycopy(rest, 0, all, first.length, rest.length);
    return all;
  }

  public static PotentialAnnotationRegistry get() {
    return INSTANCE;
  }

  public Map<String, PotentialAnnotation> getAllAnnotations() {
    return _all;
  }

  public Map<String, String[]> getJwsAnnotationList() {
    return _jws;
  }

  public Map<String, String[]> getJwsInterfaceAnnotationList() {
    return _jwsInterface;
  }

  public Map<String, String[]> getJwsImplAnnotationList() {
    return _jwsImpl;
  }

  public Map<String, String[]> getJwsValueAddedAnnotations() {
    return _jwsValueAdded;
  }

  public Map<String, String[]> getJwsInterfaceValueAddedAnnotations() {
    return _jwsInterfaceValueAdded;
  }

  public Map<String, String[]> getJwsImplValueAddedAnnotations() {
    return _jwsImplValueAdded;
  }
}
