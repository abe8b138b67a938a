/*
 * Fetches either a translation or spoken audio from Google Translate over GET, chosen once by the
 * tts flag given to the constructor. The flag fixes both the URL path and which parameter set
 * getParameters builds. setText and the language setters must be called before the request runs,
 * and setOutputFile too for speech. A 200 reply is read as a string for translation or streamed
 * into the output file for speech. An error body goes through parseErrorResponse, which logs 503s
 * to analytics.
 */
package com.zenvitor.language.android.servers.translate;

import android.text.TextUtils;

import com.zenvitor.android.common.http.BasicNameValue;
import com.zenvitor.android.common.http.HttpMethod;
import com.zenvitor.android.common.http.NameValue;
import com.zenvitor.android.common.http.request.StreamRequest;
import com.zenvitor.android.common.servers.central.download.StreamWriter;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.help_classes.smiles.SmileTags;
import com.zenvitor.language.android.servers.session.PushTokenManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;

public class TranslateRequest extends StreamRequest {
    /**
     * Fixed at construction; it selects the URL, the parameters and how a 200 reply is handled.
     */
    private final boolean tts;
    private final String url;
    private String text;
    private String sourceLanguage;
    private String targetLanguage;
    private File outputFile;

    public TranslateRequest(boolean tts) {
        this.tts = tts;
        // A registration reported by PushTokenManager picks the .com host; otherwise the .cn host
        // is used.
        String urlTail = PushTokenManager.getInstance().isRegistered() ? "https://translate.google.com" : "https://translate.google.cn";
        this.url = String.format(tts ? "%s/translate_tts" : "%s/translate_a/single", urlTail);
    }

    @Override
    public List<NameValue> getHeaders() {
        // Every request sends the form content type and a fixed desktop browser User-Agent string.
        List<NameValue> headers = new ArrayList<>();
        headers.add(new BasicNameValue("Content-Type", getContentType()));
        headers.add(new BasicNameValue("User-Agent", "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36"));
        return headers;
    }

    /**
     * Only stores the text, which is read when getParameters builds the query; in the speech
     * branch a null text fails at text.length().
     */
    public TranslateRequest setText(String text) throws JSONException {
        this.text = text;
        return this;
    }

    public TranslateRequest setSourceLanguage(String sourceLang) {
        this.sourceLanguage = sourceLang;
        return this;
    }

    public TranslateRequest setTargetLanguage(String targetLang) {
        this.targetLanguage = targetLang;
        return this;
    }

    public TranslateRequest setOutputFile(File outputFile) {
        this.outputFile = outputFile;
        return this;
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    protected String getContentType() {
        return "application/x-www-form-urlencoded";
    }

    @Override
    protected List<NameValue> getParameters() {
        List<NameValue> params = new ArrayList<>();
        if (tts) {
            params.add(new BasicNameValue("ie", "UTF-8"));
            // Speech is of the source text, so the source language is sent as tl and the target
            // language is not used in this branch.
            params.add(new BasicNameValue("tl", sourceLanguage));
            params.add(new BasicNameValue("total", "1"));
            params.add(new BasicNameValue("idx", "0"));
            // The length in chars of the raw text, so "hola" gives textlen 4; q carries that same
            // text unchanged.
            params.add(new BasicNameValue("textlen", String.valueOf(text.length())));
            params.add(new BasicNameValue("tk", "3369"));
            params.add(new BasicNameValue("client", "t"));
            params.add(new BasicNameValue("q", text));
        } else {
            params.add(new BasicNameValue("client", "json"));
            // An empty or null source language is sent as "auto", leaving detection to the
            // service.
            params.add(new BasicNameValue("sl", TextUtils.isEmpty(sourceLanguage) ? "auto" : sourceLanguage));
            params.add(new BasicNameValue("tl", targetLanguage));
            // Each repeated dt key is added as its own entry, in this order.
            params.add(new BasicNameValue("dt", "bd"));
            params.add(new BasicNameValue("dt", "ex"));
            params.add(new BasicNameValue("dt", "ld"));
            params.add(new BasicNameValue("dt", "md"));
            params.add(new BasicNameValue("dt", "qca"));
            params.add(new BasicNameValue("dt", "rw"));
            params.add(new BasicNameValue("dt", "rm"));
            params.add(new BasicNameValue("dt", "ss"));
            params.add(new BasicNameValue("dt", "t"));
            params.add(new BasicNameValue("dt", "at"));
            params.add(new BasicNameValue("ie", "UTF-8"));
            params.add(new BasicNameValue("oe", "UTF-8"));
            params.add(new BasicNameValue("otf", "2"));
            params.add(new BasicNameValue("trs", "1"));
            params.add(new BasicNameValue("inputm", "1"));
            params.add(new BasicNameValue("ssel", "0"));
            params.add(new BasicNameValue("tsel", "0"));
            params.add(new BasicNameValue("kc", "6"));
            Random r = new Random();
            // nextInt(8000) returns 0 to 7999, so tk falls between 1000 and 8999 and changes on
            // each call.
            int tk = 1000 + r.nextInt(8000);
            params.add(new BasicNameValue("tk", String.valueOf(tk)));
            // The text goes through SmileTags.toPlainTag first, unlike the speech branch, which
            // sends it as given.
            params.add(new BasicNameValue("q", SmileTags.toPlainTag(text)));
        }
        return params;
    }

    @Override
    protected boolean withCache() {
        // Translations and speech are never served from the cache.
        return false;
    }

    @Override
    protected int getConnectTimeout() {
        return 30 * 1000;
    }

    @Override
    protected int getReadTimeout() {
        return 30 * 1000;
    }

    @Override
    protected TranslateResponse createResponse(int statusCode, Map headers, InputStream stream) throws IOException, JSONException {
        return parseResponse(statusCode, headers, stream);
    }

    protected TranslateResponse parseResponse(int statusCode, Map<String, List<String>> headers, InputStream stream) throws IOException, JSONException {
        // Any status other than 200 returns null from this path.
        if (statusCode == 200) {
            if (tts) {
                // speech audio is saved to the output file
                StreamWriter.writeStream(stream, outputFile);
                // outputFile must have been set before this point; the response carries no text,
                // only the file and the request tag.
                return new TranslateResponse(statusCode, null, outputFile, getRequestTag());
            } else {
                // The whole body is read into one string for the caller to parse.
                return new TranslateResponse(statusCode, readString(stream));
            }
        } else
            return null;
    }

    @Override
    protected TranslateResponse createResponse(int statusCode, String btRawData) {
        return parseErrorResponse(statusCode, btRawData);
    }

    protected TranslateResponse parseErrorResponse(int statusCode, String btRawData) {
        // log Google's service-unavailable response
        if (statusCode == 503) {
            // Missing languages are logged as "Auto Detect" and "Unknown", so the event always has
            // both keys.
            Map<String, String> locTranslate = new HashMap<>();
            locTranslate.put("From", TextUtils.isEmpty(sourceLanguage) ? "Auto Detect" : sourceLanguage);
            locTranslate.put("To", TextUtils.isEmpty(targetLanguage) ? "Unknown" : targetLanguage);
            locTranslate.put("ErrorResponse", String.valueOf(statusCode));
            Analytics.logEventWithParams("Action Translate", locTranslate);
        }

        // A response carrying the raw body is returned for every status, 503 or not.
        return new TranslateResponse(statusCode, btRawData);
    }
}
