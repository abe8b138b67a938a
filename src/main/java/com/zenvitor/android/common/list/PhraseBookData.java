/*
 * Holds the single integer type parsed from a phrase book's data JSON; getPbType, getFlags and
 * getType all return that same value.
 */
package com.zenvitor.android.common.list;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.logging.AppLog;

import org.json.JSONObject;

public class PhraseBookData {

    private final int pbType;

    public PhraseBookData(int pbType) {
        this.pbType = pbType;
    }

    public int getPbType(){
        return pbType;
    }

    /** The type's bits, tested one by one (bit 2, for one). */
    public int getFlags() {
        return pbType;
    }

    public int getType() {
        return pbType;
    }

    /**
     * Never returns null. An empty string, unparsable JSON (which is logged) or a missing pbType
     * key each yield type 0.
     */
    public static PhraseBookData parse(String json) {
        if (StringUtils.isEmpty(json))
            return new PhraseBookData(0);

        PhraseBookData data;
        try {
            JSONObject jsonObject = new JSONObject(json);
            data = new PhraseBookData(jsonObject.optInt("pbType", 0));
        } catch (Exception e) {
            AppLog.logError(e);
            data = new PhraseBookData(0);
        }
        return data;
    }
}
