/*
 * Parses a reply whose body is a JSON array and turns each object in it into a VocabPack. It does
 * this through JsonUtils.toList, with ItemParser as the element factory. The array is parsed once
 * in the constructor, while getItems builds a new list on each call.
 */
package com.zenvitor.language.android.rest.response;

import com.zenvitor.android.common.content.vocab.VocabGroup;
import com.zenvitor.android.common.content.vocab.VocabPack;
import com.zenvitor.android.common.http.response.HttpResponse;
import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.language.android.help_classes.AppLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArrayResponse extends HttpResponse {
	private JSONArray jarr;

	public ArrayResponse(int statusCode, Map<String, List<String>> headers, byte[] data) {
		super(statusCode, headers, data);
		try {
			jarr = parseJsonArray(data);
		} catch (Exception e) {
			AppLogger.logThrowable(e);
			// Falling back to an empty array means getItems never works on a null array after a
			// bad body.
			jarr = new JSONArray(); // create empty array
		}
	}

	public List<VocabGroup> getItems(){
		return JsonUtils.toList(jarr, new ItemParser());
	}

	private static class ItemParser implements JsonWrapper.ListFactory {
		@Override
		public Object build(String key, JSONObject value) {
			return parse(key, value);
		}

		@Override
		public List<VocabGroup> create() {
			return new ArrayList<VocabGroup>();
		}

		/**
		 * The key is not used; only the object decides the pack. A null object gives a null item.
		 */
		public VocabPack parse(String key, JSONObject jsonObject){
			if(jsonObject == null)return null;
			return new VocabPack(jsonObject);
		}
	};
		
}
