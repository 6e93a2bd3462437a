/*
 * Stand-in for the component-model framework of the maker's common plug-in: a diagnostic with a
 * level and a message.
 */
package com.bea.workshop.common.model;

import java.util.Objects;

public class BaseDiagnostic implements IDiagnostic {

  private final Level _level;
  private final String _message;

  public BaseDiagnostic(Level level, String message) {
    _level = level;
    _message = message;
  }

  public Level getLevel() {
    return _level;
  }

  public String getMessage() {
    return _message;
  }

  @Override
  public boolean equals(Object o) {
    return o != null && o.getClass() == getClass() && _level == ((BaseDiagnostic) o)._level
        && Objects.equals(_message, ((BaseDiagnostic) o)._message);
  }

  @Override
  public int hashCode() {
    return Objects.hash(_level, _message);
  }

  @Override
  public String toString() {
    return _level + ": " + _message;
  }
}
