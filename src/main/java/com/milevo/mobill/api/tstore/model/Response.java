package com.milevo.mobill.api.tstore.model;

/**
 * A response of the T store plugin, read with Gson from its JSON.
 */
public class Response {
  /**
   * Null when the JSON has no "result" key.
   */
  private Result result;

  public Result getResult() {
    return result;
  }
}
