/*
 * RevisionRequest that POSTs a JSON body instead of issuing a GET. The body holds the phrases as
 * an array under "phrases", plus "forlng" and "lngs". Path, revision, the "rev" default parameter,
 * caching and CatalogResponse parsing are all inherited.
 */
package com.zenvitor.language.android.rest.request;

import com.zenvitor.android.common.list.PhraseBookItem;
import com.zenvitor.android.common.http.HttpMethod;
import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.language.android.help_classes.AppLogger;

import java.io.UnsupportedEncodingException;
import java.util.Collection;

import org.json.JSONObject;

public class PhraseUploadRequest<T extends PhraseBookItem> extends RevisionRequest {

    private final Collection<T> phrases;
    private String forLanguage;
    private String languages;

    public PhraseUploadRequest(String path, Collection<T> phrases, String forLanguage, String languages, int revision) {
        super(path, revision);
        this.phrases = phrases;
        this.forLanguage = forLanguage;
        this.languages = languages;
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.POST;
    }

    @Override
    public byte[] getBody() throws UnsupportedEncodingException {
        JSONObject oJson = new JSONObject();
        // On an exception, the error is logged and any keys already put are still sent; if the
        // array conversion fails, the body is "{}".
        try {
            oJson.put("phrases", JsonUtils.toJsonArray(phrases));
            oJson.put("forlng", forLanguage);
            oJson.put("lngs", languages);
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }
        return oJson.toString().getBytes("utf-8");
    }
}
