package com.milevo.mobill.net;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * Sends the request on a background thread and answers the listener on the main thread, with the
 * reply parsed as a JSON object. A failed request or an unreadable reply goes to onException.
 */
public class JSONRequestRunner implements RequestRunner<JSONObject> {
  private final AbstractRequest.Builder builder;

  public JSONRequestRunner(AbstractRequest.Builder builder) {
    this.builder = builder;
  }

  @Override
  public void call(final ResponseListener<JSONObject> listener) {
    // Built on the calling thread, so builder changes after call do not affect this request.
    final AbstractRequest request = builder.build();
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          // Parsed on the background thread; a body that is not a JSON object throws here and goes
          // to onException.
          final JSONObject result = new JSONObject(request.getResponse());
          mainHandler.post(new Runnable() {
            @Override
            public void run() {
              listener.onComplete(result);
            }
          });
        } catch (final Exception e) {
          mainHandler.post(new Runnable() {
            @Override
            public void run() {
              listener.onException(e);
            }
          });
        }
      }
    }, "JSONRequestRunner");
    // A daemon thread, so a pending request does not keep the process alive.
    thread.setDaemon(true);
    thread.start();
  }
}
