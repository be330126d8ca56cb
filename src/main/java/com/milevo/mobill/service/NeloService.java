package com.milevo.mobill.service;

import android.content.Context;
import android.util.Log;

/**
 * Stands in for the NELO log reporting SDK, which is not available: it keeps the init state and
 * the user id, and writes each report to the device log. Every method is safe before init.
 * It must not use Logger, because Logger.e reports here.
 */
public class NeloService {
  private static final String TAG = "NELO";

  /**
   * volatile, so a report from any thread sees the init flag and user id set on another.
   */
  private static volatile boolean isInit = false;
  private static volatile String userId;

  private NeloService() {
  }

  public static boolean isInit() {
    return isInit;
  }

  public static void init(Context context, String reportServer, int reportPort, String projectId, String projectVersion) {
    // The context, server, port and project are not kept; only the flag is set and a line logged.
    isInit = true;
    Log.i(TAG, String.format("init, project = %s, version = %s", projectId, projectVersion));
  }

  public static void setUserId(String aUserId) {
    userId = aUserId;
  }

  public static void error(Throwable throwable, int errorCode, String message) {
    // Before setUserId the user id is null, and String.format prints it as "null".
    Log.e(TAG, String.format("[%d] %s (%s)", errorCode, message, userId), throwable);
  }

  public static void debug(int errorCode, String message) {
    Log.d(TAG, String.format("[%d] %s (%s)", errorCode, message, userId));
  }
}
