package com.milevo.mobill.net;

import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;

/**
 * Base of the HTTP requests; the connections are opened through OkHttp.
 */
abstract class OKHttpTemplate extends AbstractRequest {
  /**
   * One client for all requests, so they share its connection pool.
   */
  private static final OkHttpClient HTTP_CLIENT = new OkHttpClient();

  /**
   * A URL factory per request, over the shared client.
   */
  final OkUrlFactory client = new OkUrlFactory(HTTP_CLIENT);

  OKHttpTemplate(String url) {
    super(url);
  }

  /**
   * One "name: value, value" line per header, for error messages.
   */
  String getArrangedHeaders(Map<String, List<String>> headers) {
    StringBuilder builder = new StringBuilder();
    // Null headers give an empty string.
    if (headers != null) {
      for (Map.Entry<String, List<String>> header : headers.entrySet()) {
        builder.append(header.getKey()).append(": ");
        List<String> values = header.getValue();
        // Example: a header with values "a" and "b" gives "name: a, b". A null value list gives
        // just "name: ".
        for (int i = 0; values != null && i < values.size(); i++) {
          if (i != 0) {
            builder.append(", ");
          }
          builder.append(values.get(i));
        }
        builder.append("\n");
      }
    }
    return builder.toString();
  }
}
