/*
 * Wraps one JSONObject that subclasses read and write through typed helpers, so stored data keeps
 * its raw JSON form. Every constructor routes through orEmpty, so the wrapped object is never
 * null, and unparsable text becomes an empty object. Getters use the opt family and fall back to
 * defaults instead of throwing, while setters log or ignore put errors. The nested builder and
 * parser interfaces are the callbacks that JsonUtils uses to turn JSON into lists and maps.
 */
package com.zenvitor.android.common.json;

import android.util.SparseArray;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.logging.AppLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonWrapper implements JsonUtils.JsonConvertible {
	/**
	 * Returned directly by toJObject, so changes made through that reference change this wrapper.
	 */
	private final JSONObject json;
	
	/**
	 * Null, empty or invalid text yields a fresh empty object; a parse failure is logged first.
	 */
	private static JSONObject parseOrEmpty(String msg) {
		if (StringUtils.isEmpty(msg))
			return orEmpty(null);
		JSONObject json;
		try {
			json = new JSONObject(msg);
		} catch (Exception e) {
			AppLog.logError(e);
			json = orEmpty(null);
		}
		return json;
	}

    private static JSONObject orEmpty(JSONObject json) {
        return json == null ?
                new JSONObject() :
                json;
    }
	
	protected JsonWrapper(String msg) {
        this(parseOrEmpty(msg));
	}
	
	protected JsonWrapper(JSONObject json) {
		this.json = orEmpty(json);
	}
    /** Instantiate a new, empty json */
	protected JsonWrapper() {
        this(new JSONObject());
	}

	protected void putValue(String key, Object value) {
		try {
			this.json.put(key, value);
		} catch (Exception e) {
			AppLog.logWarningStatic(e.getLocalizedMessage());
		}
	}
	
	/**
	 * Stores the object returned by the value's toJObject; a null value throws inside the try and
	 * is only logged as a warning.
	 */
	protected <T extends JsonWrapper> void putObject(String key, T value) {
		try {
			this.json.put(key, value.toJObject());
		} catch (Exception e) {
			AppLog.logWarningStatic(e.getLocalizedMessage());
		}
	}

	/** Any value JSONObject.put takes (text, numbers, JSONObject, JSONArray); errors are logged. */
	protected void putObject(String key, Object value) {
		putValue(key, value);
	}

	protected void putLong(String key, long value) {
		try {
			this.json.put(key, value);
		} catch (Exception e) {  }
	}

    /**
     * org.json rejects NaN and infinite doubles by throwing, which is ignored here, so any
     * previous value under the key stays in place.
     */
    protected void putDouble(String key, double value) {
        try {
            this.json.put(key, value);
        } catch (Exception e) {  }
    }

    protected void putInt(String key, int value) {
		try {
			this.json.put(key, value);
		} catch (Exception e) {  }
	}

	protected void putBoolean(String key, boolean value) {
		try {
			this.json.put(key, value);
		} catch (Exception e) {  }
	}

	/**
	 * optString gives an empty string for a missing key, which Float.valueOf rejects, so the
	 * default is returned; "2.5" gives 2.5f and "abc" gives the default.
	 */
	protected float getFloatOr(String key, float defaultValue) {
		Float value = null;
		try {
			value = Float.valueOf(this.json.optString(key));
		} catch (Exception e) {  }
		return value == null ? defaultValue : value;
	}
	
	protected void remove(String key) {
		this.json.remove(key);
	}

	protected int getInt(String key) {
		return this.json.optInt(key);
	}

	protected int getIntOr(String key, int defaultValue) {
        return this.json.optInt(key, defaultValue);
	}

    protected long getLong(String key) {
        return this.json.optLong(key);
    }

    protected long getLongOr(String key, long defaultValue) {
        return this.json.optLong(key, defaultValue);
    }

	protected boolean getBoolean(String key) {
		return this.json.optBoolean(key);
	}

	protected boolean getBooleanOr(String key, boolean defaultValue) {
        return this.json.optBoolean(key, defaultValue);
	}

    /**
     * optDouble returns NaN when the key is missing or not numeric.
     */
    protected double getDouble(String key) {
        return this.json.optDouble(key);
    }

	public static String getStringFrom(String key, JsonWrapper object) {
		return object != null ? object.getString(key) : "";
	}

    public String getString(String key) {
        return this.json.optString(key);
    }

	protected String getStringOr(String key, String defaultValue) {
		return this.json.optString(key, defaultValue);
	}

    /**
     * isNull is true both for a missing key and for an explicit JSON null, and either case gives
     * null.
     */
    protected String getStringOrNull(String key) {
        return json.isNull(key)
				? null
				: json.optString(key);
    }

	protected String getStringOrDefault(String key, String defaultV) {
        return !json.isNull(key) ?
                json.optString(key, defaultV) :
				defaultV;
    }

	protected JSONArray getJsonArray(String key) {
		return this.json.optJSONArray(key);
	}

	/**
	 * For fields that hold an array serialized as text; an empty value gives null, and text that
	 * is not a valid array prints its stack trace and also gives null.
	 */
	protected JSONArray parseJsonArray(String key) {
		try {
			String value = this.getString(key);
			return !StringUtils.isEmpty(value) ?
					new JSONArray(value) :
					null;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	protected JSONObject getJsonObject(String key) {
        return this.json.optJSONObject(key);
	}

	/**
	 * getString throws for a missing key, and the JSONObject constructor throws for text that is
	 * not an object; both cases give a new empty object.
	 */
	protected JSONObject parseJsonObject(String key) {
		try {
			return new JSONObject(this.json.getString(key));
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	/************************************* related to json itself *************************************/
	
	public Object getValue(String key) {
		return this.json.opt(key);
	}
	
	protected boolean has(String key) {
		try {
			return this.json.has(key);
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Copies each key of other into the object returned by toJObject, overwriting existing keys; a
	 * null argument changes nothing.
	 */
	protected synchronized void mergeJson(JSONObject other) throws JSONException {
		if (other == null) return;
		Iterator<String> iter = other.keys();
		while (iter.hasNext()) {
			String thisKey = iter.next();
			copyKey(toJObject(), other, thisKey);
		}
	}

    /** Check if the json object is empty. */
    public boolean isBlank() {
        JSONObject json = this.json;
        return json == null || json.length() == 0;
    }
	
	private void copyKey(JSONObject copyTo, JSONObject copyFrom, String key) throws JSONException {
		Object value = copyFrom.opt(key);
		copyTo.put(key, value);
	}
	
	/**
	 * Reads each of the other wrapper's keys through getValue and writes it with putValue, so
	 * existing keys are overwritten and put errors are only logged.
	 */
	public void mergeFrom(JsonWrapper other) {
		if (other == null) return;
		JSONObject jsonOther = other.toJObject(); 
		Iterator<String> iter = jsonOther.keys();
		while (iter.hasNext()) {
            String thisKey = iter.next();
            Object value = other.getValue(thisKey);
            putValue(thisKey, value);
		}
	}
	
	/** List all keys of the json item. */
	public List<String> listKeys() {
		// The list is presized to the current pair count, and keys are returned in the order the
		// JSONObject iterator gives.
		List<String> keys = new ArrayList<String>(length());
        Iterator<String> iter = this.json.keys();
        while(iter.hasNext()) {
            String key = iter.next();
            keys.add(key);
        }

        return keys;
	}

    @Override
    public JSONObject toJObject() {
        return this.json;
    }

    /** Obtains the number of pairs in the json-object. */
    public int length() {
        return this.json.length();
    }

    @Override
    public final String toString() {
        JSONObject json = toJObject();
        return (json != null ? json : new JSONObject()).toString();
    }


	/** Reads the list from the json. */
	protected <T> List<T> getList(String jsonKey, JsonWrapper.ListFactory<T> factory) {
		return JsonUtils.toList(getJsonArray(jsonKey), factory);
	}

	protected List<String> getStringList(String jsonKey) {
		return JsonUtils.toStringList(getJsonArray(jsonKey));
	}

    /**
     * toList calls create once for the result list and build with a null key for each object
     * element.
     */
    public interface ListFactory<T> {
        List<T> create();
        T build(String key, JSONObject object);
    }

	/**
	 * parseOrDefault uses createDefault for empty text or a failed parse.
	 */
	public interface Parser<V> {
		V createDefault();
		V parse(String data) throws JSONException;
	}

	/**
	 * fill receives the array index, the object key or one constant key, depending on which
	 * JsonUtils builder calls it.
	 */
	public interface MapObjectBuilder<K, V> {
		Map<K, V> create();
		void fill(Map<K, V> map, K key, JSONObject data);
	}

	public interface MapArrayBuilder<K, V> {
		Map<K, V> create();
		void fill(Map<K, V> map, K key, JSONArray data);
	}

	public interface SparseArrayBuilder<V> {
		SparseArray<V> create();
		void fill(SparseArray<V> map, JSONObject data);
	}

}
