/*
 * Keeps two identifiers in the stored session's account: the current device id and a previous id,
 * read with context 1 and 2 and cached in static fields once read. A missing device id is filled
 * from the config's version marker or, failing that, from a random UUID, and written back to the
 * store. Most methods are static synchronized and so share the class lock.
 */
package com.zenvitor.language.android.help_classes;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.session.FileStore;
import com.zenvitor.android.common.session.Session;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;

import java.util.UUID;

public class DeviceUuid {
    private static String deviceUuid;
    private static String accountUuid;

    private static synchronized boolean refreshUuid() {
        AppConfig appConfig = AppConfig.getInstance();
        String uuid = appConfig.getVersionMarker();
        if (!StringUtils.isEmpty(uuid)) {
            // storeDeviceUuid returns an empty string when the store is unavailable or saving
            // fails, so the cache can stay empty even though true is returned.
            deviceUuid = storeDeviceUuid(uuid);
            return true;
        }
        return false;
    }

    public static synchronized String getUuid() {
        String uuid = readUuid(1);
        // Falls back to the version marker without storing it.
        return StringUtils.isEmpty(uuid) ?AppConfig.getInstance().getVersionMarker() : uuid;
    }

    public static String getDeviceUuid() {
        generateDeviceUuid();
        return deviceUuid;
    }

    private static synchronized String getAccountUuid() {
        return readUuid(2);
    }

    private static synchronized String readUuid(int context) {
        // A cached value skips the store read; context 1 is the device id, context 2 the previous
        // id.
        if (!StringUtils.isEmpty(deviceUuid) && context == 1) {
            return deviceUuid;
        }
        if (!StringUtils.isEmpty(accountUuid) && context == 2) {
            return accountUuid;
        }

        String uuid = "";
        if (FileStore.hasCounter())
            try {
                Session session = FileStore.load();
                if (context == 2) {
                    // The previous id is returned as stored, with none of the device-id fallbacks
                    // below.
                    return accountUuid = session.getAccount().getPrevDeviceId();
                }
                uuid = session.getAccount().getDeviceId();
                // An empty stored id is replaced from the version marker, or by a random one when
                // there is no marker. uuid itself stays empty, so the last line returns the new
                // cache through getDeviceUuid.
                if (StringUtils.isEmpty(uuid) && !refreshUuid()) {
                    generateDeviceUuid();
                } else if (!StringUtils.isEmpty(uuid)) {
                    deviceUuid = uuid;
                }
            } catch (Exception ex) {
                AppLogger.logException("WRONG UUID READ:", ex);
            }
        // For context 1 an empty result goes to getDeviceUuid. Without a store the save there
        // returns an empty string, so the result stays empty and getUuid falls back to the version
        // marker.
        return StringUtils.isEmpty(uuid) && context == 1 ? getDeviceUuid() : uuid;
    }

    public static synchronized boolean hasMatchingUuids() {
        String deviceId = getUuid();
        String accountId = getAccountUuid();

        return !StringUtils.isEmpty(deviceId) &&!StringUtils.isEmpty(accountId) && deviceId.equals(accountId);
    }

    public static synchronized String setAccountUuid(String uuid) {
        // Empty input or the same id leaves cache and store alone; otherwise the cache is updated
        // even if the save fails.
        if (!StringUtils.isEmpty(uuid) && !uuid.equals(accountUuid)) {
            accountUuid = uuid;
            saveUuid(uuid, 2);
        }
        return accountUuid;
    }

    private static synchronized String storeDeviceUuid(String uuid) {
        return saveUuid(uuid, 1);
    }

    /**
     * Not synchronized itself; both callers hold the class lock. Loads the session, sets one
     * account field and saves it, returning uuid on success and an empty string otherwise.
     */
    private static String saveUuid(String uuid, int context) {
        if (FileStore.hasCounter())
            try {
                Session session = FileStore.load();
                if (context == 1) {
                    session.getAccount().setDeviceId(uuid);
                } else if (context == 2) {
                    session.getAccount().setPrevDeviceId(uuid);
                }
                FileStore.save(session);
                return uuid;
            } catch (Exception ex) {
                AppLogger.logException("WRONG UUID READ:", ex);
            }
        return "";
    }

    private static synchronized void generateDeviceUuid() {
        if (StringUtils.isEmpty(deviceUuid)) {
            // 32 hex digits: a random UUID without its dashes.
            deviceUuid = storeDeviceUuid(UUID.randomUUID().toString().replace("-", ""));
        }
    }

    /**
     * The device id sent with a profile update, as getDeviceUuid.
     */
    public static String generate() {
        return getDeviceUuid();
    }
}
