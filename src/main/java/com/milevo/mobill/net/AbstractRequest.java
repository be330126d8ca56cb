package com.milevo.mobill.net;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One HTTP request: the URL, how the parameters are sent and the parameters themselves. The
 * parameters hold only plain values, maps and lists, so Gson writes them as they are.
 */
public abstract class AbstractRequest {
  final String url;
  BodyType bodyType = BodyType.NORMAL;
  /**
   * LinkedHashMap keeps the parameters in the order they were added, which is their order in the
   * query or body.
   */
  final Map<String, Object> parameters = new LinkedHashMap<String, Object>();

  AbstractRequest(String url) {
    this.url = url;
  }

  /**
   * Sends the request on the calling thread and returns the response body.
   */
  abstract String getResponse() throws IOException;

  public static class Builder {
    private final String url;
    private HttpMethod method = HttpMethod.GET;
    private BodyType bodyType = BodyType.NORMAL;
    private final Map<String, Object> parameters = new LinkedHashMap<String, Object>();

    public Builder(String url) {
      this.url = url;
    }

    public Builder method(HttpMethod method) {
      this.method = method;
      return this;
    }

    public Builder enableJsonBody(boolean isEnabled) {
      this.bodyType = isEnabled ? BodyType.JSON : BodyType.NORMAL;
      return this;
    }

    /**
     * Adds every entry of the object. Nested org.json objects and arrays become maps and lists,
     * and JSONObject.NULL becomes null, since Gson would otherwise write their internals.
     */
    public Builder params(JSONObject params) {
      // A key added again, here or through addParameter, replaces the earlier value.
      parameters.putAll(toMap(params));
      return this;
    }

    public Builder addParameter(String key, Object value) {
      parameters.put(key, toPlainValue(value));
      return this;
    }

    /**
     * The method picks the concrete request. The parameters are copied, so later builder changes
     * do not reach the built request.
     */
    AbstractRequest build() {
      OKHttpTemplate request = OkHttpFactory.create(method, url);
      request.bodyType = bodyType;
      request.parameters.putAll(parameters);
      return request;
    }
  }

  private static Map<String, Object> toMap(JSONObject object) {
    Map<String, Object> map = new LinkedHashMap<String, Object>();
    Iterator<String> keys = object.keys();
    while (keys.hasNext()) {
      String key = keys.next();
      // opt returns the raw value without throwing for any key read here.
      map.put(key, toPlainValue(object.opt(key)));
    }
    return map;
  }

  /**
   * A null value stays a null entry; encodeURLParameters later leaves it out of a query.
   */
  private static Object toPlainValue(Object value) {
    if (value instanceof JSONObject) {
      return toMap((JSONObject) value);
    } else if (value instanceof JSONArray) {
      JSONArray array = (JSONArray) value;
      List<Object> list = new ArrayList<Object>();
      // Elements are converted one by one, so nesting is unwrapped at any depth.
      for (int i = 0; i < array.length(); i++) {
        list.add(toPlainValue(array.opt(i)));
      }
      return list;
    } else if (value == JSONObject.NULL) {
      return null;
    }
    // Strings, numbers, booleans and other values pass through unchanged.
    return value;
  }
}
