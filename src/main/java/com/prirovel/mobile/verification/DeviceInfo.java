package com.prirovel.mobile.verification;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.HashMap;

/**
 * Device information collected from the Android device
 */
final class DeviceInfo {
    // Lookup maps for metadata that is returned from TelephonyManager as ints

    /**
     * Mapping of network type int values to their corresponding literal names.
     */
    private static final HashMap<Integer, String> networkTypeNames = new HashMap<>();

    static {
        // Values with no entry here give a null networkTypeString.
        networkTypeNames.put(7, "NETWORK_TYPE_1xRTT");
        networkTypeNames.put(4, "NETWORK_TYPE_CDMA");
        networkTypeNames.put(2, "NETWORK_TYPE_EDGE");
        networkTypeNames.put(14, "NETWORK_TYPE_EHRPD");
        networkTypeNames.put(5, "NETWORK_TYPE_EVDO_0");
        networkTypeNames.put(6, "NETWORK_TYPE_EVDO_A");
        networkTypeNames.put(12, "NETWORK_TYPE_EVDO_B");
        networkTypeNames.put(1, "NETWORK_TYPE_GPRS");
        networkTypeNames.put(8, "NETWORK_TYPE_HSDPA");
        networkTypeNames.put(10, "NETWORK_TYPE_HSPA");
        networkTypeNames.put(15, "NETWORK_TYPE_HSPAP");
        networkTypeNames.put(9, "NETWORK_TYPE_HSUPA");
        networkTypeNames.put(11, "NETWORK_TYPE_IDEN");
        networkTypeNames.put(13, "NETWORK_TYPE_LTE");
        networkTypeNames.put(3, "NETWORK_TYPE_UMTS");
        networkTypeNames.put(0, "NETWORK_TYPE_UNKNOWN");
        networkTypeNames.put(17, "NETWORK_TYPE_TD_SCDMA");
        networkTypeNames.put(18, "NETWORK_TYPE_IWLAN");
    }

    /**
     * Mapping between phone type int values and their corresponding string values.
     */
    private static final HashMap<Integer, String> phoneTypeNames = new HashMap<>();

    static {
        phoneTypeNames.put(0, "PHONE_TYPE_NONE");
        phoneTypeNames.put(1, "PHONE_TYPE_GSM");
        phoneTypeNames.put(2, "PHONE_TYPE_CDMA");
        phoneTypeNames.put(3, "PHONE_TYPE_SIP");
    }

    /**
     * Mapping between connection type int values and their corresponding string values.
     */
    private static final HashMap<Integer, String> connectionTypeNames = new HashMap<>();

