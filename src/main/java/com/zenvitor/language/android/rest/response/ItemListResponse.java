/*
 * Parses a JSON array body in the constructor and then calls clearBody. getItems builds book items
 * from that array with the phrase factory. The list is not cached, so each call builds new
 * objects.
 */
package com.zenvitor.language.android.rest.response;

import com.zenvitor.android.common.list.BookItem;
import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.android.common.http.response.HttpResponse;
import com.zenvitor.language.android.entities.phrase.PhraseNode;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ItemListResponse extends HttpResponse {

    private final JSONArray array;

    protected ItemListResponse(int code, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        super(code, headers, body);
        array = parseJsonArray(body);
        clearBody();
    }

    public static ItemListResponse parse(int code, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        return new ItemListResponse(code, headers, body);
    }

    /**
     * Each call runs the factory over the whole array again, so repeated calls return separate
     * lists.
     */
    public List<BookItem> getItems() {
        return JsonUtils.toList(array, PhraseNode.PHRASE_FACTORY);
    }
}
