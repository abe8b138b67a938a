/*
 * Holds a translation: its text, the from and to languages and a transliteration, each under a
 * JSON key of the same name. fromJson fills missing keys with the empty string, so getText and
 * getLanguage return "" rather than null for parsed input.
 */
package com.zenvitor.chat.message;

import com.zenvitor.android.common.json.JsonUtils.JsonConvertible;

import org.json.JSONException;
import org.json.JSONObject;

public class Translation implements JsonConvertible
{
    public static Translation fromJson(JSONObject aJObj){
        Translation result = new Translation();
        // A null object leaves all four fields null.
        if (aJObj != null){
            result.setSource(aJObj.optString("source", ""));
            result.setFrom(aJObj.optString("from", ""));
            result.setTo(aJObj.optString("to", ""));
            result.setTranslit(aJObj.optString("translit", ""));
        }
        return result;
    }

    private String source;

    private String from;

    private String to;

    private String translit;

    public String getSource() {
        return source;
    }

    public void setSource(String aSource) {
        this.source = aSource;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String aFrom) {
        this.from = aFrom;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String aTo) {
        this.to = aTo;
    }

    public void setTranslit(String aVal) {
        this.translit = aVal;
    }

    public String getTranslit() {
        return translit;
    }

    @Override
    public JSONObject toJObject() throws JSONException
    {
        // A null field drops its key. A JSONException from put is not caught here and passes to
        // the caller.
        JSONObject json = new JSONObject();
        json.put("source",    getSource());
        json.put("from",    getFrom());
        json.put("to",            getTo());
        json.put("translit",            getTranslit());

        return json;
    }

    /** The translated text, as the cells read it from "source". */
    public String getText() {
        return getSource();
    }

    /** The language translated into. */
    public String getLanguage() {
        return getTo();
    }
}
