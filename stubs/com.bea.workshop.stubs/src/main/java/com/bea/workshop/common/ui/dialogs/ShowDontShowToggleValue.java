/*
 * Stand-in for the dialogs of the maker's common UI plug-in: the "don't show again" toggle.
 */
package com.bea.workshop.common.ui.dialogs;

public enum ShowDontShowToggleValue implements IToggleValue {
  SHOW, DONTSHOW;

  /** The constant of that name; anything else is SHOW. */
  public IToggleValue parse(String value) {
    return DONTSHOW.name().equals(value) ? DONTSHOW : SHOW;
  }
}
