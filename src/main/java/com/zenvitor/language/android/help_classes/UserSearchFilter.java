/*
 * Holds the criteria of a user search, such as languages, places, nationalities, interests, text,
 * gender, age bounds, paging and a trust threshold, and converts them to and from JSON. The
 * constructor runs reset, which sets every criterion to its neutral value. It takes the default
 * trust threshold from the server registry provider's profile, so building a filter needs that
 * provider. matches compares two filters field by field; toJson builds a request object and
 * fromJson rebuilds a filter from one, starting from reset defaults.
 */
package com.zenvitor.language.android.help_classes;

import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.servers.ServerRegistry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSearchFilter {
	private Object source;
	private String label;
	private String title;
	private String[] nationalities;
	private String[] interests;
	private String text;
	private String[] fluentLanguages;
	private String[] learningLanguages;
	private String[] currentLocations;
	private ChatEnums.Gender gender;
	private int take;
	private int skip;
	/**
	 * Both age bounds are -1 after reset and when absent from the JSON read by fromJson.
	 */
	private int ageFrom;
	private int ageTo;
	private int purpose;
	/**
	 * Not touched by reset; its only role here is to gate whether toJson writes trustThreshold.
	 */
	private boolean trustEnabled;
	private int trustThreshold;
	
	public UserSearchFilter(){
		reset();
	}
	
	public void setTrustEnabled(boolean value)
	{
		trustEnabled = value;
	}
	
	public void reset(){
		title = "";
		currentLocations = new String[]{};
		label = "";
		fluentLanguages = new String[]{};
		learningLanguages = new String[]{};
		nationalities = new String[]{};
		interests = new String[]{};
		purpose = 0;
		text = "";
		gender = ChatEnums.Gender.NONE;
		take = 0;
		skip = 0;
		ageFrom = -1;
		ageTo = -1;
		// The default threshold comes from getTsDef on the registry provider's profile, the same
		// default fromJson uses when the key is missing.
		trustThreshold = ServerRegistry.getProvider().getBeProfile().getTsDef();
	}
	
	public void setSource(Object value){
		this.source = value;
	}
	
	public String getLabel(){
		return label;		
	}
	
	public void setLabel(String text){
		this.label = text;		
	}
	
	public void setGender(ChatEnums.Gender gender) {
		this.gender = gender;
	}
	
	public void setText(String nick) {
		this.text = nick;
	}

	public void setFluentLanguages(String[] fluentLanguages) {
		this.fluentLanguages = fluentLanguages;
	}

	public void setLearningLanguages(String[] learningLanguages) {
		this.learningLanguages = learningLanguages;
	}

	public void setInterests(String[] interests) {
		this.interests = interests;
	}
	
	public void setNationalities(String[] countries) {
		this.nationalities = countries;
	}	
	
	public void setCurrentLocations(String[] locations) {
		this.currentLocations = locations;
	}
	
	public void clearTitle(String value) {
		this.title = "";
	}
	
	public void setTake(int value) {
		this.take = value;
	}
	
	public void setSkip(int value) {
		this.skip = value;
	}
	
	public String[] getCurrentLocations() {
		return currentLocations;
	}
	
	public String[] getFluentLanguages() {
		return fluentLanguages;
	}

	public String[] getLearningLanguages() {
		return learningLanguages;
	}
	
	public String getTitle() {
		return title;
	}

	public String[] getNationalities() {
		return nationalities;
	}
	
	public String[] getInterests() {
		return interests;
	}
	
	public ChatEnums.Gender getGender() {
		return gender;
	}
	
	public String getText() {
		return text;
	}

	public int getAgeFrom() {
		return ageFrom;
	}

	public void setAgeFrom(int ageFrom) {
		this.ageFrom = ageFrom;
	}

	public int getAgeTo() {
		return ageTo;
	}

	public void setAgeTo(int ageTo) {
		this.ageTo = ageTo;
	}

	public int getPurpose() {
		return purpose;
	}

	public void setPurpose(int purpose) {
		this.purpose = purpose;
	}
	
	public int getTrustThreshold()
	{
		return trustThreshold;
	}
	
	public void setTrustThreshold(int value)
	{
		trustThreshold = value;
	}

	/**
	 * Returns false at the first differing criterion; take, skip, source and trustEnabled are not
	 * compared, so filters for different pages still match.
	 */
	public boolean matches(UserSearchFilter other) {
		if (!arraysEqual(other.getCurrentLocations(), getCurrentLocations()))
			return false;
		if (!stringsEqual(other.getLabel(), getLabel()))
			return false;
		if (!arraysEqual(other.getFluentLanguages(), getFluentLanguages()))
			return false;
		if (!arraysEqual(other.getLearningLanguages(), getLearningLanguages()))
			return false;
		if (!stringsEqual(other.getTitle(), getTitle()))
			return false;
		if (!arraysEqual(other.getNationalities(), getNationalities()))
			return false;
		if (!arraysEqual(other.getInterests(), getInterests()))
			return false;
		if (!stringsEqual(other.getText(), getText()))
			return false;
		if (other.getGender() != getGender())
			return false;
		if (other.getAgeFrom() != getAgeFrom())
			return false;
		if (other.getAgeTo() != getAgeTo())
			return false;
		if (other.getPurpose() != getPurpose())
			return false;
		if (other.getPurpose() != getPurpose())
			return false;
		if (other.getTrustThreshold() != getTrustThreshold())
			return false;
		return true;
	}
	
	private boolean arraysEqual(String[] arr1, String[] arr2)
	{
		// Element order matters: {"en","de"} and {"de","en"} differ, and null equals only null.
		if ((arr1 == null && arr2 == null))
			return true;
		if ((arr1 == null && arr2 != null) || (arr1 != null && arr2 == null))
			return false;
		if (arr1.length != arr2.length)
			return false;
		for (int i = 0; i < arr1.length; ++i)
			if (!arr1[i].equals(arr2[i]))
				return false;
		return true;
	}
	
	private boolean stringsEqual(String str1, String str2)
	{
		if (str1 == null && str2 == null)
			return true;
		// A compareTo result of zero means identical text; null matches only null.
		return str1 != null && str2 != null && str1.compareTo(str2) == 0;
	}
	
	/**
	 * A null array becomes an empty JSON array, so every list key appears in the output.
	 */
	private static JSONArray toJsonArray(String[] data) {
		JSONArray jsonData = new JSONArray();
		if (data != null) {
			for (String value : data)
				jsonData.put(value);
		}
		return jsonData;
	}
	private static String[] toStringArray(JSONArray source) throws JSONException {
		// The array is sized to the JSON array and filled in index order.
		String[] data = new String[source.length()];
		for (int i = 0; i < source.length(); ++i)
			data[i] = source.getString(i);
		return data;
	}
	
	public JSONObject toJson(){
		JSONObject json = new JSONObject();
		try {
			json.put("currentLocation", toJsonArray(getCurrentLocations()));
			json.put("fluentLanguage", toJsonArray(getFluentLanguages()));
			json.put("learningLanguage", toJsonArray(getLearningLanguages()));
			json.put("nationality", toJsonArray(getNationalities()));
			json.put("interest", toJsonArray(getInterests()));
			json.put("text", getText());
			// Gender is written as its numeric value, which fromJson turns back with
			// Gender.fromValue.
			json.put("gender", getGender().getValue());
			json.put("take", take);
			json.put("skip", skip);
			json.put("ageFrom", ageFrom);
			json.put("ageTo", ageTo);
			// trustThreshold is added only when this filter has it enabled, VersionInfoHandler
			// reports supported flag 16, and FeatureFlags.hasFlag64() is false.
			if (trustEnabled && VersionInfoHandler.INSTANCE.hasSupportedFlag(16) && !FeatureFlags.hasFlag64())
				json.put("trustThreshold", trustThreshold);
		} catch (Exception e) {
			// The exception is logged, and the partly filled object is still returned.
			AppLogger.logThrowable(e);
		}
		return json;
	}
	
	public static UserSearchFilter fromJson(JSONObject json) throws JSONException
	{
		// Starts from reset defaults, so label, title, take and skip keep those values.
		UserSearchFilter filter = new UserSearchFilter();
		filter.setCurrentLocations(toStringArray(json.optJSONArray("currentLocation")));
		// Missing age keys fall back to -1, the same value reset uses.
		filter.setAgeFrom(json.optInt("ageFrom", -1));
		filter.setAgeTo(json.optInt("ageTo", -1));
		filter.setFluentLanguages(toStringArray(json.optJSONArray("fluentLanguage")));
		filter.setLearningLanguages(toStringArray(json.optJSONArray("learningLanguage")));
		filter.setNationalities(toStringArray(json.optJSONArray("nationality")));
		filter.setInterests(toStringArray(json.optJSONArray("interest")));
		filter.setText(json.optString("text", ""));
		filter.setGender(ChatEnums.Gender.fromValue(json.optInt("gender", ChatEnums.Gender.NONE.getValue())));
		// A missing purpose falls back to 0, the same value reset uses.
		filter.setPurpose(json.optInt("purpose", 0));
		filter.setTrustThreshold(json.optInt("trustThreshold", ServerRegistry.getProvider().getBeProfile().getTsDef()));
		return filter;
	}

	// The names the find-pal settings use for the text, trust and place fields.
	public String getSearchText() {
		return getText();
	}

	public void setSearchText(String value) {
		setText(value);
	}

	public int getTrustScore() {
		return getTrustThreshold();
	}

	public void setTrustScore(int value) {
		setTrustThreshold(value);
	}

	public String getConnectedPlace() {
		return getTitle();
	}

	public void setConnectedPlace(String value) {
		// Both setConnectedPlace and setCity write title, the field that getTitle returns and
		// matches compares.
		this.title = value;
	}

	public void setCity(String value) {
		this.title = value;
	}
}
