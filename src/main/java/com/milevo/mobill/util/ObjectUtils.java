/*
 * Null-tolerant checks for emptiness and equality.
 */
package com.milevo.mobill.util;

import java.util.List;
import java.util.Map;

public class ObjectUtils {
  private ObjectUtils() {
  }

  public static boolean isEmpty(Object s) {
    boolean result = true;
    if (s != null) {
      result = false;
      if (s instanceof String) {
        String ns = (String) s;
        // The literal text "null" and whitespace-only strings count as empty. Non-null objects of
        // any other unhandled type, including primitive arrays, are never empty.
        if (ns.equals("null") || ns.trim().length() == 0) {
          result = true;
        }
      } else if (s instanceof Map) {
        result = ((Map) s).isEmpty();
      } else if (s instanceof List) {
        result = ((List) s).isEmpty();
      } else if (s instanceof Object[]) {
        result = ((Object[]) s).length == 0;
      }
    }
    return result;
  }

  public static boolean isEquals(Object obj1, Object obj2) {
    boolean result = true;

    // Two nulls are equal and a single null is not. Otherwise obj1.equals decides.
    if (obj1 == null && obj2 == null) {
      // do nothing
    } else if (obj1 == null) {
      result = false;

    } else if (obj2 == null) {
      result = false;

    } else if (!obj1.equals(obj2)) {
      result = false;
    }

    return result;
  }
}
