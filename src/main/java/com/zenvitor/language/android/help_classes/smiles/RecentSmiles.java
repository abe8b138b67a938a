/*
 * Keeps smiley usage statistics in a lazily loaded singleton. One set of records is shared by a
 * score-ranked list, a recency list and a code map, and all three are built together from JSON
 * saved in user settings. recordUse updates counts and positions, re-sorts both lists and writes
 * the ranked list back to settings. clear drops all three, so the next getter reloads from
 * settings.
 */
package com.zenvitor.language.android.help_classes.smiles;

import android.text.TextUtils;

import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.AppSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecentSmiles {

	public static final RecentSmiles INSTANCE = new RecentSmiles();

	private List<SmileUsage> m_ranked;
	private List<SmileUsage> m_recent;
	private Map<String, SmileUsage> m_smileCodeMap;

	private Comparator<SmileUsage> byScore = new Comparator<SmileUsage>() {
		@Override
		public int compare(SmileUsage lhs, SmileUsage rhs) {
			// Highest score comes first; on an equal score, the higher, more recent position comes
			// first.
			if (rhs.score > lhs.score)
				return 1;
			if (rhs.score < lhs.score)
				return -1;
			return rhs.position - lhs.position;
		}
	};

	private Comparator<SmileUsage> byPosition = new Comparator<SmileUsage>() {
		@Override
		public int compare(SmileUsage lhs, SmileUsage rhs) {
			// Oldest comes first: positions ascend, so the most recently used smiley ends the
			// list.
			return lhs.position - rhs.position;
		}
	};

	public class SmileUsage {
		public SmileUsage(String smileId) {
			code = smileId;
		}

		/**
		 * Missing keys default to an empty code and zeros, and such an entry is later skipped as
		 * invalid.
		 */
		private SmileUsage(JSONObject json) {
			code = json.optString("m", "");
			count = json.optInt("c", 0);
			score = json.optDouble("r", 0);
			position = json.optInt("p", 0);
		}

		private String code;
		private int count;
		private double score;
		private int position;

		private JSONObject toJson() throws JSONException {
			JSONObject json = new JSONObject();
			json.put("c", count);
			json.put("r", score);
			json.put("m", code);
			json.put("p", position);
			return json;
		}

		/**
		 * An entry is invalid when its code is empty or the registry does not know it.
		 */
		private boolean isValid(){
			return !TextUtils.isEmpty(code) && getSmile() != null;
		}

		public Smile getSmile() {
			return SmileyRegistry.INSTANCE.getSmileyById(code);
		}
	}

	public List<SmileUsage> getRankedSmiles() {
		if (m_ranked == null) {
			m_ranked = new ArrayList<SmileUsage>();
			m_recent = new ArrayList<SmileUsage>();
			m_smileCodeMap = new HashMap<String, SmileUsage>();
			// Entries read before a parse error are kept, and the error itself is swallowed.
			try {
				final JSONArray array = new JSONArray(AppSession.AppConfig.getInstance().getUserSettings().getRecentSmilesJson());
				for (int i = 0; i < array.length(); i++) {
					final SmileUsage su = new SmileUsage(array.getJSONObject(i));
					if (!su.isValid()){
						continue;
					}
					m_ranked.add(su);
					m_smileCodeMap.put(su.code, su);
					m_recent.add(su);
				}
			} catch (Exception e) {
				// ignore
			}
			// Both sorts call back into the getters, which by now return the new lists instead of
			// loading again.
			sortRecent();
			sortRanked();
		}
		return m_ranked;
	}

	public List<SmileUsage> getRecentSmiles() {
		if (m_recent == null)
			getRankedSmiles();
		return m_recent;
	}

	public Map<String, SmileUsage> getSmileMap() {
		if (m_smileCodeMap == null) {
			getRankedSmiles();
		}
		return m_smileCodeMap;
	}

	private void sortRanked() {
		Collections.sort(getRankedSmiles(), byScore);
	}

	private void sortRecent() {
		Collections.sort(getRecentSmiles(), byPosition);
	}

	public void recordUse(String code) {
		SmileUsage usage = getSmileMap().get(code);
		List<SmileUsage> recent = getRecentSmiles();

		// A code not seen before is added without a validity check; it is filtered out only when
		// the lists are next loaded from settings.
		if (usage == null) {
			usage = new SmileUsage(code);
			recent.add(usage);
			getSmileMap().put(code, usage);
			getRankedSmiles().add(usage);
		} else {
			recent.remove(usage);
			recent.add(usage);
		}
		usage.count++;

		// Positions are renumbered 1..n in recency order and every score is recomputed. Example:
		// count 2 at position 3 scores 2*0.66 + 3*0.33 = 2.31.
		int pos = 0;
		for (SmileUsage smile : recent) {
			smile.position = ++pos;
			smile.score = smile.count * 0.66 + smile.position * 0.33;
		}

		sortRecent();
		sortRanked();
		save();
	}

	private void save() {
		try {
			final JSONArray array = new JSONArray();
			for (final SmileUsage su : getRankedSmiles()) {
				array.put(su.toJson());
			}
			AppSession.AppConfig.getInstance().getUserSettings().saveRecentSmilesJson(array.toString());
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
	}


	public void clear() {
		m_ranked = null;
		m_smileCodeMap = null;
		m_recent = null;
	}

}
