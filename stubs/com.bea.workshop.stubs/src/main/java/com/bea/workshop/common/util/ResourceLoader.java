/*
 * Stand-in for the utilities of the maker's common plug-in: the texts of a class, read from the
 * properties file of the same name beside it and formatted with MessageFormat. A missing key gives
 * the key itself.
 */
package com.bea.workshop.common.util;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ResourceLoader {

  private final ResourceBundle _bundle;

  public ResourceLoader(Class<?> owner) {
    ResourceBundle bundle;
    try {
      bundle = ResourceBundle.getBundle(owner.getName(), java.util.Locale.getDefault(), owner.getClassLoader());
    }
    catch (MissingResourceException e) {
      bundle = null;
    }
    _bundle = bundle;
  }

  public String resource(String key) {
    try {
      return _bundle != null ? _bundle.getString(key) : key;
    }
    catch (MissingResourceException e) {
      return key;
    }
  }

  public String resource(String key, Object... args) {
    return MessageFormat.format(resource(key), args);
  }
}
