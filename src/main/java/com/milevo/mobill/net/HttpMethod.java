package com.milevo.mobill.net;

/**
 * name() is sent as the request method.
 */
public enum HttpMethod {
  /**
   * Renaming a constant changes the method sent.
   */
  GET,
  POST
}
