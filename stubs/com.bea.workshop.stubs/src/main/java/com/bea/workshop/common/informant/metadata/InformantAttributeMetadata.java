/*
 * Stand-in for the annotation informant framework of the maker's common plug-in: one member of an
 * annotation, with its declared default, its current value and the default to show for it.
 */
package com.bea.workshop.common.informant.metadata;

public class InformantAttributeMetadata {

  private final String _name;
  private final String _type;
  private final String _defaultValue;
  private final String _value;
  private String _symbolicDefault;
  private boolean _enabled = true;

  public InformantAttributeMetadata(String name, String type, String defaultValue, String value) {
    _name = name;
    _type = type;
    _defaultValue = defaultValue;
    _value = value;
  }

  public String getAttributeName() {
    return _name;
  }

  public String getType() {
    return _type;
  }

  public String getDefaultValue() {
    return _defaultValue;
  }

  /** The value set in the source, or null. */
  public String getValue() {
    return _value;
  }

  public String getSymbolicDefault() {
    return _symbolicDefault;
  }

  public void setSymbolicDefault(String value) {
    _symbolicDefault = value;
  }

  public boolean isEnabled() {
    return _enabled;
  }

  public void setIsEnabled(boolean enabled) {
    _enabled = enabled;
  }

  @Override
  public String toString() {
    return _name + (_value != null ? "=" + _value : "") + (_symbolicDefault != null ? " [" + _symbolicDefault + "]" : "");
  }
}
