/*
 * Keeps a lazily built catalogue of ten profile background pictures, each pairing a full-size and
 * a small drawable with a localised name under an integer id from 0 to 9. The shared instance
 * builds the map on the first request, and the id list and the two resource lookups all read
 * through that same map. Ids keep the order in which they were inserted, so callers listing them
 * get 0 first and 9 last.
 */
package com.zenvitor.language.android.help_classes;

import com.zenvitor.language.android.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ProfileBackgrounds {

	/**
	 * Not static, so each entry needs an enclosing ProfileBackgrounds object, which is why entries
	 * are created only inside getBackgrounds.
	 */
	public class ProfileBackground {

		private final int resource;
		private final int smallResource;
		private final String name;
		private final int id;
		
		public ProfileBackground(int id, String name, int bgRes, int bgSmRes) {
			this.id = id;
			resource = bgRes;
			smallResource = bgSmRes;
			this.name = name;
		}

		public int getResource() {
			return resource;
		}
		
		public int getSmallResource() {
			return smallResource;
		}
		
	}

	/**
	 * The single shared catalogue; callers reach the map and lookups through this field.
	 */
	public static ProfileBackgrounds instance = new ProfileBackgrounds();
	/**
	 * Matches the first key put into the map, so it always resolves to an entry.
	 */
	public final Integer defaultId = 0;
	
	private Map<Integer, ProfileBackground> backgrounds;
	private List<Integer> backgroundIds;
	
	/**
	 * Built once on the first call and returned as the same object afterwards; LinkedHashMap keeps
	 * keys in put order, 0 through 9. Names are fetched through ProgramAccess at that moment, so
	 * they reflect the language active on the first call.
	 */
	public Map<Integer, ProfileBackground> getBackgrounds() {
		if (backgrounds == null) {
			backgrounds = new LinkedHashMap<Integer, ProfileBackground>();
			backgrounds.put(0, new ProfileBackground(0, ProgramAccess.getStringById(R.string.glass), R.drawable.profile_back_0, R.drawable.profile_back_0_small));
			backgrounds.put(1, new ProfileBackground(1, ProgramAccess.getStringById(R.string.forms), R.drawable.profile_back_1, R.drawable.profile_back_1_small));
			backgrounds.put(2, new ProfileBackground(2, ProgramAccess.getStringById(R.string.cubes), R.drawable.profile_back_2, R.drawable.profile_back_2_small));
			backgrounds.put(3, new ProfileBackground(3, ProgramAccess.getStringById(R.string.moonlight), R.drawable.profile_back_3, R.drawable.profile_back_3_small));
			backgrounds.put(4, new ProfileBackground(4, ProgramAccess.getStringById(R.string.metal), R.drawable.profile_back_4, R.drawable.profile_back_4_small));
			backgrounds.put(5, new ProfileBackground(5, ProgramAccess.getStringById(R.string.stratosphere), R.drawable.profile_back_5, R.drawable.profile_back_5_small));
			backgrounds.put(6, new ProfileBackground(6, ProgramAccess.getStringById(R.string.water_resistant_a), R.drawable.profile_back_6, R.drawable.profile_back_6_small));
			backgrounds.put(7, new ProfileBackground(7, ProgramAccess.getStringById(R.string.desert), R.drawable.profile_back_7, R.drawable.profile_back_7_small));
			backgrounds.put(8, new ProfileBackground(8, ProgramAccess.getStringById(R.string.water_resistant_b), R.drawable.profile_back_8, R.drawable.profile_back_8_small));
			backgrounds.put(9, new ProfileBackground(9, ProgramAccess.getStringById(R.string.ice), R.drawable.profile_back_9, R.drawable.profile_back_9_small));
		}
		return backgrounds;
	}
	
	/**
	 * Copies the map's keys into a list once and caches it, giving index-based access in the same
	 * 0 to 9 order.
	 */
	public List<Integer> getBackgroundIds() {
		if (backgroundIds == null) {
			backgroundIds = new ArrayList<Integer>(getBackgrounds().keySet());
		}
		return backgroundIds;
	}

	/**
	 * An id with no entry makes get return null, and the chained call then throws
	 * NullPointerException; the small variant below behaves the same way.
	 */
	public int getBackgroundResource(int bgNum) {
		return getBackgrounds().get(bgNum).getResource();
	}
	
	public int getBackgroundSmallResource(int bgNum) {
		return getBackgrounds().get(bgNum).getSmallResource();
	}
}
