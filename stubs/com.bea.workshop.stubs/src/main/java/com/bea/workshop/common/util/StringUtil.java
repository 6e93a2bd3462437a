/*
 * Stand-in for the utilities of the maker's common plug-in.
 */
package com.bea.workshop.common.util;

public final class StringUtil {

  private StringUtil() {
  }

  public static boolean isEmpty(String s) {
    return s == null || s.length() == 0;
  }

  /**
   * Drops the leading package segments, those that start in lower case:
   * weblogic.jws.Conversation.Phase.START gives Conversation.Phase.START.
   */
  public static String stripPackage(String name) {
    if (name == null)
      return null;
    int start = 0;
    while (start < name.length() && Character.isLowerCase(name.charAt(start))) {
      int dot = name.indexOf('.', start);
      if (dot < 0)
        break;
      start = dot + 1;
    }
    return name.substring(start);
  }
}
