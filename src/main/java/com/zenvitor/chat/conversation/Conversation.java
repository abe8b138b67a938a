/*
 * Wraps a conversation's JSON and gives typed access to its short keys. Getters with an Or default
 * fall back on a missing key: -1 for stmn, limn, lid and lvmn, 0 for lri and lpi, and "" for lit
 * and lvd. ChatRoom.syncFrom reads these values into a room, and ChatRoom.toConversation writes
 * them back. As a ListFactory, create and build let getMessages turn the m list into Message2
 * objects. The room and participant ids are plain fields, not part of the JSON.
 */
package com.zenvitor.chat.conversation;

import com.zenvitor.android.common.json.JsonWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class Conversation extends JsonWrapper implements JsonWrapper.ListFactory {

    /**
     * Held only in memory and set through setRoom or its alias setChat. participantIds works the
     * same way through setParticipantIds and setIds.
     */
    private ChatRoom room;
    private Set<Integer> participantIds;

    @Override
    public Object build(String key, JSONObject value) {
        return parseMessage(key, value);
    }

    public Conversation(JSONObject jbase) {
        super(jbase);
    }

    public Conversation() {
    }

    public String getIcid() {
        return getString("icid");
    }

    public void setIcid(String value) throws JSONException {
        putValue("icid", value);
    }

    public int getLastReadId() {
        return getIntOr("lri", 0);
    }

    public int getLastPostId() {
        return getIntOr("lpi", 0);
    }

    public void setLastPostId(int value) {
        putInt("lpi", value);
    }

    public void setLastReadId(Integer value) throws JSONException {
        putValue("lri", value);
    }

    public Integer getLastViewId() {
        return getInt("lvi");
    }

    public void setLastViewId(Integer value) throws JSONException {
        putValue("lvi", value);
    }

    public String getCreatorGuid() {
        return getString("cguid");
    }

    public void setCreatorGuid(String value) throws JSONException {
        putValue("cguid", value);
    }

    public List<Message2> getMessages() {
        // Passes this as the factory, so each element becomes a Message2 through build and
        // parseMessage, inside a list from create.
        return getList("m", this);
    }

    public List<String> getUserIds() {
        return getStringList("us");
    }

    public String getUser() {
        return getString("u");
    }

    public String getDateText() {
        return getString("dt");
    }

    public String getVersionText() {
        return getString("v");
    }

    public Integer getType() {
        return getInt("tp");
    }

    public String getAvatarUrl() {
        return getString("tp2");
    }

    public String getData() {
        return getString("data");
    }

    public void setData(String value) {
        putValue("data", value);
    }

    public String getParams() {
        return getString("prm");
    }

    public void setParams(String value) {
        putValue("prm", value);
    }

    @Override
    public List<Message2> create() {
        return new ArrayList<>();
    }

    public Message2 parseMessage(String key, JSONObject value) {
        // The key is ignored, and each Message2 wraps its own element's JSON object.
        return new Message2(value);
    }

    public MemberList getReadReceipt() {
        JSONObject json = getJsonObject("rguid");
        // Returns an empty MemberList when rguid is absent, so callers need no null check.
        return json != null ? new MemberList(json) : new MemberList();
    }

    public void putReceipt(String key, String value) throws JSONException {
        // Adds or replaces one entry of rguid, creating the object when it is absent. Storing it
        // under rguid again keeps a newly created object.
        JSONObject rguid = getJsonObject("rguid");
        if (rguid == null)
            rguid = new JSONObject();
        rguid.put(key, value);
        putValue("rguid", rguid);
    }

    public int getMessageNumberStart() {
        // Reads -1 when stmn is absent, which ChatRoom.setVersion ignores.
        return getIntOr("stmn", -1);
    }

    public void setMessageNumberStart(int value) {
        putInt("stmn", value);
    }

    public int getMessageNumberLimit() {
        return getIntOr("limn", -1);
    }

    public void setMessageNumberLimit(int value) {
        putInt("limn", value);
    }

    public void setLastId(int lastId){
        putInt("lid", lastId);
    }

    public int getLastId(){
        return getIntOr("lid", -1);
    }

    public String getLastItem(){
        return getStringOr("lit", "");
    }

    public void setLastItem(String itemGuid){
        putValue("lit", itemGuid);
    }

    public String getLastViewDate(){
        return getStringOr("lvd", "");
    }

    public void setLastViewDate(String viewDate){
        putValue("lvd", viewDate);
    }

    public int getLastViewMessageNumber(){
        return getIntOr("lvmn", -1);
    }

    public void setLastViewMessageNumber(int value){
        putInt("lvmn", value);
    }

    public void setStartMessageNumber(int value) throws JSONException {
        // Writes start_mn, the same key setFrom writes. setEndMessageNumber and setTo share end_mn
        // in the same way.
        putInt("start_mn", value);
    }

    public void setEndMessageNumber(int value) throws JSONException {
        putInt("end_mn", value);
    }

    public boolean isValid() {
        // Valid exactly when the v key is present, whatever its value.
        return has("v");
    }

    public ChatRoom getRoom() {
        return room;
    }

    public void setRoom(ChatRoom value) {
        room = value;
    }

    public Set<Integer> getParticipantIds() {
        return participantIds;
    }

    public void setParticipantIds(Set<Integer> participantIds) {
        this.participantIds = participantIds;
    }

    public int getDeletedTo() {
        // ChatRoom.syncFrom stores this value as the room's read count.
        return getInt("delto");
    }

    public void setDeletedTo(int value) {
        putInt("delto", value);
    }

    // The names the loaders use for the members above.

    public String getChatId() {
        return getIcid();
    }

    public void setChat(ChatRoom value) {
        setRoom(value);
    }

    public void setIds(Set<Integer> ids) {
        setParticipantIds(ids);
    }

    /** The first message number asked for ("start_mn"). */
    public void setFrom(int value) {
        putInt("start_mn", value);
    }

    /** The message number the range ends before ("end_mn"). */
    public void setTo(int value) {
        putInt("end_mn", value);
    }
}
