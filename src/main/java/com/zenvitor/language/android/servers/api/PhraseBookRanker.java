/*
 * Orders phrase-book translations by how recently their source was used, newest first. It keeps
 * the last-use time for each source id in a SharedPreferences file opened per profile id. The
 * constructor opens that file and starts an asynchronous load. recordUsage stamps an id with the
 * current time and writes the whole map back once the load has finished. The map and the loaded
 * flag are guarded by the instance lock, which the loader, getUsage, recordUsage and saveUsage all
 * take.
 */
package com.zenvitor.language.android.servers.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zenvitor.language.android.entities.phrase.TranslationSummary;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.servers.BackgroundExecutors;

import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PhraseBookRanker implements Comparator<TranslationSummary> {

	private final ProfileSession profile;
	/**
	 * Maps a source id to its last-use time in epoch milliseconds. An id with no entry is treated
	 * as never used.
	 */
	private HashMap<Integer, Long> usageCounts = new HashMap<Integer, Long>();
	private SharedPreferences preferences;
	/**
	 * Set by the background load. Until then recordUsage only updates memory, so no write replaces
	 * the saved set before it has been read.
	 */
	private boolean usageLoaded = false;



	public PhraseBookRanker(final Context context, final ProfileSession profile) {

		this.profile = profile;
		ProfileDetails profileDetails = profile.getInfo();
		String profileId = profileDetails != null ? String.valueOf(profileDetails.getId()) : "";
		preferences = context.getSharedPreferences(profileId, Context.MODE_PRIVATE);
		loadUsage();
	}

	private void loadUsage() {
		BackgroundExecutors.pool.execute(new Runnable() {
			@Override
			public void run() {
				Set<String> savedUsages = null;
				try {
					// A value of another type stored under this key throws ClassCastException,
					// which is logged and replaced by an empty set.
					savedUsages = preferences.getStringSet("PhraseBookUsage", new HashSet<String>());
				} catch (ClassCastException ex) {
					AppLogger.logThrowable(ex);
				}
				if (savedUsages == null)
					savedUsages = new HashSet<String>();
				synchronized (PhraseBookRanker.this) {
				// A non-empty map at this point means recordUsage ran before the load finished,
				// and those in-memory stamps were never written.
				boolean recordedEarly = !usageCounts.isEmpty();
				// Each entry is stored as "<id>,<last usage time>"
				for (String singleUsage : savedUsages) {
					String[] parts = TextUtils.split(singleUsage, ",");
					try {
						Integer packId =  new Integer(parts[0]);
						Long usageTime = new Long(parts[1]);
						Long existing = usageCounts.get(packId);
						// When both sides hold the same id, the newer time wins. For example,
						// saved 1000 and in-memory 5000 keeps 5000, so a stamp taken during the
						// load survives.
						if (existing == null || existing < usageTime)
							usageCounts.put(packId, usageTime);
					}
					catch (NumberFormatException ex) {
						AppLogger.logThrowable(ex);
					}
				}
				usageLoaded = true;
				if (recordedEarly)
					saveUsage();
				}
			}
		});
	}

	private synchronized long getUsage(int packId) {
		Long usageTime = usageCounts.get(packId);
		if (usageTime == null)
			return 0;
		else
			return usageTime;
	}

	// Most recently used items come first
	public int compareUsage(TranslationSummary item1, TranslationSummary item2) {
		int id1 = item1.getSource().getId();
		int id2 = item2.getSource().getId();
		long u1 = getUsage(id1);
		long u2 = getUsage(id2);
		// The larger time sorts first. For example, u1 = 500 and u2 = 900 returns 1, which puts
		// item2 ahead. Ids never used read as 0 and sink to the end.
		if (u1 < u2)
			return 1;
		else if (u1 == u2)
			return 0;
		else
			return -1;
	}

	@Override
	public int compare(TranslationSummary item1, TranslationSummary item2) {
		return compareUsage(item1, item2);
	}

	/**
	 * Stamps the item with the current time, then, once the saved times are loaded, rewrites the
	 * whole set, because a stored string set can't be changed in place.
	 */
	public synchronized void recordUsage(TranslationSummary item) {
		int translationSourceId = item.getSource().getId();
		usageCounts.put(translationSourceId, Calendar.getInstance().getTimeInMillis());
		if (usageLoaded)
			saveUsage();
	}

	/**
	 * Rebuilds every entry in the same "<id>,<time>" form the loader parses, and apply() writes it
	 * asynchronously.
	 */
	private synchronized void saveUsage() {
		Set<String> saveSet = new HashSet<String>(usageCounts.size());
		for (Map.Entry<Integer, Long> entry : usageCounts.entrySet()) {
			StringBuilder builder = new StringBuilder();
			builder.append(entry.getKey().toString());
			builder.append(",");
			builder.append(entry.getValue().toString());
			saveSet.add(builder.toString());
			builder.setLength(0);
		}
		preferences.edit().putStringSet("PhraseBookUsage", saveSet).apply();
	}
}
