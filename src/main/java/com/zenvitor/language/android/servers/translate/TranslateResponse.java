/*
 * Turns a translation reply into text, source and translit. The byte-array constructor parses the
 * body at once through BodyParser and passes text and translit through SmileTags. The file
 * constructor keeps only the audio file and its name, and the string constructor parses nothing. A
 * JSON error during parsing is logged and marks the reply malformed, leaving the defaults in
 * place.
 */
package com.zenvitor.language.android.servers.translate;

import android.text.TextUtils;

import com.zenvitor.android.common.http.response.ApiResponse;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.smiles.SmileTags;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;

public class TranslateResponse extends ApiResponse implements TranslationResult {

    public static class BodyParser {
        private JSONArray array;
        private String source;
        private String text = "";
        private String translit = "";

        /**
         * The replace runs twice because replace does not overlap matches: a run of three commas
         * becomes ,"",, after the first pass and ,"","", after the second.
         */
        public BodyParser(String body) throws JSONException {
            // Empty array slots (",,") are not valid JSON, so they are filled with empty strings.
            array = new JSONArray(body.replace(",,", ",\"\",").replace(",,", ",\"\",").replace("[,", "[\"\","));
            // The source is the first top-level string that is neither empty nor "null"; it stays
            // null when there is none.
            for (int i = 0; i < array.length(); i++) {
                Object object = array.opt(i);
                if (object instanceof String) {
                    String value = (String) object;
                    if (!isBlank(value)) {
                        source = value;
                        break;
                    }
                }
            }
            // Element 0 must be an array of segment arrays; otherwise a JSONException marks the
            // reply malformed.
            JSONArray textArray = array.getJSONArray(0);
            for (int i = 0; i < textArray.length(); i++) {
                JSONArray item = textArray.getJSONArray(i);
                // The last segment counts as the listen link only when there are at least two
                // segments. With three, indexes 0 and 1 add their index 0 text and index 2 is read
                // only for translit.
                boolean isListenLink = textArray.length() > 1 && i >= 1 && i + 1 >= textArray.length();
                if (!isListenLink) {
                    String value = item.optString(0);
                    if (!isBlank(value)) {
                        text += value;
                        continue;
                    }
                }

                // A link segment, or one with blank text, supplies translit from its index 3, and
                // the first such non-blank value ends parsing.
                String value = item.optString(3);
                if (!isBlank(value)) {
                    translit = value;
                    return;
                }
            }
        }

        private boolean isBlank(String value) {
            return TextUtils.isEmpty(value) || value.equals("null");
        }
    }

    private String text = "";
    private String source;
    private String translit = "";
    private File file;
    private String fileName;

    protected TranslateResponse(int statusCode, String body) {
        super(statusCode, body);
    }

    private boolean malformed;

    public TranslateResponse(int statusCode, byte[] body) {
        super(statusCode, body);
        parseBody();
    }

    public TranslateResponse(int statusCode, byte[] bodyBytes, File file, String fileName) {
        super(statusCode, bodyBytes);
        this.file = file;
        this.fileName = fileName;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public String getSource() {
        return source;
    }

    @Override
    public String getTranslit() {
        return translit;
    }

    public File getFile() {
        return file;
    }

    public String getFileName() {
        return fileName;
    }

    private void parseBody() {
        try {
            BodyParser bodyParser = new BodyParser(bodyAsString());
            source = bodyParser.source;
            text = SmileTags.toSmileTag(bodyParser.text);
            translit = SmileTags.toSmileTag(bodyParser.translit);
        } catch (JSONException e) {
            malformed = true;
            AppLogger.logThrowable(e);
        }
    }

    /**
     * A failed status, or a translation body that did not parse. The audio (file) reply has no
     * body to parse, so only its status counts.
     */
    public boolean withError() {
        return !isSuccessful() || malformed;
    }
}
