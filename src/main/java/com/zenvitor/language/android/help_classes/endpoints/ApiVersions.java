/*
 * Maps API version codes to display names for a settings choice list, checks stored codes against
 * that map, and supplies the protocol version that ServerEndpoints builds its URLs with.
 */
package com.zenvitor.language.android.help_classes.endpoints;

import android.util.Pair;
import android.util.SparseArray;

public class ApiVersions {
    public static final SparseArray<String> versionNames = new SparseArray<String>();
    static {
        versionNames.put(0, "Auto");
        versionNames.put(1, "V3 Force");
        versionNames.put(2, "V4 Force");
    }

    public static Pair<CharSequence[], CharSequence[]> getVersionOptions(){
        // SparseArray keeps its keys in ascending order, so both arrays come out in the order 0,
        // 1, 2. The keys are turned into strings, and that key array is the Pair's first element,
        // with the names second.
        int itemsCount = versionNames.size();
        CharSequence charSequences[] = new CharSequence[itemsCount];
        CharSequence charSequencesKeys[] = new CharSequence[itemsCount];
        for(int index = 0; index < itemsCount; ++ index){
            charSequencesKeys[index] = String.valueOf(versionNames.keyAt(index));
            charSequences[index] = versionNames.valueAt(index);
        }
        return new Pair<CharSequence[], CharSequence[]>(charSequencesKeys,charSequences);
    }

    public static String getVersionName(int type){
        return versionNames.get(type);
    }

    public static int validateVersion(int type){
        // An unknown code falls back to 0: validateVersion(5) returns 0, while validateVersion(2)
        // returns 2.
        return versionNames.get(type) == null ? 0 : type ;
    }

    public static int getDefaultVersion(){
        // The setting is read, but the protocol version is always 4
        AppConfig.getInstance().getLocalSettings().getApiVersion();
        return 4 ;
    }
}
