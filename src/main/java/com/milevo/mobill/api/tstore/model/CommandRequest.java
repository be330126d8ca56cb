/*
 * Builds an immutable request that pairs a method name with a Parameter holding an app id, an
 * optional action and a list of product ids.
 */
package com.milevo.mobill.api.tstore.model;

import java.util.ArrayList;
import java.util.List;

public class CommandRequest {
  public final String method;
  public final Parameter param;

  private CommandRequest(String method, Parameter param) {
    this.method = method;
    this.param = param;
  }

  public static CommandRequest makeRequest(String method, Parameter param) {
    return new CommandRequest(method, param);
  }

  public static class Parameter {
    public final String appid;
    public final String action;
    /**
     * This list is never null. It stays empty when pids is null or when no ids are passed.
     */
    public final List<String> product_id = new ArrayList<>();

    private Parameter(String appid, String action, String... pids) {
      this.appid = appid;
      this.action = action;
      if (pids != null) {
        for (String arg : pids)
          product_id.add(arg);
      }
    }

    private Parameter(String appid, String... pids) {
      this.appid = appid;
      this.action = null;
      if (pids != null) {
        for (String arg : pids)
          product_id.add(arg);
      }
    }

    public static Parameter makeParam(String appid, String... pids) {
      return new Parameter(appid, pids);
    }

    /**
     * This overload is chosen only when the third argument is a String array. A call like
     * makeParam(appid, "a", "b") binds to the varargs overload, so "a" becomes a product id and
     * action stays null.
     */
    public static Parameter makeParam(String appid, String action, String[] pids) {
      return new Parameter(appid, action, pids);
    }
  }
}
