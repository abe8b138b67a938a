/*
 * Reads the fields of the "moment" object nested inside the given JSON; the constructor throws
 * JSONException when that key is absent or is not an object. Each getter reads its key on first
 * call and caches the value in a boxed field, where null means not read yet. getOwnerId differs
 * and reads "ownerid" on every call.
 */
package com.zenvitor.moment.model.info;

import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.moment.contract.MomentFields;

import org.json.JSONException;
import org.json.JSONObject;

public class MomentInfo extends JsonWrapper implements MomentFields {
    public MomentInfo(JSONObject json) throws JSONException {
        super(json.getJSONObject("moment"));
    }

    private String userId;
    private String userName;
    private String avatar;
    private String puName;
    private String lng;
    private String destLng;
    private Integer mode;
    private Integer ptp;
    private Integer actp;
    private Integer type;
    private String postId;


    @Override
    public String getUserId() {
        // If getString yields null, the field stays null and the lookup repeats on the next call.
        if (userId == null)
            userId = getString("userid");
        return userId;
    }

    public String getOwnerId() {
        return getString("ownerid");
    }

    @Override
    public String getUserName() {
        if (userName == null)
            userName = getString("uname");
        return userName;
    }

    @Override
    public String getAvatar() {
        if (avatar == null)
            avatar = getString("avatar");
        return avatar;
    }

    @Override
    public String getPuName() {
        if (puName == null)
            puName = getString("puname");
        return puName;
    }

    @Override
    public String getLng() {
        if (lng == null)
            lng = getString("lng");
        return lng;
    }

    @Override
    public String getDestLng() {
        // Reads the key "dlngn", not one named after the getter.
        if (destLng == null)
            destLng = getString("dlngn");
        return destLng;
    }

    @Override
    public int getMode() {
        // The Integer field doubles as a not-yet-read marker, so once read, even a value of 0 is
        // cached, unlike a null string.
        if (mode == null)
            mode = getInt("mode");
        return mode;
    }

    @Override
    public int getPtp() {
        if (ptp == null)
            ptp = getInt("ptp");
        return ptp;
    }

    @Override
    public int getActp() {
        if (actp == null)
            actp = getInt("actp");
        return actp;
    }

    @Override
    public int getType() {
        if (type == null)
            type = getInt("type");
        return type;
    }

    @Override
    public String getPostId() {
        if (postId == null)
            postId = getString("postid");
        return postId;
    }
}
