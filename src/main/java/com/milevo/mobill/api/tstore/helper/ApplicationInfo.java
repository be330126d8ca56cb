/*
 * Looks up one string value from the application's manifest meta-data by key, scanning its keys
 * and returning null when no key matches.
 */
package com.milevo.mobill.api.tstore.helper;

import android.content.Context;
import android.os.Bundle;

import com.milevo.mobill.util.ApplicationUtils;

public class ApplicationInfo {
  public static  String getConfigurationsValue(Context context, String key ) {
    String value = null;

    Bundle metaData =  ApplicationUtils.getAndroidManifestMetaData(context);
    for ( String name : metaData.keySet() ) {
      if (name.equals(key)) {
        value = (String)metaData.get(name);
        break;
      }
    }

    return value;
  }
}
