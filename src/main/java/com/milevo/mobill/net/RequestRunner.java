package com.milevo.mobill.net;

/**
 * T is what the reply is turned into, such as JSONObject in JSONRequestRunner.
 */
public interface RequestRunner<T> {
  /**
   * Sends the request and answers the listener when the reply is in.
   */
  void call(ResponseListener<T> listener);
}
