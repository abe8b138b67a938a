/*
 * Holds a setting that is either one concrete value of T or a reference to a group selection
 * (mode, custom type and id). serialize writes a group selection as "Grp" followed by a versioned
 * block, and writes a concrete value as its own string, nesting ParametersBase values one level
 * deeper. parse undoes this and falls back to the concrete-value path when the prefix is absent or
 * reading the block throws. assign copies the selection and value into another instance, and copy
 * clones it.
 */
package com.zenvitor.language.android.entities.settings;

import com.zenvitor.android.common.data.dispatch.Dispatcher;
import com.zenvitor.language.android.entities.ChatEnums.FullMode;
import com.zenvitor.language.android.entities.ChatEnums.SelectionMode;
import com.zenvitor.language.android.entities.ParamsSerializer;

import java.util.HashMap;
import java.util.Map;

public class GroupValue<T> extends ParametersBase implements Cloneable {
	private static final ParamsSerializer separator = new ParamsSerializer("$", "^");
	
	private SelectionMode type;
	private int custType;
	private int id;
	private T value;
	/**
	 * Only ofClass sets this. parse uses it to turn a plain string into T, and when it is null a
	 * plain string leaves value untouched.
	 */
	private Class<T> valueClass;
	
	private GroupValue() { }
	
	public static <V> GroupValue<V> create(Dispatcher listener, SelectionMode type, int custType, int id, V value) {
		GroupValue<V> result = attach(new GroupValue<V>(), listener, "");
		result.type = type;
		result.custType = custType;
		result.id = id;
		result.value = value;
		return result;
	}
	
	public static <V> GroupValue<V> ofValue(Dispatcher listener, V value) {
		GroupValue<V> result = attach(new GroupValue<V>(), listener);
		result.type = SelectionMode.SPECIFIC;
		result.value = value;
		return result;
	}
	
	/**
	 * valueClass is set before the string is handed to attach because parse depends on it.
	 */
	public static <V> GroupValue<V> ofClass(Dispatcher listener, String value, Class<V> valueClass) {
		GroupValue<V> result = new GroupValue<V>();
		result.type = SelectionMode.SPECIFIC;
		result.valueClass = valueClass;
		return attach(result, listener, value);
	}
	
	public T getValue() {
		return value;
	}

	public boolean isCustom() {
		return type != SelectionMode.SPECIFIC;
	}
	
	public SelectionMode getType() {
		return type;
	}
	
	/**
	 * Reports 0 for every mode but CUSTOM. For example, a RANDOM selection with custType 5 returns
	 * 0 and is serialized that way.
	 */
	public int getCustType() {
		if (type != SelectionMode.CUSTOM) return 0;
		return custType;
	}

	public int getId() {
		return id;
	}
	
	@Override
	protected ParamsSerializer getSeparators() {
		return separator;
	}

	@Override
	public String serialize(int level, FullMode fullMode) {
		String result = "";
		if (isCustom()) {
			Map<String, String> dic = new HashMap<String, String>();
			writeValue(dic, "Id", getId());
			writeValue(dic, "Type", getType());
			writeValue(dic, "CustType", getCustType());
			result = "Grp" + ParamsSerializer.serialize(getLatestVersion(), dic, level);
		} else if (value != null) {
			if (value.getClass().isPrimitive()) {
				result = String.valueOf(value);
			} else if (value instanceof ParametersBase){
				// A nested parameter block is serialized at level + 1 with the same full mode.
				result = ((ParametersBase)value).serialize(level + 1, fullMode);
			} else {
				result = value.toString();
			}
		}
		return result;
	}

	@Override
	protected void parse(String value) {
		// a "Grp" prefix marks a group selection; anything else is a plain value
		boolean customType = false;
		if (value.startsWith("Grp")) {
			String groupValue = value.substring(3);
			int version = getSeparators().parseRevision(groupValue);
			setVersion(version);
			
			try {
				// A newer block version reads nothing and does not fall back, so the fields keep
				// their earlier values.
				if (version <= getLatestVersion()) {
					Map<String, String> dic = getSeparators().parse(groupValue);
					if (version == 1) {
						// Fallbacks for missing keys are RANDOM mode, custom type 0 and id -1.
						type = readValue(dic, "Type", SelectionMode.RANDOM, SelectionMode.class);
						custType = readValue(dic, "CustType", 0, Integer.class);
						id = readValue(dic, "Id", -1, Integer.class);
					}
				}
			} catch (Exception ex) {
				// Any failure while reading the block drops through to the plain-value path below,
				// which uses the whole string, prefix included.
				customType = true;
			}
		} else {
			customType = true;
		}
		
		if (customType) {
			if (valueClass == Integer.class) {
				// A non-numeric string throws NumberFormatException here, outside the try above.
				this.value = (T)new Integer(value);
			} else if (valueClass == ParametersFont.class) {
				this.value = (T)ParametersFont.create(getListener(), value);
			}
		}
	}

	@Override
	protected void reset() {
		type = SelectionMode.CUSTOM;
		custType = 0;
		id = -1;
		value = null;
	}
	
	void assign(GroupValue<T> value) {
		assign(value, true);
	}

	/**
	 * A null source is ignored. valueClass is not copied, and the value reference is shared rather
	 * than duplicated.
	 */
	void assign(GroupValue<T> value, boolean notify) {
		if (value == null)
			return;
		type = value.type;
		custType = value.custType;
		id = value.id;
		this.value = value.value;
		
		if (notify)
			notifyChanged();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}
	
	/**
	 * Shallow copy through Object.clone, so the copy shares the same value object. Returns null
	 * instead of throwing if cloning fails.
	 */
	public GroupValue<T> copy() {
		try {
			return (GroupValue<T>)super.clone();
		} catch(Exception ex) {
			return null;
		}
	}

	public int getLatestVersion() {
		return 1;
	}
}
