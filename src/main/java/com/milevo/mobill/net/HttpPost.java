/*
 * Sends a POST request and returns the response body as a string, using the inherited client, url,
 * bodyType and parameters. The body is encoded either as URL-encoded form fields or as Gson JSON,
 * and the Content-Type header is set to match. The body is encoded once to send it and again for
 * the debug log. Any status other than 200 or 201 becomes an IOException that carries the status,
 * the headers and the error body.
 */
package com.milevo.mobill.net;

import com.google.gson.Gson;
import com.milevo.mobill.util.CodecUtils;
import com.milevo.mobill.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

// POST
class HttpPost extends OKHttpTemplate {
  HttpPost(String url) {
    super(url);
  }

  @Override
  String getResponse() throws IOException {
    long requestTime = System.currentTimeMillis();
    HttpURLConnection connection = client.open(new URL(url));

    if (bodyType.equals(BodyType.NORMAL)) {
      connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
    } else { // JSON
      connection.setRequestProperty("Content-Type", "application/json");
    }

    OutputStream out = null;
    InputStream in = null;
    try {
      // The method is set before getOutputStream, because that call connects, and the method
      // cannot be changed once connected.
      connection.setRequestMethod(HttpMethod.POST.name());
      out = connection.getOutputStream();
      out.write(parametersToByteValue());
      out.close();

      int responseCode = connection.getResponseCode();
      // The timing covers connecting, writing the body and waiting for the status line, but not
      // reading the response body.
      long duration = System.currentTimeMillis() - requestTime;

      Logger.d("------------------------------ HTTP Request -------------------------------------------------------");
      Logger.d("URL: %s", url);
      Logger.d("Method: %s", HttpMethod.POST.name());
      Logger.d("[RequestBody]\n%s", new String(parametersToByteValue(), "utf-8"));
      Logger.d("---------------------------------------------------------------------------------------------------");

      if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_CREATED) {
        IOException exception = new IOException("HTTP Response - " +
            connection.getResponseCode() + " " + connection.getResponseMessage()
            + "\n[HEADERS]\n" + getArrangedHeaders(connection.getHeaderFields())
            + "[BODY]\n" + CodecUtils.readStreamToString(connection.getErrorStream()));

        // Logger.e forwards to the error service even when logging is disabled, so the failure is
        // reported before it is thrown.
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
      // If the status check threw, in is still null at this point, so closeQuietly receives null
      // on that path.
      CodecUtils.closeQuietly(out);
      CodecUtils.closeQuietly(in);
    }
  }

  private byte[] parametersToByteValue() throws UnsupportedEncodingException {
    String params;

    // Any body type other than NORMAL is serialized as JSON, and either way the result is returned
    // as UTF-8 bytes.
    if (bodyType.equals(BodyType.NORMAL)) {
      params = CodecUtils.encodeURLParameters(parameters);
    } else { // JSON
      Gson gson = new Gson();
      params = gson.toJson(parameters);
    }

    return params.getBytes("utf-8");
  }
}
