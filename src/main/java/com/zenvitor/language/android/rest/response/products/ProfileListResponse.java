/*
 * Parses an HTTP body that is a top-level JSON array and maps its objects to PackProduct content
 * items. Parsing happens eagerly in the constructor, so create throws at once on a malformed or
 * non-array body. getProfiles converts the stored array again on each call.
 */
package com.zenvitor.language.android.rest.response.products;

import com.zenvitor.android.common.content.text.ContentItem;
import com.zenvitor.android.common.http.response.HttpResponse;
import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.language.android.entities.products.PackProduct;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileListResponse extends HttpResponse {
	private JSONArray entries;
	
	protected ProfileListResponse(int code,	Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
		super(code, headers, body);
		entries = parseJsonArray(body);
	}
	
	public static ProfileListResponse create(int code, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
		return new ProfileListResponse(code, headers, body);
	}

	public List<ContentItem> getProfiles() throws JSONException {
		// The raw ListFactory gives an empty ArrayList and builds each element through
		// createProduct, so every element becomes a PackProduct. The name argument is ignored.
		return JsonUtils.toList(entries, new JsonWrapper.ListFactory() {
			@Override
			public List<ContentItem> create() {
				return new ArrayList<ContentItem>();
			}
			
			@Override
			public Object build(String sCardName, JSONObject json) {
				return createProduct(sCardName, json);
			}

			public ContentItem createProduct(String sCardName, JSONObject json) {
				return new PackProduct(json);
			}
		});
	}
}
