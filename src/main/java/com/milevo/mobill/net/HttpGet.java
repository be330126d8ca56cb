/*
 * Performs a GET through the shared OkHttp client. The parameters are encoded into the query
 * string, the status code is checked, and the body is read as UTF-8 and returned. A failure is
 * logged and thrown as an IOException carrying the status, headers and error body.
 */
package com.milevo.mobill.net;

import com.milevo.mobill.util.CodecUtils;
import com.milevo.mobill.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// GET
class HttpGet extends OKHttpTemplate {
  HttpGet(String url) {
    super(url);
  }

  /**
   * The parameters go into the query string whatever the bodyType, since a GET has no body.
   */
  @Override
  String getResponse() throws IOException {
    long requestTime = System.currentTimeMillis();
    String query = CodecUtils.encodeURLParameters(parameters);
    // An empty query leaves the URL as it is. Otherwise the query is joined with & when the URL
    // already has a ?, else with ?. For example, url a?x=1 with query y=2 gives a?x=1&y=2.
    String requestUrl = query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
    HttpURLConnection connection = client.open(new URL(requestUrl));

    InputStream in = null;
    try {
      connection.setRequestMethod(HttpMethod.GET.name());

      // getResponseCode sends the request and waits for the headers, so duration covers the wait
      // for the headers but not the reading of the body.
      int responseCode = connection.getResponseCode();
      long duration = System.currentTimeMillis() - requestTime;

      Logger.d("------------------------------ HTTP Request -------------------------------------------------------");
      Logger.d("URL: %s", requestUrl);
      Logger.d("Method: %s", HttpMethod.GET.name());
      Logger.d("---------------------------------------------------------------------------------------------------");

      // As in HttpPost, only 200 and 201 count as success.
      if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_CREATED) {
        // readStreamToString yields an empty body here when the connection has no error stream.
        IOException exception = new IOException("HTTP Response - " +
            responseCode + " " + connection.getResponseMessage()
            + "\n[HEADERS]\n" + getArrangedHeaders(connection.getHeaderFields())
            + "[BODY]\n" + CodecUtils.readStreamToString(connection.getErrorStream()));

        Logger.e(exception);
        throw exception;
      }

      in = connection.getInputStream();
      final String response = CodecUtils.readStreamToString(in);

      Logger.d("------------------------------ HTTP Response ------------------------------------------------------");
      Logger.d("responseCode: %d, responseTime:%dm/s", responseCode, duration);
      Logger.d("[ResponseBody]\n%s", response);
      Logger.d("---------------------------------------------------------------------------------------------------");
      return response;
    } finally {
      // Only the success stream is opened, so on the error path in is still null and closeQuietly
      // skips it.
      CodecUtils.closeQuietly(in);
    }
  }
}
