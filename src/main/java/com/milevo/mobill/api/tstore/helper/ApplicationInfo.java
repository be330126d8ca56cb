package com.milevo.mobill.api.tstore.helper;

import android.content.Context;
import android.os.Bundle;

import com.milevo.mobill.util.ApplicationUtils;

public class ApplicationInfo {
  public static  String getConfigurationsValue(Context context, String key ) {
    String keyToSearch = null;

    // Throws NullPointerException when the manifest has no meta-data, since the bundle is then
    // null. Returns null when the key is absent.
    Bundle mBundle =  ApplicationUtils.getAndroidManifestMetaData(context);
    for ( String name : mBundle.keySet() ) {
      if (name.equals(key)) {
        keyToSearch = (String)mBundle.get(name);
        break;
      }
    }

    return keyToSearch;
  }
}
