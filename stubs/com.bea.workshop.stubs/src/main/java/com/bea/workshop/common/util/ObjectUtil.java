/*
 * Stand-in for the utilities of the maker's common plug-in.
 */
package com.bea.workshop.common.util;

public final class ObjectUtil {

  private ObjectUtil() {
  }

  /** Null-safe equality. */
  public static boolean areEqual(Object a, Object b) {
    return a == null ? b == null : a.equals(b);
  }
}
