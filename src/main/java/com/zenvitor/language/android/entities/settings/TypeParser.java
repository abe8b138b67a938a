/*
 * Turns a string into a value of a requested class through a static table of converters keyed by
 * class, filled once when the class loads. parse sends every enum class to the single Enum
 * converter.
 */
package com.zenvitor.language.android.entities.settings;

import com.zenvitor.android.common.help_classes.Options;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class TypeParser {
	private static Map<Class<?>, Converter> converters = new HashMap<Class<?>, Converter>();
	static {
		converters.put(Integer.class, new Converter() {
			@Override
			public <T> T convert(Class<T> value, String offValue) {
				return (T) Integer.valueOf(offValue);
			}
		});
		converters.put(Double.class, new Converter() {
			@Override
			public <T> T convert(Class<T> value, String offValue) {
				return (T) Double.valueOf(offValue);
			}
		});
		converters.put(Boolean.class, new Converter() {
			@Override
			public <T> T convert(Class<T> value, String offValue) {
				// Boolean.valueOf yields true only for "true" in any letter case; every other
				// string gives false.
				return (T) Boolean.valueOf(offValue);
			}
		});
		converters.put(Character.class, new Converter() {
			@Override
			public <T> T convert(Class<T> value, String offValue) {
				// Takes the first character only, so "ab" gives 'a', and an empty string throws
				// StringIndexOutOfBoundsException.
				return (T) Character.valueOf(offValue.charAt(0));
			}
		});
		converters.put(String.class, new Converter() {
			@Override
			public <T> T convert(Class<T> value, String offValue) {
				return (T) offValue;
			}
		});
		converters.put(Enum.class, new Converter() {
			@Override
			public <T> T convert(Class<T> value, String offValue) {
				// The string must be an integer. An enum annotated with Options is resolved
				// through its static fromInt(Integer) method, unless lowercase is set, in which
				// case it is rejected. An unannotated enum uses the integer as an ordinal index,
				// so "2" gives the third constant and an out-of-range index throws
				// ArrayIndexOutOfBoundsException.
				int intVal = Integer.parseInt(offValue);
				Options opts = value.getAnnotation(Options.class);
				if (opts != null){
					if (opts.lowercase()) {
						throw new IllegalArgumentException("Convert Enum flag");
					} else {
						try {
							Method m = value.getMethod("fromInt", Integer.class);
							return (T) m.invoke(null, intVal);
						} catch (Exception ex) {
							throw new IllegalArgumentException("Parse enum parameter");
						}
					}
				} else {
					return value.getEnumConstants()[intVal];
				}
			}
		});
	}
	
	public static <T> T parse(String offValue, Class<T> type) {
		// all enums share one converter, which still needs the concrete enum class
		Class<?> key = type;
		if (type.isEnum()) { key = Enum.class; }
		if (converters.containsKey(key)) {
			return converters.get(key).convert(type, offValue);
		} else {
			// A class without a converter, such as Long, is rejected.
			throw new IllegalArgumentException();
		}
	}
	
	private interface Converter {
		public <T> T convert(Class<T> type, String offValue);
	}
}
