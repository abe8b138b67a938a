/*
 * Holds the state of one chat message and converts it to and from Message2 records. That state is
 * its text, JSON body, date, ids, chat and owner keys, counters and several sets of bits. The body
 * is kept twice: as the raw string mData and as a PhraseBookItem that getAttachment parses once
 * and caches. getTitle writes the cached item back into mData, and setJson and setParsedBody drop
 * the cache so that the next getAttachment parses the string again. The is... predicates test bits
 * of mStatus, mSentState, mFlags and mTypeId against Flags constants. setRange passes download
 * progress to a callback that is held only through a SoftReference.
 */
package com.zenvitor.chat.message;

import android.text.TextUtils;

import com.zenvitor.android.common.audio.ProgressCallback;
import com.zenvitor.android.common.dao.Identifiable;
import com.zenvitor.android.common.dao.Supplier;
import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.chat.api_client.ApiLogger;
import com.zenvitor.chat.conversation.ChatEntry;
import com.zenvitor.chat.conversation.Flags;
import com.zenvitor.chat.conversation.Message2;
import com.zenvitor.chat.data.json.PhraseBookItem;
import com.zenvitor.chat.util.DateUtils2;
import com.zenvitor.chat.util.StatusTypes;

import java.lang.ref.SoftReference;
import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessage implements Identifiable, Supplier, ChatEntry
{
    /**
     * aType goes into mStatus as the status bits, and a null guid becomes the empty string.
     * Together with setTitle ignoring null, this means getPreview never yields null.
     */
    public ChatMessage( int aType, String aGuid )
    {
        mStatus = aType;
        mGuid = aGuid == null ? "" : aGuid;
    }

    public ChatMessage( String aGuid )
    {
        // The message starts with Flags.FLAG_0 as its status bits.
        this(Flags.FLAG_0, aGuid);
    }

    private String mMessage = "";
    private int mType;
    private String mData = "";
    private int mSentState;
    private int mReadState;
    private Date mDate;
    private int mTypeId;
    private String mGuid = "";
    /**
     * Stays -1 until setServerId, setOwnerId, copy or fromInfo sets it.
     */
    private int mRole = -1;
    private String mUserId = "";
    private String mChatId = "";
    private String mHash = "";
    private int mMessageId;
    private int mMessageNumber;
    private int mUnread;
    private int mSpan;
    private int mOrdinal;
    /**
     * Volatile, so the predicates, which read it through getRank without a lock, see the value
     * last written by setDuration or the constructor.
     */
    private volatile int mStatus;
    /**
     * Separate from mStatus. setLastMessage sets bit 1 and clears bit 4, isSending tests bit 2 and
     * isDelivered tests bit 8. setOrder ORs bits in, while setFlags replaces the whole value.
     */
    private int mFlags;


    /**
     * Returns the type code boxed as an Integer, through getBoxedKind.
     */
    @Override
    public Object get() {
        return getBoxedKind();
    }

    @Override
    public int getId() {
        return mMessageId;
    }

    /**
     * setState and getState both use mMessageId, the same field that getId and getMessageId
     * return.
     */
    @Override
    public void setState(int aId) {
        mMessageId = aId;
    }

    @Override
    public int getState() {
        return mMessageId;
    }

    @Override
    public int getCount() {
        return mMessageNumber;
    }

    @Override
    public void setCount(int aCount) {
        mMessageNumber = aCount;
    }

    @Override
    public int getUnread() {
        return mUnread;
    }

    @Override
    public void setUnread(int aUnread) {
        mUnread = aUnread;
    }

    @Override
    public int getTypeCode() {
        return mType;
    }

    @Override
    public void setTypeCode(int aType) {
        mType = aType;
    }

    @Override
    public String getText() {
        return mMessage;
    }

    public void setText(String aMessage) {
        mMessage = aMessage;
    }

    @Override
    synchronized public String getTitle() {
        // A cached parsed body is serialized back into mData first, so edits made to the item from
        // getAttachment appear in the returned string.
        if (mParsedBody != null) {
            mData = mParsedBody.toString();
        }
        return mData;
    }

    synchronized public void setJson(String aData) {
        mData = aData;
        // Drops the cached parse so that the next getAttachment reads the new string instead of
        // returning a stale item.
        mParsedBody = null;
    }

    @Override
    public Date getDate() {
        return mDate;
    }

    @Override
    public void setDate(Date aDate) {
        mDate = aDate;
    }

    @Override
    public int getRank() {
        return mStatus;
    }

    /**
     * Replaces all the status bits that getRank and the is... predicates read.
     */
    @Override
    synchronized public void setDuration(int aType) {
        mStatus = aType;
    }

    @Override
    public int getOrder() {
        return mSentState;
    }

    public void setSentState(int aSentState){
        mSentState = aSentState;
    }

    @Override
    public int getSize() {
        return mReadState;
    }

    public void setReadState(int aReadState){
        mReadState = aReadState;
    }

    @Override
    public int getLimit() {
        return mFlags;
    }

    public void setFlags(int aFlags){
        mFlags = aFlags;
    }

    @Override
    public void setOrder(int aFlags2) {
        // Only adds bits: with mFlags at 1 and aFlags2 at 8, mFlags becomes 9. Bits can be cleared
        // only through setFlags.
        mFlags |= aFlags2;
    }

    @Override
    public void setSubject(String aChatId) {
        mChatId = aChatId;
    }

    @Override
    public String getKey() {
        return mChatId;
    }

    @Override
    public void setOwner(String aUserId) {
        mUserId = aUserId;
    }

    @Override
    public String getUrl() {
        return mUserId;
    }

    public void setHash(String aHash){
        mHash = aHash;
    }

    @Override
    public String getLabel() {
        return mHash;
    }

    @Override
    public int getLevel() {
        return mRole;
    }

    public void setServerId(int aRole) {
        mRole = aRole;
    }

    @Override
    public String getPreview() {
        return mGuid;
    }

    @Override
    public void setTitle(String aGuid) {
        // A null guid is ignored and the current one is kept.
        if (aGuid == null)
            return;
        mGuid = aGuid;
    }

    @Override
    public int getCounter() {
        return mTypeId;
    }

    @Override
    public void setLimit(int aTypeId) {
        mTypeId = aTypeId;
    }

    @Override
    public int getSpan() {
        return mSpan;
    }

    @Override
    public void setSequenceNumber( int aNum )
    {
        mSpan = aNum;
    }

    @Override
    public int getOrdinal() {
        return mOrdinal;
    }

    @Override
    public void setPriority(int aMessageId) {
        mOrdinal = aMessageId;
    }

    @Override
    public void setSortIndex(int aSortIndex) {
        mSortId = aSortIndex;
    }

    @Override
    public int getSortIndex() {
        return mSortId;
    }

    /**
     * Always false for this class.
     */
    @Override
    public boolean isRead(){
        return false;
    }

    public boolean isPinned2()
    {
        // The form (x & F) == F needs every bit of the constant to be set, whatever the other
        // status bits hold.
        return (getRank() & Flags.FLAG_8192) == Flags.FLAG_8192;
    }

    @Override
    public boolean isSynced()
    {
        return (getRank() & Flags.FLAG_262144) == Flags.FLAG_262144;
    }

    @Override
    public boolean isStarred()
    {
        // True if either FLAG_32768 or FLAG_16384 is present in the status bits.
        return (getRank() & Flags.FLAG_32768) == Flags.FLAG_32768 ||
                (getRank() & Flags.FLAG_16384) == Flags.FLAG_16384;
    }

    @Override
    public boolean isPinned()
    {
        // Needs FLAG_32768 in the status bits and also the INFO_STATUS bit in the sent state that
        // getOrder returns.
        return (getRank() & Flags.FLAG_32768) == Flags.FLAG_32768
                && (getOrder() & StatusTypes.StatusType.INFO_STATUS.getValue()) != 0;
    }

    public boolean isEdited2()
    {
        return (getRank() & Flags.FLAG_1048576) == Flags.FLAG_1048576;
    }

    @Override
    public boolean isEdited()
    {
        return (getRank() & Flags.FLAG_512) == Flags.FLAG_512;
    }

    @Override
    public boolean isHidden(){
        // Any one of the three bits is enough. A message with FLAG_1048576 is therefore both
        // hidden and isEdited2.
        return (getRank() & Flags.FLAG_2) != 0
                || (getRank() & Flags.FLAG_4) != 0
                || (getRank() & Flags.FLAG_1048576) != 0;
    }

    @Override
    public boolean isLocal() {
        // A message counts as local when none of the FLAGS_BUNDLE_I bits are set in its status.
        return (getRank() & Flags.FLAGS_BUNDLE_I) == 0;
    }

    /**
     * The copy takes status, guid, chat key, text, both states, date, raw body string, message id,
     * owner and role, and the Date object is shared by reference. Counters, mFlags, type fields,
     * hash, sort index, listener and the cached parse are not carried over, so the copy parses its
     * body again on its first getAttachment.
     */
    public static ChatMessage copy(ChatMessage source)
    {
        ChatMessage result = new ChatMessage(source.getRank(), source.getPreview());
        result.setSubject(source.getKey());
        result.mMessage = source.mMessage;
        result.mSentState = source.mSentState;
        result.mReadState = source.mReadState;
        result.mDate = source.mDate;
        result.mData = source.mData;
        result.mMessageId = source.mMessageId;
        result.setOwner(source.getUrl());
        result.setSubject(source.getKey());
        result.mRole = source.mRole;
        return result;
    }

    @Override
    public void setLastMessage(Message2 aMsg) {
        // A Message2 whose type has FLAG_256 is rejected before any field changes.
        if((aMsg.getType() & Flags.FLAG_256) != 0)
            throw new IllegalArgumentException();

        // The incoming message id becomes the count and its message number becomes the ordinal.
        setCount(aMsg.getMessageId());
        setPriority(aMsg.getMessageNumber());
        // Clears bit 4 and sets bit 1: an mFlags of 6 becomes 2 and then 3.
        mFlags &= ~4;
        mFlags |= 1;
        // An empty time keeps the old date, and an unparsable one is logged and replaced with the
        // current time.
        setDateFromString(aMsg.getTime());
        String msgText = aMsg.getMessage();
        // Empty text or data leaves the current value, so a partial update does not blank the
        // message.
        if (!TextUtils.isEmpty(msgText)) {
            setText(msgText);
        }
        String msgData = aMsg.getData();
        if (!TextUtils.isEmpty(msgData)) {
            setJson(msgData);
        }
    }

    /** The server message id, as getId gives it. */
    public int getMessageId() {
        return getId();
    }

    /** The parsed body, as getAttachment gives it. */
    public PhraseBookItem getDetail(boolean aForceUpdate) {
        return getAttachment(aForceUpdate);
    }

    /**
     * The callback can be reclaimed once nothing else holds it, after which setRange does nothing.
     */
    private SoftReference<ProgressCallback> mListener = new SoftReference<>(null);
    private PhraseBookItem mParsedBody;
    /**
     * Used only by setSortIndex and getSortIndex.
     */
    private int mSortId;
    /**
     * Parses only when forced or when nothing is cached. Invalid JSON falls back to an empty
     * JSONObject, and an empty string gives a blank PhraseBookItem. A JSONException from building
     * the item is logged and a blank item is cached instead. The cached object itself is returned,
     * so a caller's edits change it.
     */
    @Override
    synchronized public PhraseBookItem getAttachment(boolean aForceUpdate)
    {
        try {
            String json = mData;
            if (aForceUpdate || mParsedBody == null){
                JSONObject parsedData;
                try{
                    parsedData = new JSONObject(json);
                }catch(JSONException ex){
                    parsedData = new JSONObject();
                }
                mParsedBody = StringUtils.isEmpty(json) ? new PhraseBookItem() : new PhraseBookItem(parsedData);
            }
        } catch (JSONException e) {
            ApiLogger.logError(e);
            mParsedBody = new PhraseBookItem();
        }
        return mParsedBody;
    }

    synchronized public void setParsedBody(PhraseBookItem aParsedBody) {
        // Stores the item's string form and clears the cache, so later reads get a freshly parsed
        // object rather than aParsedBody. A null argument leaves mData unchanged but still drops
        // the cache.
        if (aParsedBody != null)
            mData = aParsedBody.toString();
        mParsedBody = null;
    }

    @Override
    public boolean isSending()
    {
        // Tests bit 2 of mFlags, a bit that setLastMessage neither sets nor clears.
        return (mFlags & 2) == 2;
    }

    public boolean isDelivered()
    {
        return (mFlags & 8) == 8;
    }

    public boolean isService()
    {
        return (getRank() & Flags.FLAG_1024) == Flags.FLAG_1024;
    }

    public boolean isOutgoing(){
        // Outgoing when the lowest bit of the type id from setLimit is set: 3 is outgoing, 2 is
        // not.
        return (getCounter() & 1) != 0;
    }

    @Override
    public String getFormattedText(){
        return DateUtils2.formatStamp(getDate());
    }

    /**
     * An empty stamp changes nothing. A ParseException is logged and the date is set to the
     * current time.
     */
    public void setDateFromString(String aStamp){
        try {
            if (StringUtils.isEmpty(aStamp))
                return;
            setDate(DateUtils2.parseStamp(aStamp));
        } catch (ParseException e){
            ApiLogger.logError(e);
            setDate(new Date());
        }
    }

    @Override
    public void setRange(int aBytesReceived, int totalBytes) {
        // Nothing happens when no listener was set or the referenced callback has been reclaimed.
        ProgressCallback callback = mListener.get();
        if (callback != null){
            callback.onProgress(aBytesReceived, totalBytes);
        }
    }

    public void setListener(ProgressCallback aListener){
        mListener = new SoftReference<>(aListener);
    }

    public Integer getBoxedKind() {
        return getTypeCode();
    }

    @Override
    public Message2 getLastMessage() {
        // Builds a Message2 from the current fields. The body goes through getTitle so that
        // pending edits to the parsed item are included. The message id goes into typeId, which
        // fromInfo reads back into mMessageId.
        Message2 msg = new Message2();
        msg.setMessage(mMessage);
        msg.setType(mStatus);
        msg.setType2(mSentState);
        msg.setType3(mReadState);
        msg.setTime(DateUtils2.formatStamp(getDate()));
        msg.setData(getTitle());
        msg.setTypeId(getId());
        msg.setUserId(getUrl());
        msg.setChatId(getKey());
        msg.setRole(mRole);
        msg.setGuid(getPreview());
        return msg;
    }

    /**
     * The inverse of getLastMessage. An empty time gives the current date, but an unparsable time
     * throws out of the method instead of falling back.
     */
    public static ChatMessage fromInfo(Message2 info) throws Exception {
        int type = info.getType();
        ChatMessage msg = new ChatMessage(type, info.getGuid());
        msg.setSubject(info.getChatId());
        msg.mMessage = info.getMessage();
        msg.mSentState = info.getType2();
        msg.mReadState = info.getType3();
        String selectedText = info.getTime();
        msg.mDate = TextUtils.isEmpty(selectedText) ? new Date() : DateUtils2.parseStamp(selectedText);
        msg.mData = info.getData();
        msg.mMessageId = info.getTypeId();
        msg.setOwner(info.getUserId());
        msg.setSubject(info.getChatId());
        msg.mRole = info.getRole();
        return msg;
    }

    public void fillJson(JSONObject cards)
    {
        // Edits the cached body in place without updating mData. The change reaches the string
        // only when getTitle or setParsedBody serializes the item.
        PhraseBookItem phraseBookItem = getAttachment(false);
        phraseBookItem.setLessonInfo(cards);
    }

    /** The profile id of the side the message belongs to, kept as its role. */
    public int getOwnerId() {
        return getLevel();
    }

    public void setOwnerId(int aOwnerId) {
        // Writes the same role field that getLevel, getRole and getOwnerId read.
        setServerId(aOwnerId);
    }

    /** Writes the owner's language into the body ("user_lang"). */
    public void setOwnerLanguage(String aLanguage) {
        PhraseBookItem pb = getAttachment(false);
        try {
            pb.setUserLang(aLanguage);
            // Writes the edited item back to mData and drops the cache, so the next read parses
            // the updated string.
            setParsedBody(pb);
        } catch (JSONException e) {
            ApiLogger.logError(e);
        }
    }

    /** The id prefix packets about this message are made with, its chat key. */
    public String getTimestamp() {
        return getKey();
    }

    /** The message's role, as getLevel. */
    public int getRole() {
        return getLevel();
    }

    /** The id prefix the packets about this message are made with: its chat key. */
    public String getRawText() {
        return getKey();
    }
}
