/*
 * Keeps a fixed registry of three central servers and offers lookups by id or by host, plus
 * parallel id and name arrays for a picker with "None" at position 0. Every lookup passes its
 * result through withDevAddress, so the developer-chosen center can point at an overridden
 * address.
 */
package com.zenvitor.language.android.help_classes.endpoints;

import android.net.Uri;
import android.text.TextUtils;

import com.zenvitor.android.common.help_classes.collections.CollectionUtils;
import com.zenvitor.android.common.help_classes.config.CentralCenter;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.DeveloperSettings;

import java.util.ArrayList;
import java.util.List;

public class CentralServers {
    private static final List<CentralCenter> centers = new ArrayList<>();

    static {
        // Ids 1, 2 and 4 are the values the lookups compare against; -1 stands for none.
        centers.add(new CentralCenter("Asia", "https://centralasia.app.example", 1));
        centers.add(new CentralCenter("China", "https://centralchina.app-cn.example", 2));
        centers.add(new CentralCenter("Asia Dev", "https://centralasiadev.app.example", 4));
    }

    private static String toIdString(CentralCenter v){
        return String.valueOf(v.getId());
    }

    /**
     * Ids as strings with "-1" first, giving {"-1", "1", "2", "4"}. The order matches
     * getHostNames, so position i names the same center in both arrays.
     */
    public static CharSequence[] getNames() {
        List<String> list = CollectionUtils.map(centers, v -> toIdString(v));
        list.add(0, String.valueOf(-1));
        return list.toArray(new CharSequence[list.size()]);
    }

    /**
     * Gives {"None", "Asia", "China", "Asia Dev"}.
     */
    public static CharSequence[] getHostNames() {
        List<String> list = CollectionUtils.map(centers, CentralCenter::getName);
        list.add(0, "None");
        return list.toArray(new CharSequence[list.size()]);
    }

    public static CharSequence getName(int id) {
        if (id == -1)
            return "None";
        else {
            CentralCenter center = findById(id);
            return center == null ? "None" : center.getName();
        }
    }

    /**
     * -1 maps to position 0 without searching; a registry id maps to its position after "None",
     * an unknown id to 0.
     */
    public static int indexOfId(int id) {
        // For example, id 4 sits at list position 2 and maps to 3, and unknown id 3 gives -1 + 1 =
        // 0.
        return id == -1 ? 0 : CollectionUtils.indexOf(centers, v -> v.getId() == id, -1) + 1;
    }

    /**
     * Returns -1 for ids not in the registry and for values that are null or not integers; in
     * those last two cases the exception is logged.
     */
    public static int parseId(Object value) {
        int id;
        try {
            id = Integer.parseInt(value.toString());
            if (id == -1)
                return id;
            return findById(id) == null ? -1 : id;
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }
        return -1;
    }

    public static CentralCenter findById(int id) {
        CentralCenter center = CollectionUtils.find(centers, v -> v.getId() == id);
        return center == null ? null : withDevAddress(center);
    }

    public static CentralCenter findByHost(String host) {
        // Matches on the host of each center's URL after any dev override.
        CentralCenter center = CollectionUtils.find(centers, (v) -> Uri.parse(withDevAddress(v).getUrl()).getHost().equals(host));
        return center == null ? null : withDevAddress(center);
    }

    /**
     * The center chosen in the programmer settings ("devEndpoint") takes the address stored in
     * "devEndpointAddress" when that is set; every other center keeps its own.
     */
    private static CentralCenter withDevAddress(CentralCenter center) {
        DeveloperSettings settings = AppConfig.getInstance().getLocalSettings();
        String address = settings.getDevEndpointAddress();
        if (center.getId() != settings.getDevEndpoint() || TextUtils.isEmpty(address))
            return center;
        // Returns a new center, so the registry entry itself stays unchanged.
        return new CentralCenter(center.getName(), address, center.getId());
    }
}
