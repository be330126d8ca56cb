package com.milevo.mobill.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;

public class CodecUtils {
  /**
   * UTF-8 is always supported by Java, so the UnsupportedEncodingException paths do not occur in
   * practice.
   */
  private static final String DEFAULT_CHARSET = "utf-8";
  private static final Charset UTF_8 = Charset.forName(DEFAULT_CHARSET);
  private static final int BUFFER_SIZE = 1024;

  private CodecUtils() {
  }

  /**
   * UTF-8 bytes of the value in Base64, on one line.
   */
  public static String encodeBase64(String value) {
    // value must not be null. Example: "hi" gives "aGk=".
    return Base64.encodeToString(value.getBytes(UTF_8), Base64.NO_WRAP);
  }

  public static String decodeBase64(String encodedValue) {
    // DEFAULT also accepts wrapped input, and encodeBase64 output decodes back to the same text.
    return new String(Base64.decode(encodedValue, Base64.DEFAULT), UTF_8);
  }

  /**
   * Reads the stream to its end as UTF-8. A null stream, such as a missing error stream, gives
   * an empty string. The stream is not closed.
   */
  public static String readStreamToString(InputStream in) throws IOException {
    if (in == null) {
      return "";
    }

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[BUFFER_SIZE];
    int n;
    while ((n = in.read(buffer)) != -1) {
      out.write(buffer, 0, n);
    }
    // Bytes are collected first and decoded once, so a multi-byte character split across two reads
    // stays whole.
    return out.toString(DEFAULT_CHARSET);
  }

  public static void closeQuietly(Closeable closeable) {
    if (closeable != null) {
      try {
        // A failure to close is dropped.
        closeable.close();
      } catch (IOException ignored) {
      }
    }
  }

  /**
   * "key=value&key=value", both sides URL-encoded as UTF-8; null values are left out.
   */
  public static String encodeURLParameters(Map<String, Object> parameters) throws UnsupportedEncodingException {
    StringBuilder builder = new StringBuilder();
    for (Map.Entry<String, Object> parameter : parameters.entrySet()) {
      // Example: {a="1 2", b=null} gives "a=1+2". An empty map, or one holding only nulls, gives
      // an empty string.
      if (parameter.getValue() == null) {
        continue;
      }
      if (builder.length() != 0) {
        builder.append("&");
      }
      builder.append(URLEncoder.encode(parameter.getKey(), DEFAULT_CHARSET));
      builder.append("=");
      builder.append(URLEncoder.encode(String.valueOf(parameter.getValue()), DEFAULT_CHARSET));
    }
    return builder.toString();
  }
}
