/*
 * Locale entry with rating, type, sort order, date and extra data that converts to and from JSON,
 * copies itself and is ordered by two comparators. Equality and hash code use the locale string
 * only, so records differing in other fields still count as duplicates in sets and maps.
 */
package com.zenvitor.language.android.help_classes;

import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class LocaleRecord {		

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Returns copy() instead of calling super.clone.
		return copy();
	}

	/**
	 * Название языка
	 */
	private String locale = "";
	
	/**
	 * Рейтинг 
	 */
	private int rating = 0;
	
	/**
	 * Тип языка
	 */
	private int type = 0;
	
	/**
	 * Сортировка
	 */
	private int sort = 0;
	
	private String date = "";
	
	/**
	 * Дополнительные данные
	 */
	private String data = "";
	
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("locale", locale);
		json.put("rating", rating);
		json.put("type", type);
		json.put("sort", sort);
		json.put("date", date);
		json.put("data", data);
		return json;
	}	
	
	public String getLocale() {
		return locale;
	}
	
	/**
	 * Setters return this so calls can be chained, except setSort.
	 */
	public LocaleRecord setLocale(String locale) {
		this.locale = locale;
		return this;
	}

	// Other names the callers use for the locale and the rating.
	public String getCode() {
		return getLocale();
	}

	public String getName() {
		return getLocale();
	}

	public LocaleRecord setCode(String code) {
		return setLocale(code);
	}

	public LocaleRecord setCategory(int category) {
		return setRating(category);
	}

	public int getRating() {
		return rating;
	}
	
	public LocaleRecord setRating(int rating) {
		this.rating = rating;
		return this;
	}
	
	public LocaleRecord setType(int type) {
		this.type = type;
		return this;
	}
	
	/**
	 * Missing keys fall back to empty strings and zeros, the same values empty() and the field
	 * initializers give.
	 */
	public static LocaleRecord fromJson(JSONObject json) {
		LocaleRecord rec = new LocaleRecord();
		rec.locale = json.optString("locale", "");
		rec.rating = json.optInt("rating", 0);
		rec.type = json.optInt("type", 0);
		rec.sort = json.optInt("sort", 0);
		rec.date = json.optString("date", "");
		rec.data = json.optString("data", "");
		return rec;
	}
	
	public static LocaleRecord empty() {
		LocaleRecord rec = new LocaleRecord();
		rec.locale = "";
		rec.rating = 0;
		rec.type = 0;
		rec.sort = 0;
		rec.date = "";
		rec.data = "";
		return rec;
	}
	
	public LocaleRecord copy() {
		LocaleRecord rec = new LocaleRecord();
		rec.locale = this.locale;
		rec.rating = this.rating;
		rec.type = this.type;
		rec.sort = this.sort;
		rec.date = this.date;
		rec.data = this.data;
		return rec;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	@Override
	public boolean equals(Object o) {
		if(o instanceof LocaleRecord) {
			// Two records with the same locale are equal whatever their rating or sort; anything
			// that is not a LocaleRecord falls to Object.equals.
			return this.locale.equals(((LocaleRecord)o).locale);
		}
		
		return super.equals(o);
	}

	@Override
	public int hashCode() {
		return locale == null ? 0 : locale.hashCode();
	}
	
	public static final Comparator<LocaleRecord> RATING_COMPARATOR = new Comparator<LocaleRecord>() {
		@Override
		public int compare(LocaleRecord lhs, LocaleRecord rhs) {
			// обратная сортировка по рейтингу (сначала большие)
			// и далее по порядку
			int res = rhs.getRating() - lhs.getRating();
			if(res == 0)
				res = lhs.getSort() - rhs.getSort();
			return res;
		}
	};
	
	public static final Comparator<LocaleRecord> SORT_COMPARATOR = new Comparator<LocaleRecord>() {
		@Override
		public int compare(LocaleRecord lhs, LocaleRecord rhs) {
			// Plain ascending order by sort, ignoring rating.
			return lhs.getSort() - rhs.getSort();
		}
	};
}
