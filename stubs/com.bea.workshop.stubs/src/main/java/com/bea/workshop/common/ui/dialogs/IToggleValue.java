/*
 * Stand-in for the dialogs of the maker's common UI plug-in: the value of a dialog's toggle, stored
 * in a preference as a string.
 */
package com.bea.workshop.common.ui.dialogs;

public interface IToggleValue {

  IToggleValue parse(String value);
}
