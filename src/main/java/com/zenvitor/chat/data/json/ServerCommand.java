/*
 * Wraps a command's JSON object through JsonWrapper with typed access to its "type", "mn", "ltime"
 * and "urs" keys.
 */
package com.zenvitor.chat.data.json;

import com.zenvitor.android.common.json.JsonWrapper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ServerCommand extends JsonWrapper {

    public ServerCommand() {
        super();
    }

    public ServerCommand(String json) throws JSONException {
        super(json);
    }

    public void setType(int type) throws JSONException {
        super.putInt("type", type);
    }

    /**
     * Returns 0 when "type" is absent; getMn uses -1, so an absent mn differs from a stored 0.
     */
    public int getType() {
        return super.getIntOr("type", 0);
    }

    public void setMn(int mn) throws JSONException {
        super.putInt("mn", mn);
    }

    public int getMn() {
        return super.getIntOr("mn", -1);
    }

    public void setLtime(int ltime) throws JSONException {
        super.putInt("ltime", ltime);
    }

    public void setUrs(List<String> urs) throws JSONException {
        // new JSONArray(urs) copies the list's strings as they are at this moment.
        super.putObject("urs", new JSONArray(urs));
    }

}
