/*
 * Helpers that convert between org.json values and Java lists, arrays, maps and SparseArrays, and
 * that serialize objects through Gson. Reading helpers tolerate a null source and skip or default
 * elements that have the wrong type, while the map and SparseArray builders hand each element to a
 * caller-supplied adapter from JsonWrapper that creates the container and decides how to store it.
 * Most failures are logged through AppLog and turned into an empty, default or null result instead
 * of being thrown.
 */
package com.zenvitor.android.common.json;

import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.zenvitor.android.common.help_classes.collections.CollectionUtils.Mapper;
import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.logging.AppLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonUtils {

	public static void putIntegerIfNotNull(JSONObject json, String key, Integer value) throws JSONException {
		if (value != null)
			json.put(key, value);
	}

	public static void putStringIfNotEmpty(JSONObject json, String key, String value) throws JSONException {
		if (!StringUtils.isEmpty(value))
			json.put(key, value);
	}

	public static void putArrayIfNotEmpty(JSONObject json, String key, JSONArray value) throws JSONException {
		if (value.length() > 0)
			json.put(key, value);
	}

	/**
	 * Creates the result through factory.create(), then calls factory.build with a null key for
	 * each element that is a JSONObject; non-object elements and null build results are skipped,
	 * so the list can be shorter than the array.
	 */
	@Deprecated
	public static <T> List<T> toList(JSONArray jsonList, JsonWrapper.ListFactory<T> factory) {
		List<T> list = factory.create();
		if (jsonList != null) {
			int size = jsonList.length();
			for (int i = 0; i < size; ++i) {
				JSONObject j = jsonList.optJSONObject(i);
				if (j == null)
					continue;
				T t = factory.build(null, j);
				if (t != null)
					list.add(t);
			}
		}
		return list;
	}

	/**
	 * Same filtering as toList, but the result is always a new ArrayList and each JSONObject
	 * element goes through mapper.call.
	 */
	public static <T> List<T> toMappedList(JSONArray jsonList, Mapper<T, JSONObject> mapper) {
		List<T> result = new ArrayList<T>();
		if (jsonList != null) {
			int size = jsonList.length();
			for (int i = 0; i < size; ++i) {
				JSONObject j = jsonList.optJSONObject(i);
				if (j == null)
					continue;
				T t = mapper.call(j);
				if (t != null)
					result.add(t);
			}
		}
		return result;
	}


	public static List<String> toStringList(JSONArray jsonList) {
		List<String> list = new ArrayList<String>();
		if (jsonList != null) {
			int size = jsonList.length();
			for (int i = 0; i < size; ++i) {
				String v = jsonList.optString(i);
				if (v != null)
					list.add(v);
			}
		}
		return list;
	}

	/**
	 * optInt yields 0 for a missing or non-numeric element, so the list always has exactly as many
	 * entries as the array; for example, [1,"x",3] becomes [1,0,3].
	 */
	public static List<Integer> toIntegerList(JSONArray jsonList) {
		List<Integer> list;
		if (jsonList != null) {
			int len = jsonList.length();
			list = new ArrayList<Integer>(len);
			for (int i = 0; i < len; ++i)
				list.add(jsonList.optInt(i));
		} else {
			list = new ArrayList<Integer>(0);
		}
		return list;
	}

	public static int[] toIntArray(JSONArray jsonList) {
		int[] array;
		if (jsonList != null) {
			int len = jsonList.length();
			array = new int[len];
			for (int i = 0; i < len; ++i)
				array[i] = jsonList.optInt(i);
		} else {
			array = new int[0];
		}
		return array;
	}

	public static String[] toStringArray(JSONArray jsonList) {
		String[] array;
		if (jsonList != null) {
			int len = jsonList.length();
			array = new String[len];
			for (int i = 0; i < len; ++i)
				array[i] = jsonList.optString(i);
		} else {
			array = new String[0];
		}
		return array;
	}

	/**
	 * An exception from any item's toJObject is logged and ends the loop, so the returned array
	 * holds only the items converted before the failure.
	 */
	public static <T extends JsonConvertible> JSONArray toJsonArray(Collection<T> jsonItems) {
		JSONArray jsonArray = new JSONArray();
		try {
			for (T gj : jsonItems)
				jsonArray.put(gj.toJObject());
		} catch (Exception e) {
			AppLog.logError(e);
		}
		return jsonArray;
	}

    public static <T extends JsonConvertible> JSONArray wrapToJsonArray(T jsonItem) {
        JSONArray jsonArray = new JSONArray();
        try {
            jsonArray.put(jsonItem.toJObject());
        } catch (Exception e) {
            AppLog.logError(e);
        }
        return jsonArray;
    }

    public static JSONArray toJsonStringArray(List<String> jsonItems) {
        JSONArray jsonArray = new JSONArray();
        for (String s : jsonItems)
            jsonArray.put(s);
        return jsonArray;
    }

    /** Parses the text; returns it only if it is a JSON object, otherwise null. */
    public static JSONObject parseJsonObject(String jsonString){
        JSONObject O = null;
        try {
            Object jsonObj = new JSONTokener(jsonString).nextValue();
            if (jsonObj instanceof JSONObject) {
                O = (JSONObject) jsonObj;
            } else if (jsonObj instanceof JSONArray){
                JSONArray T = (JSONArray)jsonObj;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return O;
    }

	public static JSONArray singletonArray(String val) {
		return new JSONArray().put(val);
	}
	
	public interface JsonConvertible {
	    JSONObject toJObject() throws JSONException;
	}
	
	/**
	 * The text of a fresh empty JSONObject, "{}", used as the fallback output of toJson.
	 */
	public static final String EMPTY_JSON = new JSONObject().toString();

	/**
	 * Each value is converted with toJObject and stored under its map key; an exception from any
	 * value propagates and leaves the partly built object unreturned.
	 */
	public static <T extends JsonConvertible> JSONObject toJsonObject(Map<String, T> map) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		for (Map.Entry<String, T> row : map.entrySet()) {
			jsonObject.put(row.getKey(), row.getValue().toJObject());
		}
		return jsonObject;
	}

	/**
	 * Returns null, not an empty container, for a null or empty array; getJSONObject throws when
	 * an element is not an object, and the adapter's fill chooses the SparseArray key for each
	 * element.
	 */
	public static <T> SparseArray<T> toSparseArray(JSONArray data, JsonWrapper.SparseArrayBuilder<T> adapter) throws JSONException {
		if (data != null) {
			int len = data.length();
			if (len > 0) {
				SparseArray<T> map = adapter.create();
				for (int i = 0; i < len; ++i) {
					JSONObject object = data.getJSONObject(i);
					adapter.fill(map, object);
				}
				return map;
			}
		}
		return null;
	}

	/**
	 * The element's index in the array is passed to the adapter as its key; a null or empty array
	 * gives null.
	 */
	public static <V> Map<Integer, V> toIntKeyedMap(JSONArray data, JsonWrapper.MapObjectBuilder<Integer, V> adapter) throws JSONException {
		if (data != null) {
			int len = data.length();
			if (len > 0) {
				Map<Integer, V> map = adapter.create();
				for (int i = 0; i < len; ++i) {
					JSONObject object = data.getJSONObject(i);
					adapter.fill(map, i, object);
				}
				return map;
			}
		}
		return null;
	}

	/**
	 * The same constant key is passed for every element, so the adapter has to take the real map
	 * key from the element object itself.
	 */
	public static <V> Map<String, V> toStringKeyedMap(JSONArray data, JsonWrapper.MapObjectBuilder<String, V> adapter) throws JSONException {
		if (data != null) {
			int len = data.length();
			if (len > 0) {
				Map<String, V> map = adapter.create();
				for (int i = 0; i < len; ++i) {
					JSONObject object = data.getJSONObject(i);
					adapter.fill(map, "", object);
				}
				return map;
			}
		}
		return null;
	}

	/**
	 * Unlike the array-based builders, this always returns the adapter's map, empty when the
	 * object is null; optJSONObject gives null for a value that is not an object, so fill can
	 * receive null data.
	 */
	public static <V> Map<String, V> toMapOfObjects(final JSONObject object, JsonWrapper.MapObjectBuilder<String, V> adapter) {
		final Map<String, V> map = adapter.create();
		if (object != null) {
			Iterator<String> iter = object.keys();
			while (iter.hasNext()) {
				final String key = iter.next();
				JSONObject item = object.optJSONObject(key);
				adapter.fill(map, key, item);
			}
		}
		return map;
	}

	public static Map<String, String> toStringMap(final JSONObject object) {
		Map<String, String> map = new HashMap<String, String>();
		if (object != null) {
			Iterator<String> iter = object.keys();
			while (iter.hasNext()) {
				final String key = iter.next();
				map.put(key, object.optString(key));
			}
		}
		return map;
	}

	/**
	 * optInt stores 0 for a value that is not numeric, so every key of the source appears in the
	 * result.
	 */
	public static Map<String, Integer> toIntegerMap(final JSONObject object) {
		Map<String, Integer> map = new HashMap<String, Integer>();
		if (object != null) {
			Iterator<String> iter = object.keys();
			while (iter.hasNext()) {
				final String key = iter.next();
				map.put(key, object.optInt(key));
			}
		}
		return map;
	}

	public static <V> Map<String, V> toMapOfArrays(final JSONObject object, JsonWrapper.MapArrayBuilder<String, V> adapter) {
		final Map<String, V> map = adapter.create();
		if (object != null) {
			Iterator<String> iter = object.keys();
			while (iter.hasNext()) {
				final String key = iter.next();
				JSONArray array = object.optJSONArray(key);
				adapter.fill(map, key, array);
			}
		}
		return map;
	}

	/**
	 * Null or empty text and any parse exception both end in parser.createDefault(); for example,
	 * "" returns the default at once, while "{bad" is logged and then returns the default.
	 */
	public static <T> T parseOrDefault(String json, JsonWrapper.Parser<T> parser) {
		T object;
		if (TextUtils.isEmpty(json)) {
			object = parser.createDefault();
		} else {
			try {
				object = parser.parse(json);
			} catch (Exception e) {
				AppLog.logError(e);
				object = parser.createDefault();
			}
		}
		return object;
	}

	/**
	 * A new Gson instance is created on each call; any parse or mapping exception is logged and
	 * gives null.
	 */
	public static <T extends Object> T fromJson(Class<T> klass, String json) {
		try {
			return new Gson().fromJson(json, klass);
		} catch (Exception e) {
			AppLog.logError(e);
			return null;
		}
	}

	/**
	 * A null object and a serialization failure both give "{}", never the text "null".
	 */
	public static String toJson(Object object) {
		if (object == null)
			return EMPTY_JSON;
		try {
			return new Gson().toJson(object);
		} catch (Exception e){
			AppLog.logError(e);
			return EMPTY_JSON;
		}
	}

}
