package com.milevo.mobill.net;

/**
 * Receives the outcome of a RequestRunner call: exactly one of the two methods is called once.
 */
public interface ResponseListener<T> {
  /**
   * In JSONRequestRunner both methods are called on the main thread.
   */
  void onComplete(T result);

  void onException(Exception exception);
}
