/*
 * Reads package details through the PackageManager: the manifest meta-data, a Base64 SHA digest of
 * the first signing certificate, and a device id. The device id is the SHA-1 hex of the Android ID
 * joined with the build serial. Lookup failures are logged and return null or an empty string
 * instead of throwing.
 */
package com.milevo.mobill.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ApplicationUtils {
  private static final String TAG = "[ApplicationManager]";
  private static final String HASH_ALGORITHM_SHA1 = "SHA-1";

  public static Bundle getAndroidManifestMetaData(Context context) {
    ApplicationInfo ai;
    Bundle metaData = null;

    try {
      ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
          PackageManager.GET_META_DATA);
      // metaData stays null when the package lookup fails, and ai.metaData is itself null if the
      // manifest declares no meta-data.
      metaData = ai.metaData;
    } catch (PackageManager.NameNotFoundException e) {
      Logger.e(e, "%s", e.getMessage());
    }

    return metaData;
  }

  public static String getDeviceIdentifierId(Context context) {
    String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    // Returns null when no Android ID is available. Otherwise the serial is appended before
    // hashing, or an empty string if the serial cannot be read.
    return androidId == null ? null : sha1hash(androidId + getDeviceSerialNumber());
  }


  public final static String getKeyHash(Context context) {
    try {
      PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
      Signature[] signatures = info.signatures;
      int i = 0;
      // Only the first signature is hashed. An empty array falls through to the empty-string
      // return.
      if (i < signatures.length) {
        Signature signature = signatures[i];
        MessageDigest md = MessageDigest.getInstance("SHA");
        md.update(signature.toByteArray());
        return Base64.encodeToString(md.digest(), Base64.DEFAULT);
      }
    } catch (PackageManager.NameNotFoundException we) {
      Logger.d(TAG + "getKeyHas Error:%s", we.getMessage());
    } catch (NoSuchAlgorithmException ae) {
      Logger.d(TAG + "getKeyHas Error:%s", ae.getMessage());
    }

    return "";
  }

  private static String getDeviceSerialNumber() {
    String serialNumber = "";

    try {
      // Build.SERIAL is read by reflection, so any failure, including access errors, leaves the
      // empty default.
      serialNumber = (String) Build.class.getField("SERIAL").get(null);
    } catch (Exception ignored) {
    }

    return serialNumber;
  }

  private static String sha1hash(String key) {
    return hashWithAlgorithm(HASH_ALGORITHM_SHA1, key);
  }

  private static String hashWithAlgorithm(String algorithm, String key) {
    MessageDigest hashalg;
    try {
      hashalg = MessageDigest.getInstance(algorithm);
    } catch (NoSuchAlgorithmException e) {
      return null;
    }

    // getBytes uses the platform default charset.
    hashalg.update(key.getBytes());
    byte[] digest = hashalg.digest();
    // Each byte becomes two lowercase hex digits, high nibble first, and the mask drops sign
    // extension. For example, byte -81 (0xAF) gives "a" then "f", and a 20-byte SHA-1 digest
    // yields 40 characters.
    StringBuilder builder = new StringBuilder();
    for (byte d : digest) {
      builder.append(Integer.toHexString((d >> 4) & 0xf));
      builder.append(Integer.toHexString((d >> 0) & 0xf));
    }
    return builder.toString();
  }
}
