/*
 * Builds org.json arrays, either from a list of objects or by joining two arrays in order. Each
 * result is a new array, and the inputs are left unchanged.
 */
package com.milevo.mobill.util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

public class JsonHelper {
  private JsonHelper() {
  }

  /**
   * Each object keeps its list position, and an empty list gives an empty array.
   */
  public static JSONArray toJSONArray(List<JSONObject> list) {
    JSONArray array = new JSONArray();
    for (JSONObject each : list) {
      array.put(each);
    }
    return array;
  }

  /**
   * A new array with the elements of first, then those of second.
   */
  public static JSONArray concat(JSONArray first, JSONArray second) {
    JSONArray array = new JSONArray();
    for (int i = 0; i < first.length(); i++) {
      array.put(first.opt(i));
    }
    for (int i = 0; i < second.length(); i++) {
      array.put(second.opt(i));
    }
    return array;
  }
}
