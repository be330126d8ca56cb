package com.pridalio.android.gamebase.base;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Static helpers over Build, TelephonyManager and Settings.Secure. Every call queries the platform
 * again, and nothing is cached.
 */
public class DeviceUtil {
    private static final String TAG = DeviceUtil.class.getSimpleName();

    /**
     * Return the hardware model of the device.
     *
     * @return the hardware model of the device
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Return the build version of the device.
     *
     * @return the build version of the device
     */
    public static String getBuildVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Return the ISO country code equivalent of the SIM provider's country code.
     *
     * @param context A context
     * @return The country code, retrieved from the SIM
     */
    public static String getSimCountry(Context context) {
        // The SIM and network getters reflect the current SIM and registration state, so results
        // can differ between calls or be empty without a SIM.
        TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telMgr.getSimCountryIso();
    }

    /**
     * Return the MCC+MNC (mobile country code + mobile network code) of the provider of the SIM.
     * 5 or 6 decimal digits.
     *
     * @param context A context
     * @return the MCC+MNC as a String, retrieved from the SIM
     */
    public static String getSimOperator(Context context) {
        TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telMgr.getSimOperator();
    }

    /**
     * Return the Service Provider Name (SPN), retrieved from the SIM.
     *
     * @param context A context
     * @return the Service Provider Name as a String, retrieved from the SIM
     */
    public static String getSimOperatorName(Context context) {
        TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telMgr.getSimOperatorName();
    }

    /**
     * Return the ISO country code equivalent of the current registered operator's country code.
     *
     * @param context A context
     * @return the country code as a String, retrieved from the network
     */
    public static String getNetworkCountryIso(Context context) {
        TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telMgr.getNetworkCountryIso();
    }

    /**
     * Return the numeric name (MCC+MNC) of current registered operator, retrieved from the network.
     *
     * @param context A context
     * @return the MCC+MNC as a String, retrieved from the network
     */
    public static String getNetworkOperator(Context context) {
        TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telMgr.getNetworkOperator();
    }

    /**
     * Return the alphabetic name of current registered operator, retrieved from the network.
     *
     * @param context A context
     * @return the operator name as a String, retrieved from the network
     */
    public static String getNetworkOperatorName(Context context) {
        TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telMgr.getNetworkOperatorName();
    }

    /**
     * Return the Android Id.
     *
     * @param context A context
     * @return the Android Id
     */
    public static String getAndroidId(Context context) {
        // Read fresh on each call. The result can be null, which generateDeviceKeyUsingAndroidId
        // treats as having no key.
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Generate a device key using the Android Id.
     *
     * @param context A context
     * @return the generated device key if available
     */
    public static String generateDeviceKeyUsingAndroidId(Context context) {
        // Returns null instead of throwing when no usable key exists, so callers need a fallback
        // such as generateDeviceKeyUsingUUID.
        String deviceKey = getAndroidId(context);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO ||
                deviceKey == null ||
                "0000000000000000".equals(deviceKey)) {
            // Old platforms and the all-zero Android Id give no usable device key
            return null;
        }

        // The 9774d56d682e549c Android Id is shared by many devices, so it is not used as a device key
        if ("9774d56d682e549c".equals(deviceKey)) {
            // Uses null rather than an empty string, so callers see the same no-key result as the
            // earlier checks.
            deviceKey = null;
        }

        return deviceKey;
    }

    /**
     * Generate a device key using the UUID.
     *
     * @return the generated device key
     */
    public static String generateDeviceKeyUsingUUID() {
        // The value comes from Utility.generateUUID and is not stored here, so keeping it stable
        // across calls is up to the caller.
        return Utility.generateUUID();
    }
}
