/*
 * Wraps a JSON object that holds an address under "addr" and a timestamp under "dtl". Each value
 * is read lazily on the first call and cached in a field.
 */
package com.zenvitor.language.android.entities.profile;

import android.text.TextUtils;

import com.zenvitor.android.common.help_classes.DateUtils2;
import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.language.android.help_classes.AppLogger;

import org.json.JSONObject;

public class ProfileDateAddress extends JsonWrapper {
    private String address;
    private Long dateTime;

    ProfileDateAddress() {}

    public ProfileDateAddress(JSONObject jData) {
        super(jData);
    }

    public String getAddress() {
        if (address == null)
            address = getString("addr");
        return address;
    }

    public Long getDateTime() {
        if (dateTime == null) {
            try {
                dateTime = DateUtils2.parseTimestamp(getString("dtl"));
            } catch (Exception ex) {
                AppLogger.logThrowable(ex);
                // Caching 0 on failure stops later calls from parsing and logging the same bad
                // value again.
                dateTime = 0L;
            }
        }
        return dateTime;
    }

    @Override
    public boolean isBlank() {
        return TextUtils.isEmpty(getAddress());
    }
}
