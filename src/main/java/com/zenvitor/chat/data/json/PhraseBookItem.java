/*
 * Wraps one message payload as a JsonWrapper and exposes its keys through typed getters and
 * setters that read and write the underlying JSON object. Nested values such as audios, images,
 * videos, titles, order, unlocks, phrase ids, phrase names and lesson info are parsed on first
 * read and cached in fields. Only some setters reset those caches, so a read after another kind of
 * write can return the old view. The later methods are aliases that reach the same keys under the
 * names used by chat screens, cells and lesson or game code. "params" is shared by call, device
 * and start-info data, so the last setter wins.
 */
package com.zenvitor.chat.data.json;

import android.util.SparseArray;

import com.zenvitor.android.common.data.text.LocalizedBundle;
import com.zenvitor.android.common.data.text.LocalizedTitle;
import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.android.common.json.arrays.JsonStringArray;
import com.zenvitor.android.common.json.model.LocalizedText;
import com.zenvitor.android.common.json.model.Title;
import com.zenvitor.chat.api_client.ApiLogger;
import com.zenvitor.chat.lesson.JsonPayloadBuilder;
import com.zenvitor.chat.lesson.LessonInvite;
import com.zenvitor.chat.lesson.LessonEntry;
import com.zenvitor.chat.message.ButtonGroups;
import com.zenvitor.chat.message.CardCollection;
import com.zenvitor.chat.message.CounterMap;
import com.zenvitor.chat.message.EmoticonMap;
import com.zenvitor.chat.message.ImageAttachment;
import com.zenvitor.chat.message.ImageGroups;
import com.zenvitor.chat.message.ItemCollection;
import com.zenvitor.chat.message.MediaCollection;
import com.zenvitor.chat.message.MediaInfo;
import com.zenvitor.chat.message.MessageRecord;
import com.zenvitor.chat.message.MessageRef;
import com.zenvitor.chat.message.OptionCollection;
import com.zenvitor.chat.message.Payment;
import com.zenvitor.chat.message.PaymentOrder;
import com.zenvitor.chat.message.PhrasebookEntry;
import com.zenvitor.chat.message.StickerInfo;
import com.zenvitor.chat.message.Translation;
import com.zenvitor.chat.message.ViewCollection;
import com.zenvitor.chat.util.MessageList;
import com.zenvitor.chat.util.ModelMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhraseBookItem extends JsonWrapper {
	
	/**
	 * Turns each element of "roles" into a MessageRecord keyed by its own id in a SparseArray. A
	 * later record with the same id replaces an earlier one, since SparseArray.put overwrites.
	 */
	private static final SparseArrayBuilder<MessageRecord> roleParser = new SparseArrayBuilder<MessageRecord>() {

		@Override
		public SparseArray<MessageRecord> create() {
			return new SparseArray<>();
		}
		
		@Override
		public void fill(SparseArray<MessageRecord> target, JSONObject json) {
			MessageRecord item = new MessageRecord(json);
			target.put(item.getId(), item);
		}
	};
	
	
	public PhraseBookItem() {
		super();
	}
	
	public PhraseBookItem(String json) throws JSONException {
		super(json);
	}
	
	public PhraseBookItem(JSONObject json) throws JSONException {
		super(json);
	}
	
	/**
	 * getComment reads this key back, giving "" when it is absent.
	 */
	public void setText(String text) throws JSONException {
		super.putObject("text", text);
	}	
	
	private MediaCollection audios;
	/**
	 * Parsed from "audios" once and cached; setAudios drops the cache so the next call rebuilds it
	 * from the written JSON.
	 */
	public MediaCollection getAudios(){
		if (audios == null) {
			JSONObject audios = this.getJsonObject("audios");
			this.audios = new MediaCollection(audios);
		}
		return this.audios;
	}
	
	public <T extends MediaInfo> void setAudios(MediaCollection audios) throws JSONException {
		// The cache is cleared before the write, so even if toJObject throws, the next read parses
		// whatever "audios" holds then.
		this.audios = null;
		super.putObject("audios", audios.toJObject());
	}
	
	private Payment order;
	/**
	 * Cached on first read; no method here resets it, so a later change to "order" is not seen.
	 */
	public Payment getOrder() {
		if (order == null)
			order = new Payment(parseJsonObject("order"));
		return order;
	}
	
	private PaymentOrder self;
	/**
	 * Wraps the whole payload, not one key, and keeps that wrapper for later calls.
	 */
	public PaymentOrder getSelf() {
		if (self == null)
			self = new PaymentOrder(toJObject());
		return self;
	}
	
	public void setTranslation(Translation tran) throws JSONException {
		super.putObject("translation", tran.toJObject());
	}
	
	public Translation getTranslation() {
		JSONObject json = getJsonObject("translation");
		return Translation.fromJson(json);
	}
	
	public void setFrwData(MessageRef mrd) throws JSONException {
		super.putObject("frw_data", mrd.toJObject());
	}
	
	public void setSticker(StickerInfo info) throws JSONException {
		super.putObject("sticker", info.toJObject());
	}
	
	public StickerInfo getSticker() {
		JSONObject json = getJsonObject("sticker");
		return StickerInfo.fromJson(json);
	}
	
	/**
	 * Call params, device params (setDeviceParams) and start texts (setCallParams(LocalizedText))
	 * all live under "params". Each write replaces the previous one, and each getter parses
	 * whatever is there.
	 */
	public void setCallParams(CallParams params) throws JSONException {
		super.putObject("params", params.toJObject());
	}

	/**
	 * Parses "params" anew on each call, so changes made to the returned object are not stored
	 * back.
	 */
	public CallParams getCallParams() {
		JSONObject json = getJsonObject("params");
		return CallParams.fromJson(json);
	}

	public void setDeviceParams(DeviceParams params) throws JSONException {
		super.putObject("params", params.toJObject());
	}

	/**
	 * Reads the same "params" object as getCallParams, through the device keys.
	 */
	public DeviceParams getDeviceParams() {
		JSONObject json = getJsonObject("params");
		return DeviceParams.fromJson(json);
	}
	
	public void setPbId(int pb_id) throws JSONException {
		super.putInt("pb_id", pb_id);
	}
	
	public int getPbId() {
		return super.getInt("pb_id");
	}
	
	public void setQueNum(int que_num) throws JSONException {
		super.putInt("que_num", que_num);
	}
	
	public int getQueNum() {
		return super.getInt("que_num");
	}
	
	public void setReason(int reason) throws JSONException {
		super.putInt("reason", reason);
	}
	
	public int getReason() {
		return super.getInt("reason");
	}
	
	public int getBsState() {
		return super.getInt("bs");
	}
	
	/**
	 * Returns this so it can be chained; getDuration reads the value back, with 0 when absent.
	 */
	public PhraseBookItem setDuration(long duration) throws JSONException {
		super.putLong("duration", duration);
		return this;
	}
	
	public void setCatId(int catId) throws JSONException {
		super.putInt("cat_id", catId);
	}
	
	public int getCatId() {
		return super.getInt("cat_id");
	}
	
	public void setUsersPhraseStyle(CounterMap phraseStyles) throws JSONException {
		super.putObject("users_phrase_style", phraseStyles.toJObject());
	}
	
	public CounterMap getUsersPhraseStyle() {
		return new CounterMap(this.getJsonObject("users_phrase_style"));
	}
	
	public void setPbName(LocalizedText name) throws JSONException {
		super.putObject("pb_name", name.toJson());
	}
	
	public LocalizedText getPbName() {
		return new LocalizedText(this.getJsonObject("pb_name"));
	}
	
	/**
	 * setUsersLngMap writes the same key from a plain map, and getTranslationLanguage reads single
	 * users from it.
	 */
	public void setUsersLng(ModelMap lgns) throws JSONException {
		super.putObject("users_lng", lgns.toJson());
	}
	
	public ModelMap getUsersLng(){
		return new ModelMap(this.getJsonObject("users_lng"));
	}

	public void setCatNameByUser(ModelMap names) throws JSONException {
		super.putObject("cat_name_by_user", names.toJson());
	}

	public ModelMap getCatNameByUser() {
		return new ModelMap(this.getJsonObject("cat_name_by_user"));
	}
	
	public void setPhrsByUsers(JSONObject phrsByUsers) throws JSONException {
		super.putObject("phrs_by_users", phrsByUsers);
	}
	
	public JSONObject getPhrsByUsers(){
		return this.getJsonObject("phrs_by_users");
	}
	
	public void setMetaQuestions(MessageList phrs) throws JSONException {
		super.putObject("meta_questions", phrs.toJson());
	}

	public MessageList getMetaQuestions() {
		return new MessageList(this.getJsonArray("meta_questions"));
	}

	public void setCatName(LocalizedText name) throws JSONException {
		super.putObject("cat_name", name.toJson());
	}
	
	public LocalizedText getCatName() {
		return new LocalizedText(this.getJsonObject("cat_name"));
	}
	
	public void setPbLocale(String pb_locale) throws JSONException {
		super.putObject("pb_locale", pb_locale);
	}
	
	public String getPbLocale() {
		return super.getString("pb_locale");
	}

	public void setUserLang(String user_lang) throws JSONException {
		super.putObject("user_lang", user_lang);
	}

	/**
	 * getKind returns this same "type" value.
	 */
	public int getType() {
		return super.getInt("type");
	}

	public void setType(int type) throws JSONException {
		super.putInt("type", type);
	}
	
	public String getGuid() {
		return super.getString("guid");
	}
	
	public void setGuid(String guid) throws JSONException{
		super.putObject("guid", guid);
	}

	public String getUserLang() {
		return super.getString("user_lang");
	}

	public void setGameId(int game_id) throws JSONException {
		super.putInt("game_id", game_id);
	}

	public int getGameId() {
		return super.getInt("game_id");
	}

	/**
	 * getCounter reads this key back, with 0 when absent.
	 */
	public void setGStatus(int g_status) throws JSONException {
		super.putInt("g_status", g_status);
	}

	public void setGameMn(int game_mn) throws JSONException {
		super.putInt("game_mn", game_mn);
	}

	public int getGameMn() {
		return super.getInt("game_mn");
	}

	public void setScore(JSONObject score) throws JSONException {
		super.putObject("score", score);
	}

	public JSONObject getScore() {
		return super.getJsonObject("score");
	}

	public void setPhraseStyle(int phrase_style) throws JSONException {
		super.putInt("phrase_style", phrase_style);
	}

	public int getPhraseStyle() {
		return super.getInt("phrase_style");
	}

	public void setQueCount(int que_count) throws JSONException {
		super.putInt("que_count", que_count);
	}

	public int getQueCount() {
		return super.getInt("que_count");
	}

	public int getRelGameId() {
		// Unlike the getInt readers, these use getIntOr, so an absent key yields the given
		// default: 0 here, -1 for dec_id, phr_index and pmnum, and 1 for lvlid.
		return super.getIntOr("rel_game_id", 0);
	}

	public PhraseBookItem setRelGameId(int rel_game_id) throws JSONException {
		super.putInt("rel_game_id", rel_game_id);
		return this;
	}

	public void setPhrase(PhrasebookEntry phrase) throws JSONException {
		super.putObject("phrase", phrase.toJObject());
	}

	public PhrasebookEntry getPhrase() {
		JSONObject json = super.getJsonObject("phrase");
		return PhrasebookEntry.fromJson(json);
	}

	/**
	 * Parses the "roles" array on every call through roleParser; nothing is cached.
	 */
	public SparseArray<MessageRecord> getRoles() throws JSONException {
		return JsonUtils.toSparseArray(super.getJsonArray("roles"), roleParser);
	}

	public int getEmoType() {
		return super.getIntOr("emotype", 0);
	}

	public PhraseBookItem setEmoType(int emo_type) throws JSONException {
		super.putInt("emotype", emo_type);
		return this;
	}

	/**
	 * -1 when absent, which keeps an absent value apart from a stored 0.
	 */
	public int getDecId() {
		return super.getIntOr("dec_id", -1);
	}

	public PhraseBookItem setDecId(int dec_id) throws JSONException {
		super.putInt("dec_id", dec_id);
		return this;
	}

	public int getPhrIndex() {
		return super.getIntOr("phr_index", -1);
	}

	public PhraseBookItem setPhrIndex(int phr_index) throws JSONException {
		super.putInt("phr_index", phr_index);
		return this;
	}

	public int getPmnum() {
		return super.getIntOr("pmnum", -1);
	}

	public PhraseBookItem setPmnum(int pmnum) throws JSONException {
		super.putInt("pmnum", pmnum);
		return this;
	}

	private ItemCollection titles;
	/**
	 * Cached like getAudios; setTitles resets it.
	 */
	public ItemCollection getTitles(){
		if (titles == null) {
			JSONObject titles = this.getJsonObject("titles");
			this.titles = new ItemCollection(titles);
		}
		return this.titles;
	}
	
	private OptionCollection smallIcons;
	public void setSmallIcons(OptionCollection smallIcons) throws JSONException {
		this.smallIcons = null;
		super.putObject("small_icons", smallIcons.toJObject());
	}

	private CardCollection images;
	public CardCollection getImages(){
		if (images == null) {
			JSONObject images = this.getJsonObject("images");
			this.images = new CardCollection(images);
		}
		return this.images;
	}
	
	/**
	 * Clears the images cache first, as setAudios does.
	 */
	public <T extends ImageAttachment> void setImages(CardCollection images) throws JSONException {
		this.images = null;
		super.putObject("images", images.toJObject());
	}
	
	private ViewCollection videos;
	public ViewCollection getVideos(){
		if (videos == null) {
			JSONObject videos = this.getJsonObject("videos");
			this.videos = new ViewCollection(videos);
		}
		return this.videos;
	}
	
	/**
	 * Resets the videos cache shared by getVideos, getVideoSlot and getAttachments.
	 */
	public <T extends ViewCollection> void setVideos(ViewCollection videos) throws JSONException {
		this.videos = null;
		super.putObject("videos", videos.toJObject());
	}
	
	/**
	 * JsonUtils.toJsonObject turns the map into the "titles" object; the cache is reset first.
	 */
	public <T extends Title> void setTitles(Map<String, T> titles) throws JSONException {
		this.titles = null;
		super.putObject("titles", JsonUtils.toJsonObject(titles));
	}

	/**
	 * Returns a new empty Title instead of null when the field has no entry, so callers can use
	 * the result directly.
	 */
	public Title getTitle(String field){
		Title title = (Title)getTitles().getItem(field);
		return title == null ? new Title() : title;
	}

	/** The title in the language; an empty one when there is none. */
	public LocalizedTitle getTitleFor(String language) {
		LocalizedTitle title = getTitles().getItem(language);
		return title == null ? new LocalizedTitle(null) : title;
	}

	/** The phrase's languages ("main_lngs"), the main one first. */
	public LocalizedBundle getLocalizations() {
		// Reads "main_lngs" as an array, while getMainLngs reads the same key as an object and
		// setMainLngs writes it from a JsonStringArray.
		return new LocalizedBundle(getJsonArray("main_lngs"));
	}
	
	public LocalizedText getMainLngs() {
		return new LocalizedText(this.getJsonObject("main_lngs"));
	}

	public String getRefName(){
		return super.getStringOr("ref_name", "");
	}
	
	public void setMainLngs(JsonStringArray mainlngs) throws JSONException {
		super.putObject("main_lngs", mainlngs.toJson());
	}
	
	private JSONObject unlocksJson;
	/**
	 * Caches the "unls" object on first use and falls back to an empty object, so optString
	 * returns "" for any missing key instead of failing.
	 */
	public String getUnlock(String key) {
		if (unlocksJson == null){
			unlocksJson = super.getJsonObject("unls");
			if (unlocksJson == null)
				unlocksJson = new JSONObject();
		}
		return unlocksJson.optString(key);
	}

	private Map<String, String> unlocks;
	/**
	 * Converted to a map once and cached separately from unlocksJson; setUnlocks refreshes both.
	 */
	public Map<String, String> getUnlocks() {
		if (unlocks == null)
			unlocks = JsonUtils.toStringMap(parseJsonObject("unls"));
		return unlocks;
	}

	public void setUnlocks(Map<String, String> unlocks) throws JSONException {
		// Keeps the caller's map as the cache and clears unlocksJson so getUnlock rereads the new
		// "unls". new JSONObject(unlocks) copies the entries at this moment, so later edits to the
		// map show in getUnlocks but not in the JSON.
		this.unlocks = unlocks;
		this.unlocksJson = null;
		super.putObject("unls", new JSONObject(unlocks));
	}

	/**
	 * Stores the source type, whose values 0, 1 and 2 the Kind constants name.
	 */
	public void setSrtp(int srtp) throws JSONException {
		super.putInt("srtp", srtp);
	}

	public int getAudio() {
		return super.getIntOr("audio", 0);
	}

	/**
	 * Tells an absent "audio" apart from 0, since getAudio returns 0 in both cases.
	 */
	public boolean hasAudio() {
		return super.has("audio");
	}

	public PhraseBookItem setAudioFlag(int audio) throws JSONException {
		super.putInt("audio", audio);
		return this;
	}

	public PhraseBookItem setDelStateUser(int del_state) throws JSONException {
		super.putInt("del_state_user", del_state);
		return this;
	}

	public int getDelStateUser() {
		return super.getIntOr("del_state_user", 0);
	}

	public boolean hasDelStateUser() {
		return super.has("del_state_user");
	}

	public PhraseBookItem setIsFrw(int is_frw) throws JSONException {
		super.putInt("is_frw", is_frw);
		return this;
	}

	public PhraseBookItem setDelState(int del_state) throws JSONException {
		super.putInt("del_state", del_state);
		return this;
	}

	public int getDelState() {
		return super.getIntOr("del_state", 0);
	}

	public boolean hasDelState() {
		return super.has("del_state");
	}

	/**
	 * As with getAudio, 0 means absent or zero. hasFailedUpload tells the two apart, as
	 * hasDelState and hasDelStateUser do for their keys.
	 */
	public int getFailedUpload() {
		return super.getIntOr("failed_upload", 0);
	}

	public boolean hasFailedUpload() {
		return super.has("failed_upload");
	}

	public PhraseBookItem setFailedUploadFlag(int failed_upload) throws JSONException {
		super.putInt("failed_upload", failed_upload);
		return this;
	}

	public PhraseBookItem setEndpoints(String endpoints) throws JSONException {
		super.putObject("endpoints", endpoints);
		return this;
	}

	public PhraseBookItem setPbIcon(String pb_icon) throws JSONException {
		super.putObject("pb_icon", pb_icon);
		return this;
	}

	public PhraseBookItem setPbIcon2x(String pb_icon2x) throws JSONException {
		super.putObject("pb_icon2x", pb_icon2x);
		return this;
	}

	public long getTimestamp() {
		return super.getLongOr("timestamp", 0L);
	}

	/**
	 * Catches any exception from putLong, so the method needs no throws clause and can be chained.
	 * setSyncTime and setUpdateTime both end here and write the same "timestamp" key.
	 */
	public PhraseBookItem setTimestamp(long timestamp) {
		try {
			super.putLong("timestamp", timestamp);
		}catch (Exception ignore){
		}
		return this;
	}

	/** The sync time is the timestamp: System.nanoTime() when the attachment's upload started, 0 when reset. */
	public PhraseBookItem setSyncTime(long syncTime) {
		return setTimestamp(syncTime);
	}

	/**
	 * The three slot getters return the cached collections of getVideos, getImages and getAudios.
	 */
	public ViewCollection getVideoSlot() {
		return getVideos();
	}

	public CardCollection getImageSlot() {
		return getImages();
	}

	public MediaCollection getFileSlot() {
		return getAudios();
	}

	public void setStep(int step) throws JSONException {
		super.putInt("step", step);
	}

	public int getStep() {
		return super.getIntOr("step", 0);
	}

	/**
	 * Wraps "texts" as a LocalizedText, while setTexts writes it from a JsonStringArray; several
	 * aliases below return this same reading.
	 */
	public LocalizedText getTexts() {
		return new LocalizedText(super.getJsonObject("texts"));
	}

	public void setTexts(JsonStringArray texts) throws JSONException {
		super.putObject("texts", texts.toJson());
	}

	public LocalizedText getHeaders() {
		return new LocalizedText(super.getJsonObject("headers"));
	}

	/**
	 * getEmoticons returns this. getLinkCards reads the same "links" object as ButtonGroups, and
	 * setLinkCards writes it.
	 */
	public EmoticonMap getLinks() {
		return new EmoticonMap(super.getJsonObject("links"));
	}

	/**
	 * Reads "imgs", a different key from the "images" that getImages caches.
	 */
	public ImageGroups getImageInfos() {
		return new ImageGroups(super.getJsonObject("imgs"));
	}

	public ButtonGroups getLinkCards() {
		return new ButtonGroups(super.getJsonObject("links"));
	}

	public void setLinkCards(ButtonGroups links) throws JSONException {
		super.putObject("links", links.toJObject());
	}

	public LocalizedText getComments() {
		return new LocalizedText(super.getJsonObject("comments"));
	}

	public void setComments(JsonStringArray comments) throws JSONException {
		super.putObject("comments", comments.toJson());
	}

	public void setAnswerState(int answerState) throws JSONException {
		super.putInt("answer_state", answerState);
	}

	public int getAnswerState() {
		return super.getIntOr("answer_state", 0);
	}

	public void setQueSaltIx(List<Integer> queSaltIxs) throws JSONException {
		// A null list leaves "que_salt_ix" as it was; no key is removed.
		if (queSaltIxs != null) {
			JSONArray jQueSaltIx = new JSONArray();
			for (Integer saltIx : queSaltIxs) {
				jQueSaltIx.put(saltIx);
			}
			super.putObject("que_salt_ix", jQueSaltIx);
		}
	}
	
	public List<Integer> getQueSaltIx() {
		// Returns null, not an empty list, when the key is absent or when reading it throws.
		if (!super.has("que_salt_ix"))
			return null;
		
		try {
			return JsonUtils.toIntegerList(super.getJsonArray("que_salt_ix"));
		} catch (Exception ignore) { }
		return null;
	}

	public int getTxtAttr() {
		// Falls back to ChatFlags.NONE's flags when absent, which is also what remains after
		// setTxtAttr ignores a value.
		return super.getIntOr("txt_attr", ChatFlags.NONE.getFlags());
	}

	public void setTxtAttr(int txtAttr) throws JSONException {
		// Zero or negative values are skipped, so an earlier value stays in place rather than
		// being cleared.
		if (txtAttr <= 0)
			return;
		super.putInt("txt_attr", txtAttr);
	}

	public int getAfs() {
		return getInt("afs");
	}

	public void setCreator(int creator) throws JSONException {
		super.putInt("creator", creator);
	}

	/**
	 * getLmode and getInviteType read it back.
	 */
	public void setLmode(int lmode) {
		super.putInt("lmode", lmode);
	}

	public void setPbname(String pbname) {
		// Writes "pbname", separate from the LocalizedText "pb_name".
		super.putObject("pbname", pbname);
	}

	public void setLng(String lng) {
		super.putObject("lng", lng);
	}
	
	/**
	 * The lesson language that buildPhraseText and getLanguageOverride read; setLng writes it.
	 */
	public String getLng(){
		return super.getString("lng");
	}

	public void setSchedule(int schedule) {
		super.putInt("schedule", schedule);
	}

	public int getSchedule() {
		return super.getInt("schedule");
	}
	
	/**
	 * getLevel returns it through getLvlname.
	 */
	public void setLvlname(String lvlname) {
		super.putObject("lvlname", lvlname);
	}
	
	public int getLmode() {
		return super.getIntOr("lmode", 0);
	}

	public String getLvlname() {
		return super.getString("lvlname");
	}
	
	public void setLvlid(int lvlid) {
		super.putInt("lvlid", lvlid);
	}
	
	public int getLvlid() {
		return super.getIntOr("lvlid", 1);
	}

	private List<Integer> phraseIds;
	/**
	 * Keeps the caller's list as the cache and writes a JSON copy of its ids. A null list throws
	 * in the loop, and later edits to the list change getPhrases but not "phrases".
	 */
	public void setPhrases(List<Integer> phraseIds) {
        this.phraseIds = phraseIds;
        JSONArray jPhraseIds = new JSONArray();
        for (Integer id : phraseIds){
        	jPhraseIds.put(id);
        }
		super.putObject("phrases", jPhraseIds);
	}
	
	/**
	 * Parsed from "phrases" once, unless setPhrases has already filled the cache.
	 */
	public List<Integer> getPhrases() {
		if (phraseIds == null)
			phraseIds = JsonUtils.toIntegerList(parseJsonArray("phrases"));
		return phraseIds;
	}
	
	/**
	 * Writes "users_lng" from a plain map copied into a new JSONObject; this is the same key
	 * setUsersLng fills from a ModelMap.
	 */
	public void setUsersLngMap(Map<String, String> usersLng){
        super.putObject("users_lng", new JSONObject(usersLng));
    }
	
	private Map<String, List<String>> phraseNames;
	/**
	 * Parses "ph_names" once into a HashMap from each key to its string list, using the builder
	 * below, and caches it; setPhNames replaces the cache.
	 */
	public Map<String, List<String>> getPhNames(){
		if (phraseNames == null){
			phraseNames = JsonUtils.toMapOfArrays(parseJsonObject("ph_names"), new MapArrayBuilder<String, List<String>>() {
				
				@Override
				public Map<String, List<String>> create() {
					return new HashMap<>();
				}

				@Override
				public void fill(Map<String, List<String>> target, String key, JSONArray jData) {
					target.put(key, JsonUtils.toStringList(jData));
					
				}
			});
		}
		return phraseNames;
	}
	
	public void setPhNames(Map<String, List<String>> phNames){
		// As with setPhrases, the caller's map becomes the cache, so a null argument throws at the
		// loop below.
		this.phraseNames = phNames;
        JSONObject jsonNames = new JSONObject();
		// A key whose put fails is logged and left out; the other keys are still written.
		for (Map.Entry<String, List<String>> kv : phNames.entrySet()){
			JSONArray jsonValues = new JSONArray();
			for (String item : kv.getValue()){
				jsonValues.put(item);
			}
			try {
				jsonNames.put(kv.getKey(), jsonValues);
			} catch (Exception e) {
				ApiLogger.logError(e);
			}
		}
		super.putObject("ph_names", jsonNames);
	}

	/**
	 * Writes "pbid", a separate key from the "pb_id" that setPbId and getPbId use.
	 */
	public void setPbid(int pbid) {
		super.putInt("pbid", pbid);
	}

    /**
     * getState reads it back, with 0 when absent.
     */
    public void setUrole(int urole) {
        super.putInt("urole", urole);
    }

    public int getUrole(){
        return super.getIntOr("urole", 0);
    }

    public void setStatus(int status) {
        super.putInt("status", status);
    }

    public int getStatus(){
        return super.getIntOr("status", 0);
    }

    public int getDay() {
        return super.getIntOr("day", 0);
    }

    public int getLesson() {
        return super.getIntOr("lesson", 0);
    }

	/**
	 * Checks only for the "lesson_info" key; getLessonInfo wraps the whole payload regardless.
	 */
	public boolean hasLessonInfo() {
		return super.has("lesson_info");
	}

	private LessonEntry lessonInfo;
    /**
     * Wraps the whole payload, not just "lesson_info", and is cached on first read; setLessonInfo
     * does not reset it. getLessonEntry, getLessonData, getStartTime and getEndTime all go through
     * here.
     */
    public LessonEntry getLessonInfo() {
		if (lessonInfo == null)
			lessonInfo = new LessonEntry(toJObject());
		return lessonInfo;
    }

	public void setDevmd(int devmd) {
		super.putInt("devmd",devmd);
	}

    public void setLessonInfo(JSONObject props) {
		putObject("lesson_info", props);
	}

	/**
	 * Parses "lesson_info" anew on each call, unlike the cached getLessonInfo; getResult is its
	 * alias.
	 */
	public JsonPayloadBuilder getLessonDetail() {
		return new JsonPayloadBuilder(parseJsonObject("lesson_info"));
	}

    public void setTz(int tz) {
        super.putInt("tz", tz);
    }

	public int getSstl() {
		return super.getIntOr("sstl", 0);
	}

	public int getBexp() {
		return super.getIntOr("bexp", 0);
	}

	public int getVstl() { return super.getIntOr("vstl", 0); }

	// The names the chat screens and notifications use for the keys above.

	public int getSenderStyle() {
		return getSstl();
	}

	public int getVisibleStyle() {
		return getVstl();
	}

	public ViewCollection getAttachments() {
		return getVideos();
	}

	public PhraseBookItem setUpdateTime(long time) {
		return setTimestamp(time);
	}

	public CallParams getCall() {
		return getCallParams();
	}

	/** The kind of a system entry, under "type". */
	public int getKind() {
		return getType();
	}

	public int getParentNumber() {
		return getPmnum();
	}

	/** The number of the game step as its starter wrote it (START_STATUS). */
	public int getCounter() {
		// Reads the key setGStatus writes, with 0 when absent.
		return super.getIntOr("g_status", 0);
	}

	/** The starter's start texts by language, kept under "params" by START_STATUS. */
	public LocalizedText getStartInfo() {
		return new LocalizedText(getJsonObject("params"));
	}

	/** Who made the step, as setCreator wrote it. */
	public int getStepOwner() {
		return super.getIntOr("creator", 0);
	}

	/**
	 * Reads "ref_name" through getRefName, giving "" when absent.
	 */
	public String getStepTitle() {
		return getRefName();
	}

	/** The message text by language. */
	public LocalizedText getTranslations() {
		return getTexts();
	}

	public LessonEntry getLessonEntry() {
		return getLessonInfo();
	}

	public LessonEntry getLessonData() {
		return getLessonInfo();
	}

	public JsonPayloadBuilder getResult() {
		return getLessonDetail();
	}

	/** The lesson language set on the invite itself; empty when the lesson info's applies. */
	public String getLanguageOverride() {
		return getLng();
	}

	public int getInviteId() {
		// Builds a fresh LessonInvite from the whole payload on each call and returns its id.
		return new LessonInvite(toJObject()).getInviteId();
	}

	public String getStartTime() {
		return getLessonInfo().getStartTime();
	}

	/**
	 * 0 when absent; setDuration writes it as a long.
	 */
	public long getDuration() {
		return super.getLongOr("duration", 0);
	}

	public String getLevel() {
		return getLvlname();
	}

	/** When the invited lesson ends, in ms: its start ("stime") plus its reminder delay; 0 without a start. */
	public long getEndTime() {
		return getLessonInfo().getExpiresAt();
	}

	/** The kind of lesson the invite offers, its mode ("lmode"): 1 learn together, 2 one teaches the other. */
	public Integer getInviteType() {
		// Boxed from getLmode, so it is never null; 0 when "lmode" is absent.
		return getLmode();
	}

	/** The text the sender put on the item ("text", as setText writes it); empty without one. */
	public String getComment() {
		return super.getStringOr("text", "");
	}

	/** The starter's start texts by language under "params", as getStartInfo reads them. */
	public void setCallParams(LocalizedText startInfo) throws JSONException {
		// Overloads setCallParams with a LocalizedText and replaces any call or device params
		// stored under the same key.
		super.putObject("params", startInfo.toJson());
	}

	/** The language of the given user, from "users_lng"; empty when it has none. */
	public String getTranslationLanguage(String userId) {
		// Reads "users_lng" straight from the JSON on each call, falling back to "" when either
		// the object or the user's entry is missing.
		JSONObject languages = getJsonObject("users_lng");
		return languages == null ? "" : languages.optString(userId, "");
	}

	public EmoticonMap getEmoticons() {
		return getLinks();
	}

	// The names the chat cells use for the values above.

	/** How the message is shown ("vstl"); 1 shows a text in the system style. */
	public int getMessageStyle() {
		return getVisibleStyle();
	}

	/**
	 * getMessageStyle and getSessionType both read "vstl" through getVisibleStyle.
	 */
	public int getSessionType() {
		return getVisibleStyle();
	}

	/** The message text by language ("texts"). */
	public LocalizedText getLocalizedText() {
		return getTexts();
	}

	/**
	 * Reads the same "texts" object as getTexts, getTranslations and getLocalizedText.
	 */
	public LocalizedText getChatSession() {
		return getTexts();
	}

	/** How often the audio was played: the "audio" flag the played notice sets (0: new). */
	public int getPlayCount() {
		return getAudio();
	}

	/**
	 * The answer of a lesson reply: the response code MessageFactory.createReplyMessage writes as
	 * "urole" (0 accepted, 1 rejected, 2 withdrawn; its "status" is always 1); 0: ready.
	 */
	public int getState() {
		return getUrole();
	}

	/** The message number the item points at ("pmnum"), where a history reload starts. */
	public int getFirstIndex() {
		return getPmnum();
	}

	/** The sender's bonus experience ("bexp"), which the chat list keeps in its entry meta. */
	public int getSenderInfo() {
		return getBexp();
	}

	/** The text kinds (ChatFlags values) of the message text, "txt_attr". */
	public int getFormatFlags() {
		return getTxtAttr();
	}

	/**
	 * The lesson's phrases ("ph_names") in the lesson language ("lng"), one a line; the first list
	 * when there is none in that language, "" when there are no phrases.
	 */
	public String buildPhraseText() {
		Map<String, List<String>> names = getPhNames();
		// Looks up the lesson language first. For example, names {"en": ["hi", "bye"]} with lng
		// "en" gives "hi\nbye".
		List<String> list = names.get(getLng());
		if (list == null && !names.isEmpty())
			list = names.values().iterator().next();
		StringBuilder text = new StringBuilder();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				// A newline goes only between items, so one phrase gives that phrase alone, with
				// no trailing newline.
				if (i > 0)
					text.append("\n");
				text.append(list.get(i));
			}
		}
		return text.toString();
	}
}
