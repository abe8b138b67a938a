/*
 * A ChatEntry for one conversation row; setLastMessage fills its fields from a Message2, and
 * getLastMessage builds a fresh Message2 from them. Many interface methods map onto differently
 * named fields (setState writes id, setLimit writes counter, getOrder reads chatMode, getCount
 * reads state), so check that mapping before changing one. Attachment data is kept as JSON text in
 * title and parsed on demand into a cached PhraseBookItem by getAttachment; the setters for that
 * text drop the cache. Two bit sets drive the flag queries: limit feeds isSending and isFlagged,
 * and chatMode feeds isService, isVisible, isSynced and isHidden.
 */
package com.zenvitor.chat.message;

import android.text.TextUtils;

import com.zenvitor.android.common.audio.ProgressCallback;
import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.chat.api_client.ApiLogger;
import com.zenvitor.chat.conversation.ChatEntry;
import com.zenvitor.chat.conversation.Flags;
import com.zenvitor.chat.conversation.Message2;
import com.zenvitor.chat.data.json.PhraseBookItem;
import com.zenvitor.chat.util.DateUtils2;

import java.lang.ref.SoftReference;
import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessage2 implements ChatEntry {
    /**
     * Read by getLabel2 and written by setLabel; it is separate from label, which getLabel returns
     * and setTranslation writes.
     */
    private String labelText;
    private String title;
    private String preview;
    private int id;
    /**
     * Cached parse of title; null means the next getAttachment parses title again.
     */
    private PhraseBookItem payload;

    /**
     * Returned by getKind, getSize and getParentId; the constructors leave it at 0.
     */
    private int kind;

    private int unread;

    private int typeCode;

    private int chatMode;

    private int span;

    private Date date;
    private int ordinal;

    private int rank;

    /**
     * Bit set: isSending tests 2 and isFlagged tests 8. setFlags replaces it, setOrder ORs into
     * it, and setLastMessage clears 4 and sets 1.
     */
    private int limit;

    private String key;

    private int counter;

    private int state;

    private String label;
    private String url;


    /**
     * Holds no listener at first, so setRange does nothing until a listener is set.
     */
    private SoftReference<ProgressCallback> progressListener = new SoftReference<>((ProgressCallback) null);

    /**
     * The text argument becomes preview, not title; title starts empty, so getAttachment gives a
     * blank item until payload text is set.
     */
    public ChatMessage2(String title) {
        labelText = "";
        this.title = "";
        preview = "";
        this.preview = title == null ? "" : title;
    }

    public ChatMessage2(int rank, String title) {
        // Passes Flags.FLAG_0 as kind, so the first argument ends up in chatMode and rank becomes
        // FLAG_256 | FLAG_0.
        this(Flags.FLAG_0, rank, title);
    }

    public ChatMessage2(int kind, int limit, String subject) {
        this(subject);
        // kind is ORed into rank rather than stored in the kind field, and limit goes to chatMode
        // rather than the limit field.
        rank = Flags.FLAG_256 | kind;
        chatMode = limit;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public int getLevel() {
        return -1;
    }

    @Override
    public int getOrder() {
        return chatMode;
    }

    @Override
    public int getOrdinal() {
        return ordinal;
    }

    @Override
    public Date getDate() {
        return date;
    }

    @Override
    public int getTypeCode() {
        return typeCode;
    }

    @Override
    public int getSpan() {
        return span;
    }

    @Override
    public int getRank() {
        return rank;
    }

    @Override
    public int getLimit() {
        return limit;
    }

    @Override
    public int getUnread() {
        return unread;
    }

    @Override
    public int getCounter() {
        return counter;
    }

    @Override
    public int getCount() {
        return state;
    }

    @Override
    public String getText() {
        return "";
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getPreview() {
        return preview;
    }

    @Override
    public String getTitle() {
        // A cached payload is written back into title first, so edits to the object from
        // getAttachment show up here and in getLastMessage.
        if (payload != null)
            title = payload.toString();
        return title;
    }

    @Override
    public String getKey() {
        return key;
    }

    //region SETTERS
    @Override
    public void setState(int value) {
        id = value;
    }

    @Override
    public void setOrder(int state) {
        // ORs bits in and keeps those already set, unlike setFlags.
        limit |= state;
    }

    @Override
    public void setOwner(String value) {
        url = value;
    }

    @Override
    public void setTitle(String preview_) {
        // A null argument is ignored, so preview keeps its earlier non-null value.
        if (preview_ == null)
            return;
        preview = preview_;
    }

    @Override
    public void setDuration(int duration) {
        rank = duration;
    }

    @Override
    public void setPriority(int number) {
        ordinal = number;
    }


    @Override
    public void setLimit(int duration) {
        counter = duration;
    }

    @Override
    public void setLastMessage(Message2 message) {
        // The message id goes to state (read by getCount and getState), not to id.
        setState2(message.getMessageId());
        setPriority(message.getMessageNumber());
        // Clears bit 4 and sets bit 1 and leaves the others: limit 6 becomes 2 and then 3, so
        // isSending stays true.
        limit &= ~4;
        limit |= 1;
        setDuration(message.getType());

        String label = message.getMessage();
        // Empty text or data keeps the previous label or payload.
        if (!TextUtils.isEmpty(label))
            setLabel(label);
        String title = message.getData();
        if (TextUtils.isEmpty(title))
            return;
        setPayloadJson(title);
    }

    @Override
    public void setSortIndex(int position) {
    }

    @Override
    public void setRange(int sent, int total) {
        // The listener is held softly, so it is called only while it is still set and not cleared.
        ProgressCallback callback = progressListener.get();
        if (callback != null)
            callback.onProgress(sent, total);
    }
    //endregion

    @Override
    public void setTypeCode(int value) {
        typeCode = value;
    }

    @Override
    public void setDate(Date value) {
        date = value;
    }

    @Override
    public void setSequenceNumber(int seqno) {
        this.span = seqno;
    }

    //region SET2-GET2-GET3
    //FLAGS
    public void setFlags(int state) {
        limit = state;
    }

    //KIND
    public int getKind() {
        return kind;
    }

    public void setKind(int value) {
        kind = value;
    }

    //ORDER
    public int getChatMode() {
        return chatMode;
    }

    public void setChatMode(int value) {
        chatMode = value;
    }

    //STATE
    public int getState() {
        return state;
    }

    @Override
    public void setCount(int value) {
        setState2(value);
    }

    public void setState2(int value) {
        state = value;
    }

    //STATUS
    public void setUnread(int value) {
        unread = value;
    }

    //Payload
    @Override
    public synchronized PhraseBookItem getAttachment(boolean forceNew) {
        try {
            // Parses again when nothing is cached or forceNew is true; otherwise it returns the
            // same cached object.
            if (payload == null || forceNew) {
                JSONObject jsonObj;
                try {
                    // Text that is not a JSON object falls back to an empty object.
                    jsonObj = new JSONObject(title);
                } catch (JSONException e) {
                    jsonObj = new JSONObject();
                }
                // Empty title gives a blank item; otherwise the item is built from the object, and
                // a JSONException from that build is logged below and replaced by a blank item.
                payload = (StringUtils.isEmpty(title)) ? new PhraseBookItem() : new PhraseBookItem(jsonObj);
            }
        } catch (JSONException e) {
            ApiLogger.logError(e);
            payload = new PhraseBookItem();
        }
        return payload;
    }

    public synchronized void setPayload(PhraseBookItem value) {
        // Dropping the cache makes the next getAttachment parse the new text, and keeps getTitle
        // from overwriting it before then.
        payload = null;
        title = value.toString();
    }

    public synchronized void setPayloadJson(String value) {
        payload = null;
        title = value;
    }

    public String getLabel2() {
        return labelText;
    }

    public void setLabel(String value) {
        labelText = value;
    }

    public void setTranslation(String labelNew) {
        label = labelNew;
    }
    //endregion

    //region PROPERTIES
    public boolean isService() {
        return (getChatMode() & 16) == 16;
    }

    public boolean isVisible() {
        // True when bit 1, 2 or 32 is set in chatMode and the service bit 16 is not: 0x21 gives
        // true, and 0x12 gives false.
        return ((getChatMode() & 0x23) != 0) && !isService();
    }

    @Override
    public boolean isStarred() {
        return false;
    }

    @Override
    public boolean isPinned() {
        return false;
    }

    @Override
    public boolean isRead() {
        return true;
    }

    @Override
    public boolean isSending() {
        return (limit & 2) == 2;
    }

    public boolean isFlagged() {
        return (limit & 8) == 8;
    }

    @Override
    public boolean isSynced() {
        // Needs bit 128 in chatMode and, like isVisible, is false for service rows.
        return (getChatMode() & 128) == 128 && !isService();

    }

    @Override
    public boolean isEdited() {
        return false;
    }

    @Override
    public boolean isHidden() {
        // Needs both bits 2 and 32 and ignores the service bit, so chatMode 0x22 is both hidden
        // and visible.
        return (getChatMode() & 34) == 34;
    }

    @Override
    public boolean isLocal() {
        return false;
    }


    //endregion

    @Override
    public String getFormattedText() {
        return DateUtils2.formatStamp(getDate());
    }

    @Override
    public int getSize() {
        return getKind();
    }

    @Override
    public int getSortIndex() {
        return 0;
    }

    @Override
    public void setSubject(String subject) {
        key = subject;
    }

    @Override
    public Message2 getLastMessage() {
        // Maps rank, chatMode and kind to type, type2 and type3, url to userId, key to chatId, id
        // to typeId and preview to guid, and leaves the message text empty.
        Message2 lastMessage = new Message2();
        lastMessage.setUserId(getUrl());
        lastMessage.setChatId(getKey());
        lastMessage.setMessage("");
        lastMessage.setType(rank);
        lastMessage.setType2(chatMode);
        lastMessage.setType3(kind);
        String timestamp = DateUtils2.formatStamp(date);
        lastMessage.setTime(timestamp);
        lastMessage.setData(getTitle());
        lastMessage.setTypeId(id);
        lastMessage.setGuid(getPreview());
        return lastMessage;
    }

    public void setTimestampText(String time) {
        try {
            // Empty text keeps the current date; unparseable text is logged and replaced by the
            // device's current time, without the server offset.
            if (StringUtils.isEmpty(time))
                return;
            setDate(DateUtils2.parseStamp(time));
        } catch (ParseException e) {
            ApiLogger.logError(e);
            setDate(new Date());
        }
    }

    /** The number of the message this record refers to. */
    public int getParentId() {
        return getKind();
    }

    /** A record shown on its message, as isVisible. */
    public boolean isDecorator() {
        return isVisible();
    }
}
