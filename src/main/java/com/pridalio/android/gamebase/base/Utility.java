/*
 * Holds static helpers used across the SDK: the app's signing key hash, random UUIDs, resource
 * lookup by name, a reflective search for a String constant in a class, and opening a URI in
 * another app. The methods share no state. containsStringInClass is what ZoneType.isValid relies
 * on to check a value against its public String constants.
 */
package com.pridalio.android.gamebase.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;

import com.pridalio.android.gamebase.base.log.Logger;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * sdk 내부에서 공통으로 사용하는 함수들로 구성된 utility 클래스
 *
 */
public class Utility {
    /**
     * Resources.getIdentifier returns 0 when no resource matches, so 0 marks a failed lookup.
     */
    public static final int INVALID_RESOURCE_ID = 0;

    private static final String TAG = Utility.class.getSimpleName();

    private static final String DOMAIN = Utility.class.getCanonicalName();

    /**
     * Hashes each signing certificate with the "SHA" digest and Base64-encodes the result. When
     * the package has several signatures, only the last hash is returned. A missing package or
     * digest algorithm gives null.
     */
    public static String getKeyHash(Context applicationContext) {
        try {
            String packageName = applicationContext.getPackageName();
            Logger.d(TAG, "PackageName: " + packageName);

            PackageInfo info = applicationContext.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);

            String keyHash = null;
            for (Signature signature : info.signatures) {
                // A new digest per signature keeps earlier bytes out of each hash.
                MessageDigest md = MessageDigest.getInstance("SHA");

                md.update(signature.toByteArray());

                keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Logger.d(TAG, "KeyHash: " + keyHash);
            }

            return keyHash;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String generateUUID() {
        return UUID.randomUUID().toString();
    }

    public static boolean isValidResourceId(int id) {
        return id != INVALID_RESOURCE_ID;
    }

    public static int getResourceId(@NonNull Context context, @NonNull String name, @NonNull String type) {
        Resources resources = context.getResources();
        String resPackageName = context.getPackageName();
        // Looks the name up in the app's own package, with a null name treated as the empty
        // string. A missing Resources object or an empty package name gives INVALID_RESOURCE_ID.
        // Example: name "app_name" with type "string" returns that string's id, while an unknown
        // name returns 0.
        return resources != null && !TextUtils.isEmpty(resPackageName) ? resources.getIdentifier(name != null ? name : "", type, resPackageName) : INVALID_RESOURCE_ID;
    }

    /**
     * Returns true only if a public String field, read from an instance made with the class's
     * no-argument constructor, equals userType exactly, case included. If the class is not found
     * or cannot be instantiated, the result is false. A field that cannot be read is logged and
     * skipped.
     */
    public static boolean containsStringInClass(@NonNull String className, @NonNull String userType) {
        Class c = null;
        Object myInstance = null;
        Field bField = null;
        String fVal = null;
        boolean isEquals = false;
        try {
            c = Class.forName(className);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "ClassNotFoundException : " + className + " : " + e.getMessage());
            return false;
        }

        try {
            myInstance = c.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "An error occurred in instantiating new class instance. : " + e.getMessage());
            return false;
        }

        // getFields lists only public fields, inherited ones included; static fields are read too,
        // since Field.get ignores the instance for them.
        Field[] fields = c.getFields();
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].getType() == String.class) {
                try {
                    bField = c.getField(fields[i].getName());
                    fVal = (String) bField.get(myInstance);
                    if (fVal != null && fVal.equals(userType)) {
                        isEquals = true;
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e(TAG, "An error occurred casting field to String. : " + e.getMessage());
                }
            }
        }
        return isEquals;
    }

    /**
     * Starts an ACTION_VIEW intent; startActivity throws ActivityNotFoundException if no app
     * handles the URI.
     */
    public static void openUrl(@NonNull Context context, @NonNull String uriString) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uriString));
        context.startActivity(intent);
    }
}
