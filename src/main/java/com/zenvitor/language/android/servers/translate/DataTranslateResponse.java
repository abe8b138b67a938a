/*
 * Reads a JSON reply from the translate endpoints. The body is parsed once in the constructor and
 * its "data" object is read lazily, with each getter falling back to a default instead of failing.
 */
package com.zenvitor.language.android.servers.translate;

import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.rest.response.JsonResponse;

import org.json.JSONObject;

public class DataTranslateResponse extends JsonResponse implements TranslationResult {

    private JSONObject data;
    private JSONObject body;
    private boolean malformed;

    public DataTranslateResponse(int status_code, byte[] body) {
        super(status_code, body);
        try {
            this.body = getJsonBody();
            // A missing body becomes an empty object, so the opt calls never see null; a parse
            // failure also sets malformed, which withError reports.
            if (this.body == null)
                this.body = new JSONObject();
        } catch (Exception ex) {
            AppLogger.logThrowable(ex);
            this.body = new JSONObject();
            malformed = true;
        }

    }

    /**
     * A failed status, a body that did not parse, or a nonzero "err" (the server's error field,
     * as in its other JSON replies).
     */
    public boolean withError() {
        return !isSuccessful() || malformed || body.optInt("err") != 0;
    }

    private JSONObject getData() {
        // Cached after the first call; without a "data" object, each getter returns its default.
        if (data == null) {
            data = body.optJSONObject("data");
            if (data == null)
                data = new JSONObject();
        }
        return data;
    }

    @Override
    public String getText() {
        // Returns null when "txt" is missing, while the other getters return an empty string.
        return getData().optString("txt", null);
    }

    public String getSpeechFile() {
        return getData().optString("fl", "");
    }

    public String getUrl() {
        return getData().optString("url", "");
    }

    @Override
    public String getTranslit() {
        return getData().optString("translit", "");
    }

    public String getMp3Url() {
        return getData().optString("mp3", "");
    }

    @Override
    public String getSource() {
        return getSpeechFile();
    }
}