    static {
        // -1 is the value the constructor stores when there is no active network.
        connectionTypeNames.put(-1, "TYPE_UNKNOWN");
        connectionTypeNames.put(0, "TYPE_MOBILE");
        connectionTypeNames.put(1, "TYPE_WIFI");
        connectionTypeNames.put(4, "TYPE_MOBILE_DUN");
        connectionTypeNames.put(6, "TYPE_WIMAX");
        connectionTypeNames.put(7, "TYPE_BLUETOOTH");
        connectionTypeNames.put(8, "TYPE_DUMMY");
        connectionTypeNames.put(9, "TYPE_ETHERNET");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            connectionTypeNames.put(17, "TYPE_VPN");
        } else {
            connectionTypeNames.put(17, "TYPE_VPN");
        }
    }

    /**
     * Fields are read once at construction and are not refreshed.
     */
    String androidId = null;
    String appName = null;
    int appVersion;
    int callState;
    int dataState;
    String carrier = null;
    String mcc = null;
    String mnc = null;
    int connectionType;
    boolean isRoaming;
    boolean isSmsCapable;
    boolean isVoiceCapable;
    String connectionTypeString = null;
    String deviceIcc = null;
    String device = null;
    String deviceId = null;
    String devicePhoneNumber = null;
    boolean hasDialer;
    String imsi = null;
    String manufacturer = null;
    String model = null;
    int networkType;
    String networkTypeString = null;
    String osBuildNumber = null;
    String osVersion = null;
    int phoneType;
    String phoneTypeString = null;
    int platformVersion;
    int simState;
    String voiceMailNumber = null;

    private HashMap<String, String> params;

    protected DeviceInfo(Context context, Logger logger) {
        // Collect build info
        model = Build.MODEL;
        device = Build.DEVICE;
        manufacturer = Build.MANUFACTURER;
        osBuildNumber = Build.DISPLAY;
        osVersion = Build.VERSION.RELEASE;
        platformVersion = Build.VERSION.SDK_INT;
        // Collect app info
        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        appName = context.getPackageName();
        appVersion = readVersionCode(context);

        // Collect connection info
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // -1 when there is no active network; it maps to "TYPE_UNKNOWN".
        connectionType = networkInfo != null ? networkInfo.getType() : -1;
        connectionTypeString = connectionTypeNames.get(connectionType);

        // Collect telephony info
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        // Collect call state
        callState = telephonyManager.getCallState();

        dataState = telephonyManager.getDataState();

        carrier = telephonyManager.getNetworkOperatorName();

        String networkOperator = telephonyManager.getNetworkOperator();
        // With no operator string, MCC and MNC come from the resource configuration. There 0 means
        // undefined and gives null.
        if (networkOperator == null || networkOperator.isEmpty()) {
            Configuration configuration = context.getResources().getConfiguration();
            int mobileCountryCode = configuration.mcc;
            int mobileNetworkCode = configuration.mnc;
            if (mobileCountryCode == 0) {
                mcc = null;
            } else {
                mcc = Integer.toString(mobileCountryCode);
            }
            if (mobileNetworkCode == 0) {
                mnc = null;
            } else if (mobileNetworkCode == 65535) {
                mnc = "00";
            } else {
                mnc = Integer.toString(mobileNetworkCode);
            }
        } else if (networkOperator.length() > 3) {
            mnc = networkOperator.substring(3);
            mcc = networkOperator.substring(0, 3);
        } else {
            // Three or fewer characters are all taken as the MCC, with no MNC.
            mcc = networkOperator;
            mnc = null;
        }

        // Collect roaming info
        isRoaming = telephonyManager.isNetworkRoaming();

        // Below LOLLIPOP_MR1, both capability flags are reported true without asking the
        // TelephonyManager.
        isSmsCapable = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1 ||
                telephonyManager.isSmsCapable();
        isVoiceCapable = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1 ||
                telephonyManager.isVoiceCapable();

        // Collect network info
        networkType = telephonyManager.getNetworkType();
        networkTypeString = networkTypeNames.get(networkType);

        // Collect phone info
        phoneType = telephonyManager.getPhoneType();
        phoneTypeString = phoneTypeNames.get(phoneType);

        simState = telephonyManager.getSimState();

        // Check if we have READ_PHONE_STATE permission
        if (PermissionUtils.hasPhoneStatePermission(context)) {
            try {
                deviceId = telephonyManager.getDeviceId();
            } catch (SecurityException e) {
                // Not available to this app on this platform version; left null.
            }
            voiceMailNumber = telephonyManager.getVoiceMailNumber();
            try {
                imsi = telephonyManager.getSubscriberId();
            } catch (SecurityException e) {
                // Not available to this app on this platform version; left null.
            }

            // Collect phone number attributes
            PhoneNumberHelper phoneNumberHelper = new PhoneNumberHelper(telephonyManager, logger);
            // Only add phone number details if a phone number is available
            if (phoneNumberHelper.hasPhoneNumber()) {
                deviceIcc = phoneNumberHelper.getCountryCallingCode();
                devicePhoneNumber = phoneNumberHelper.getNationalPhoneNumber();
            }
        }

        hasDialer = canResolveDialer(context);
    }

    /**
     * Determines if this device has a dialer capable of resolving a phone number intent. If no
     * application can handle the intent or if another error occurs, this method will return false.
     *
     * @param context Application context
     * @return True if there is an intent handler
     */
    private static Boolean canResolveDialer(Context context) {
        try {
            // The number only serves to build a dial intent to resolve; no call is placed. Both
            // paths return a non-null Boolean, so the unboxing into hasDialer cannot fail.
            return context.getPackageManager()
                    .resolveActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:3334444")),
                            PackageManager.MATCH_DEFAULT_ONLY) != null;
        } catch (Exception e) {
            // If the app throws an exception we will say this device cannot resolve the intent
            return false;
        }
    }

    /**
     * Gets the version code from the manifest for the context
     *
     * @param context The application context
     * @return The version code
     */
    private static int readVersionCode(Context context) {
        try {
            // -1 when the package info cannot be read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Converts the device info to a hash map of the fields and values
     *
     * @return The hash map of the device info fields and their values
     */
    final HashMap<String, String> toParamMap() {
        // The map is built on first call and cached, and every call returns the same instance.
        // Changes to the fields afterwards, or edits made by a caller, carry over to later calls.
        if (params == null) {
            params = new HashMap<>();

            // String fields may be null here. Such entries are left out of a POST body by
            // encodeParams.
            params.put("android_id", androidId);
            params.put("app_name", appName);
            params.put("app_version", Integer.toString(appVersion));
            params.put("call_state", Integer.toString(callState));
            params.put("carrier", carrier);
            params.put("mcc", mcc);
            params.put("mnc", mnc);
            params.put("data_state", Integer.toString(dataState));
            params.put("connection_type", Integer.toString(connectionType));
            params.put("device_icc", deviceIcc);
            params.put("device", device);
            params.put("device_id", deviceId);
            params.put("device_phone_number", devicePhoneNumber);
            params.put("has_dialer", Boolean.toString(hasDialer));
            params.put("imsi", imsi);
            params.put("is_roaming", Boolean.toString(isRoaming));
            params.put("is_sms_capable", Boolean.toString(isSmsCapable));
            params.put("is_voice_capable", Boolean.toString(isVoiceCapable));
            params.put("manufacturer", manufacturer);
            params.put("model", model);
            params.put("network_type", Integer.toString(networkType));
            params.put("os_build_number", osBuildNumber);
            params.put("os_version", osVersion);
            params.put("phone_type", Integer.toString(phoneType));
            params.put("platform_version", Integer.toString(platformVersion));
            params.put("sim_state", Integer.toString(simState));
            params.put("voice_mail_phone_number", voiceMailNumber);

            params.put("network_type_string", networkTypeString);
            params.put("phone_type_string", phoneTypeString);
            params.put("connection_type_string", connectionTypeString);
        }

        return params;
    }
}
