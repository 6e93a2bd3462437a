/*
 * Exception for a web service that failed to build; both constructors are private, so instances
 * come only from the nested reason enum, which formats its message key with a caller value.
 */
package com.bea.workshop.webservices.core.compiler;

import com.bea.workshop.webservices.core.WebServicesCoreMessages;

/**
 * Represents the Web Service failed to compile.
 */

public final class InvalidWebServiceException extends Exception {
  private static final long serialVersionUID = 1L;
  
    public enum InvalidServiceReason { 
      JAVA_ERROR("WebService.error.java_errors"), NO_FILE("WebService.error.no_file");
      
      private String _key;
      
      InvalidServiceReason(String key) {
        _key = key;
      }
      
      /**
       * Looks up the reason's key in the message bundle and fills in value; the overload below
       * also keeps e as the cause.
       */
      public InvalidWebServiceException exception(Object value) {
        return new InvalidWebServiceException(WebServicesCoreMessages.getFormattedString(_key, value));
      }
      public InvalidWebServiceException exception(Object value, Exception e) {
        return new InvalidWebServiceException(WebServicesCoreMessages.getFormattedString(_key, value), e);
      }
  };
  
  private InvalidWebServiceException(String message) {
    super(message);
  }

  private InvalidWebServiceException(String message, Exception e) {
    super(message, e);
  }


}
