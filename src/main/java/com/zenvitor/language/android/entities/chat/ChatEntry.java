package com.zenvitor.language.android.entities.chat;

import com.zenvitor.android.common.dao.CollectionSupplier;
import com.zenvitor.android.common.dao.Identifiable;
import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.language.android.servers.push.IChatNotification;

/**
 * Contract for a chat notification entry. EntryQueue and EntryCache route entries by the is*
 * classifiers, which depend on type, subtype, channel and meta notifications.
 */
public interface ChatEntry extends Identifiable, CollectionSupplier<String>, JsonUtils.JsonConvertible, IChatNotification {

    boolean isDecorated();

    boolean isAlert();

    boolean isPrivateChannel();

    boolean isRemoval();

    boolean isKeyed();

    boolean isGroupType();

    boolean isBroadcast();

    long getTimestamp();

    int getCount();

    @Override
    int getId();

    @Override
    int getType();

    @Override
    int getSubType();

    int getChannel();

    int getActiveState();

    String getGroupKey();

    String getMarker();

    String getSender();

    String getMetaJson();

    String getToken();

    @Override
    String getOrigin();

    int getNotify();

    void setId(int id);

    void setActiveState(int activeState);

    @Override
    void inactive();

    @Override
    EntryMeta getMeta();

    int getProtocol();

    /**
     * An entry of the first protocol (fromJson raises a missing one to 1) carries its messages as
     * the raw message texts; the client builds the shown text and fills the sender in itself.
     */
    default boolean needsText() {
        return getProtocol() <= 1;
    }

    /**
     * A notice entry (subtype FLAG_256, see isDecorated) carries no text of its own; its line is
     * built from the notification's type2 alone.
     */
    default boolean isServiceEntry() {
        return isDecorated();
    }
}
