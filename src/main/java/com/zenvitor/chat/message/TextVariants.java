/*
 * Holds two text variants, read from the JSON keys "x" and "2x" into primary and secondary and
 * written back under the same keys. EMPTY ignores both setters, so isEmpty is always true for it.
 * isEmpty is true only when neither variant has non-empty text.
 */
package com.zenvitor.chat.message;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.json.JsonUtils.JsonConvertible;
import com.zenvitor.chat.api_client.ApiLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class TextVariants implements JsonConvertible
{
    public static TextVariants fromJson(JSONObject aJObj){
        TextVariants result = new TextVariants();
        // A null object leaves both fields null. Missing keys give empty strings, and both count
        // as absent for hasPrimary and hasSecondary.
        if (aJObj != null){
            result.setPrimary(aJObj.optString("x", ""));
            result.setSecondary(aJObj.optString("2x", ""));
        }
        return result;
    }

    public static final TextVariants EMPTY = new TextVariants(){
        @Override
        public void setPrimary(String primary) {
            //NOP
        }
        @Override
        public void setSecondary(String secondary) {
            //NOP
        }
    };

    public TextVariants() {}

    private String primary;

    private String secondary;

    public String getPrimary() {
        return primary;
    }

    public void setPrimary(String aPrimary) {
        this.primary = aPrimary;
    }

    public String getSecondary() {
        return secondary;
    }

    public void setSecondary(String aSecondary) {
        this.secondary = aSecondary;
    }

    @Override
    public JSONObject toJObject() throws JSONException
    {
        JSONObject json = new JSONObject();
        // Exceptions are logged and the partial object is returned. A null field drops its key.
        try
        {
            json.put("x",        getPrimary());
            json.put("2x",        getSecondary());
        }catch(Exception ex){
            ApiLogger.logError(ex);
        }
        return json;
    }

    public boolean hasPrimary() { return !StringUtils.isEmpty(primary);}

    public boolean hasSecondary() { return !StringUtils.isEmpty(secondary);}

    public boolean isEmpty() {
        return !hasPrimary() && !hasSecondary();
    }
}
