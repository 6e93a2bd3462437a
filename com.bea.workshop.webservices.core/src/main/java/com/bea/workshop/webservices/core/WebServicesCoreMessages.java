/*
 * Looks up user-visible texts by key in the resource bundle named after this class, which is
 * loaded once when the class initializes, and fills their placeholders with arguments.
 */
package com.bea.workshop.webservices.core;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The translatable texts of the plug-in, read from WebServicesCoreMessages.properties.
 */
public final class WebServicesCoreMessages {

  private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(WebServicesCoreMessages.class.getName());

  private WebServicesCoreMessages() {
  }

  /** The text of the key, or !key! when there is none. */
  public static String getString(String key) {
    try {
      return BUNDLE.getString(key);
    }
    catch (MissingResourceException e) {
      return '!' + key + '!';
    }
  }

  public static String getFormattedString(String key, Object... args) {
    // Placeholders such as {0} take the args in order, and a missing key formats as !key! instead
    // of throwing.
    return MessageFormat.format(getString(key), args);
  }
}
