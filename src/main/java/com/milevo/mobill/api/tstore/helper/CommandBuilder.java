/*
 * Turns T store plugin commands into JSON strings. Each public method pairs a fixed command name
 * with parameters from CommandRequest.Parameter.makeParam. toJson then wraps both with
 * CommandRequest.makeRequest and serializes the result through Gson.
 */
package com.milevo.mobill.api.tstore.helper;

import com.google.gson.Gson;
import com.milevo.mobill.api.tstore.model.CommandRequest;

/**
 * Builds the JSON commands that TStoreInAppPurchase sends through IapPlugin.sendCommandRequest.
 */
public class CommandBuilder {

  public String requestPurchaseHistory(String appId, String... pids) {
    return toJson("request_purchase_history", CommandRequest.Parameter.makeParam(appId, pids));
  }

  public String requestProductInfo(String appId) {
    return toJson("request_product_info", CommandRequest.Parameter.makeParam(appId));
  }

  /**
   * The action string is passed to makeParam unchanged, ahead of the product ids.
   */
  public String changeProductProperties(String appId, String action, String... pids) {
    return toJson("change_product_properties", CommandRequest.Parameter.makeParam(appId, action, pids));
  }

  /**
   * A new Gson instance is created for each call.
   */
  private String toJson(String method, CommandRequest.Parameter param) {
    return new Gson().toJson(CommandRequest.makeRequest(method, param));
  }
}
