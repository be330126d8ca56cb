/*
 * Answers network and locale questions for the device: a two-letter country code, whether any
 * network or Wi-Fi is connected, and a local non-loopback IP address. The SIM country is cached in
 * a static field after the first lookup.
 */
package com.milevo.mobill.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;

/**
 * Network Utility class
 */
public class NetworkUtils {
  /**
   * Shared by all callers. Once it is non-null, it is reused without querying TelephonyManager
   * again.
   */
  private static String simCountryIso = null;

  private NetworkUtils() {
  }

  public static String getLocale(Context context) {
    String country = getSimCountry(context);

    // The order is SIM country, then the default locale's country, then "ZZ". Any value longer
    // than two characters is cut, so "usa" becomes "us".
    if (ObjectUtils.isEmpty(country)) {
      country = Locale.getDefault().getCountry();
      if (ObjectUtils.isEmpty(country)) {
        country = "ZZ";
      } else if (country.length() > 2) {
        country = country.substring(0, 2);
      }
    } else if (country.length() > 2) {
      country = country.substring(0, 2);
    }

    return country;
  }

  /**
   * Check network connection
   */
  public static boolean isNetworkConnected(Context context) {
    // Returns false when the service or the active network is absent.
    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (connectivityManager != null) {
      NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
      if (networkInfo != null) {
        return networkInfo.isConnected();
      }
    }
    return false;
  }

  /**
   * Check Wifi Connection
   */
  public static boolean isWifiConnected(Context context) {
    boolean bResult = false;

    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (connectivityManager != null) {
      // Only the Wi-Fi network is checked, whichever network is currently active.
      NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

      if (networkInfo != null) {
        bResult = networkInfo.isConnected();
      }
    }

    return bResult;
  }

  public static String getLocalIpAddress() {

    String localIP= "N/A";
    try {
      for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
        NetworkInterface intf = en.nextElement();
        for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
          InetAddress inetAddress = enumIpAddr.nextElement();
          // Each non-loopback address overwrites the previous one, so the last one enumerated
          // wins, whether IPv4 or IPv6. "N/A" remains if none exist or if enumeration fails.
          if (!inetAddress.isLoopbackAddress()) {
            localIP = inetAddress.getHostAddress();
          }
        }
      }
    } catch (SocketException ex) {
      Logger.e(ex, "%s", ex.getMessage());
    }
    return localIP;
  }

  private static String getSimCountry(Context context) {
    if (simCountryIso == null) {
      TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      simCountryIso = tm.getSimCountryIso();
    }
    return simCountryIso;
  }
}
