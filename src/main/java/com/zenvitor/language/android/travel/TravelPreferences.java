/*
 * Holds a user's travel offer: a travel place, a home place, a bitmask of offered services and a
 * separate 0/1 flag. Each service setter sets or clears one bit and each getter tests it.
 * getServicesText and describeServices render the set bits as comma-separated codes or readable
 * labels. toJson and fromJson round-trip everything under the keys "tr", "hm", "serv" and "co",
 * nesting each place as LocationSelection's own JSON string.
 */
package com.zenvitor.language.android.travel;

import com.zenvitor.android.common.help_classes.Mapper;
import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TravelPreferences {
	/**
	 * The codes are distinct powers of two, so they combine in one int, e.g. accommodation plus
	 * advice is 1|8 = 9.
	 */
	static final int COS_ACCOMMODATION = 1;
	static final int COS_MEAL_TOGETHER = 2;
	static final int COS_TRAVEL_GUIDE = 4;
	static final int COS_ADVICE = 8;
	private LocationSelection travelPlace;
	private LocationSelection homePlace;
	private int services = 0;
	/**
	 * Stored as an int. isCoFlag is true only for exactly 1, while fromJson can load any integer.
	 */
	private int coFlag;

	public void setPlaceToStay(boolean value) {
		if (value) {
			services |= COS_ACCOMMODATION;
		} else {
			services &= ~COS_ACCOMMODATION;
		}
	}

	public boolean isPlaceToStay() {
		return (services & COS_ACCOMMODATION) == COS_ACCOMMODATION;
	}

	public void setMealTogether(boolean value) {
		if (value) {
			services |= COS_MEAL_TOGETHER;
		} else {
			services &= ~COS_MEAL_TOGETHER;
		}
	}

	public boolean isMealTogether() {
		return (services & COS_MEAL_TOGETHER) == COS_MEAL_TOGETHER;
	}

	public boolean isCoFlag() {
		return coFlag == 1;
	}

	public void setCoFlag(boolean value) {
		coFlag = value ? 1 : 0;
	}

	public void setTravelGuide(boolean value) {
		if (value) {
			services |= COS_TRAVEL_GUIDE;
		} else {
			services &= ~COS_TRAVEL_GUIDE;
		}
	}

	public boolean isTravelGuide() {
		return (services & COS_TRAVEL_GUIDE) == COS_TRAVEL_GUIDE;
	}

	public void setAdvice(boolean value) {
		if (value) {
			services |= COS_ADVICE;
		} else {
			services &= ~COS_ADVICE;
		}
	}

	public boolean isAdvice() {
		return (services & COS_ADVICE) == COS_ADVICE;
	}

	/**
	 * Lists set service codes with advice first and then 1, 2, 4, e.g. services 9 gives "8,1". The
	 * mapper passes each code through unchanged.
	 */
	public String getServicesText() {
		List<String> lstServices = new ArrayList<String>();
		if (isAdvice())
			lstServices.add(String.valueOf(COS_ADVICE));
		if (isPlaceToStay())
			lstServices.add(String.valueOf(COS_ACCOMMODATION));
		if (isMealTogether())
			lstServices.add(String.valueOf(COS_MEAL_TOGETHER));
		if (isTravelGuide())
			lstServices.add(String.valueOf(COS_TRAVEL_GUIDE));
		return StringUtils.join(lstServices, new Mapper<String, String>() {
			@Override
			public String map(String key) {
				return key;
			}
		}, ",").toString().trim();
	}

	public void setTravelPlace(LocationSelection travelPlace) {
		this.travelPlace = travelPlace;
	}

	public LocationSelection getTravelPlace() {
		return travelPlace;
	}

	public LocationSelection getHomePlace() {
		return homePlace;
	}

	public void setHomePlace(LocationSelection homePlace) {
		this.homePlace = homePlace;
	}

	/**
	 * Places that are not set are left out. Any exception, including a null argument, is logged
	 * and whatever JSON was built so far is returned, down to "{}".
	 */
	public static String toJson(TravelPreferences data) {
		JSONObject json = new JSONObject();
		try {
			if (data.travelPlace != null)
				json.put("tr", LocationSelection.toJson(data.travelPlace));
			if (data.homePlace != null)
				json.put("hm", LocationSelection.toJson(data.homePlace));
			json.put("serv", data.services);
			json.put("co", data.coFlag);
		} catch (JSONException e) {
			AppLogger.logThrowable(e);
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
		return json.toString();
	}

	/**
	 * A parse failure is logged and yields an object with no places, services 0 and flag 0. A
	 * missing "serv" or "co" also reads as 0.
	 */
	public static TravelPreferences fromJson(ProfileSession profile, String value) {
		TravelPreferences data = new TravelPreferences();
		try {
			JSONObject json = new JSONObject(value);
			if (json.has("tr"))
				data.travelPlace = LocationSelection.fromJson(profile, json.optString("tr"));
			if (json.has("hm"))
				data.homePlace = LocationSelection.fromJson(profile, json.optString("hm"));
			data.services = json.optInt("serv");
			data.coFlag = json.optInt("co");
		} catch (JSONException e) {
			AppLogger.logThrowable(e);
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
		return data;
	}

	/**
	 * Both places must be present and each must report a selection.
	 */
	public boolean isComplete() {
		return homePlace != null && homePlace.hasSelection() && travelPlace != null && travelPlace.hasSelection();
	}

	/**
	 * Assumes travelPlace is set, e.g. after isComplete returned true. The same holds for
	 * homePlace below.
	 */
	public String getTravelPlaceName() {
		return travelPlace.getSelectedText();
	}

	public String getHomePlaceName() {
		return homePlace.getSelectedText();
	}

	/**
	 * Labels follow a fixed order joined by " | ", e.g. services 5 gives "Place to stay | Being a
	 * travel guide". No set bits gives "empty".
	 */
	public String describeServices() {
		StringBuilder text = new StringBuilder();
		if (isPlaceToStay()) {
			text.append("Place to stay");
		}

		if (isMealTogether()) {
			if (text.length() > 0)
				text.append(" | ");
			text.append("Meal together");
		}

		if (isTravelGuide()) {
			if (text.length() > 0)
				text.append(" | ");
			text.append("Being a travel guide");
		}

		if (isAdvice()) {
			if (text.length() > 0)
				text.append(" | ");
			text.append("Advice");
		}

		if (text.length() == 0)
			text.append("empty");

		return text.toString();
	}
}
