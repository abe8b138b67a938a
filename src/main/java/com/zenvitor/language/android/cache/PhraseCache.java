/*
 * Holds a per-profile set of phrase ids, persisted as a JSON array in a keyed store. setLessonId
 * chooses the storage key, and load reads the stored array and derives the in-memory id list from
 * it. addId updates that list at once and appends to the array and saves it on a background pool.
 * load must run before containsId or addId, because selectedIds is null until then.
 */
package com.zenvitor.language.android.cache;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.help_classes.collections.CollectionUtils;
import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.android.common.logging.AppLog;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.servers.BackgroundExecutors;
import com.zenvitor.language.android.core.ServiceBase;
import com.zenvitor.moment.cache.KeyedStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class PhraseCache extends ServiceBase {
	private final KeyedStore storage;
	/**
	 * The persisted form; it is only changed inside the lock on the background pool.
	 */
	private JSONArray cachedPhrases;
	/**
	 * In-memory membership list, searched with a linear scan.
	 */
	private List<Integer> selectedIds;
	/**
	 * Serialises appends and saves, so concurrent background writes do not interleave.
	 */
	private final Object lock = new Object();

	public PhraseCache(ProfileSession profile) {
		super(profile);
		storage = new KeyedStore<>(profile);
	}

	public void setLessonId(String key) {
		// Example: key "42" gives the storage key "default_phrase_cache_lesson_42".
		storage.setKey("default_phrase_cache_lesson_" + key);
	}

	/**
	 * Empty or unparseable stored data gives an empty array. If the store is not persistent, or
	 * reading fails, selectedIds starts as an empty list.
	 */
	public void load() {
		if (storage.isPersistent()) {
			try {
				cachedPhrases = (JSONArray) storage.read(new CollectionUtils.Mapper() {
					@Override
					public Object call(Object o) {
						return parseJson((String) o);
					}

					public JSONArray parseJson(String jsonData) {
						try {
							return StringUtils.isEmpty(jsonData) ? new JSONArray() : new JSONArray(jsonData);
						} catch (Exception err) {
							return new JSONArray();
						}
					}
				});
				// The ids come from the same array that was just read, so the list and the array
				// start in step.
				parseIds(cachedPhrases);
			} catch (Exception err) {
				AppLog.logError(err);
			}
		}
		if (cachedPhrases == null) {
			cachedPhrases = new JSONArray();
		}
		if (selectedIds == null) {
			selectedIds = new ArrayList<>();
		}
	}

	public boolean containsId(int id) {
		// The int is autoboxed to Integer, so List.contains(Object) compares values; it is never
		// treated as an index.
		return selectedIds.contains(id);
	}

	private void parseIds(JSONArray data) {
		selectedIds = JsonUtils.toIntegerList(data);
	}

	public void addId(int id) {
		// Duplicate ids are ignored, so each id is appended and saved only once.
		if (!containsId(id)) {
			// The list changes at once on the calling thread; the stored array catches up
			// asynchronously.
			selectedIds.add(id);
			saveIdAsync(id);
		}
	}

	private void saveIdAsync(final Integer id) {
		BackgroundExecutors.pool.execute(new Runnable() {
			@Override
			public void run() {
				synchronized (lock) {
					try {
						// put appends, so the array keeps insertion order, and the whole array is
						// saved on each add.
						cachedPhrases.put(id);
						storage.save(cachedPhrases);
					} catch (Exception err) {
						AppLog.logError(err);
					}
				}
			}
		});
	}
}
