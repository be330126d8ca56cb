package com.milevo.mobill.net;

/**
 * NORMAL sends the parameters as a URL-encoded form, JSON as a JSON object.
 */
public enum BodyType {
  /**
   * Only requests with a body use it; HttpGet ignores it.
   */
  NORMAL,
  JSON
}
