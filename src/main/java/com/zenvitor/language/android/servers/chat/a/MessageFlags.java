/*
 * Wraps a ChatEntry and answers, from its rank and order bits, which kind of media the entry
 * carries, along with the id, type code and position used as lookup keys. Each flag test reads the
 * entry live rather than caching it. MessageStore builds one per entry to choose a media builder
 * and to fill a StudyRecord.
 */
package com.zenvitor.language.android.servers.chat.a;

import com.zenvitor.chat.conversation.ChatEntry;
import com.zenvitor.chat.conversation.Flags;

public class MessageFlags {

    private static final Flags ATTACHMENT_FLAGS = new Flags(Flags.FLAG_2);
    private static final Flags AUDIO_FLAGS = new Flags(Flags.FLAG_4);
    private static final Flags LOCKED_FLAGS = new Flags(Flags.FLAG_1048576);
    private static final Flags TEXT_FLAGS = new Flags(Flags.FLAG_256);

    private final ChatEntry entry;
    private final String url;
	/**
	 * Stored only. The two-argument constructor passes 0.
	 */
	private final int index;

    public MessageFlags(String url, ChatEntry entry) {
        this(url, entry, 0);
    }
    public MessageFlags(String url, ChatEntry entry, int index) {

        this.entry=entry;
        this.url = url;
        this.index=index;
    }

    public ChatEntry getEntry() {
        return entry;
    }

    public String getPosition() {
        return entry.getPosition();
    }

    public boolean isAttachment() {
        // && binds tighter than ||, so a rank carrying FLAG_2 is enough on its own. Otherwise the
        // entry must be read and its order must share a bit with 0x22 (bits 2 or 32). For example,
        // a read entry with order 0x20 gives true, and an unread one with order 0x20 and no FLAG_2
        // gives false.
        return entry.isRead() && ((entry.getOrder() & 0x22) != 0) || ATTACHMENT_FLAGS.isIncludedIn(entry.getRank());
    }

    public boolean isAudio() {
        return AUDIO_FLAGS.isIncludedIn(entry.getRank());
    }

    public boolean isLocked() {
        return LOCKED_FLAGS.isIncludedIn(entry.getRank());
    }

    public boolean isText() {
        return TEXT_FLAGS.isIncludedIn(entry.getRank());
    }

    public int getTypeCode() {
        return entry.getTypeCode();
    }

    public int getId() {
        return entry.getId();
    }
}
