/*
 * Base for list rows that stand for no message, such as date lines and dividers. It stores a fixed
 * item type and a date, and answers every message query with a neutral constant: not selectable,
 * editable or deletable, no sender, an empty key and sort values of -10. The bound row view is
 * kept through a soft reference, so this item does not keep the view alive. setView replaces that
 * reference, clearView drops it only when the same view asks, and hide sets the flags and notifies
 * any view that is still reachable.
 */
package com.zenvitor.language.android.chatitem;

import com.zenvitor.language.android.entities.profile.ProfileSession;

import java.lang.ref.SoftReference;
import java.util.Date;

public abstract class ChatItemBase3 extends ChatItemBase {

    private final ItemType kind;
    private Date date;
    private int flags = 0;
    /**
     * Starts as a reference to null, so getView returns null before any setView call.
     */
    private SoftReference<IntListener> viewRef = new SoftReference<IntListener>(null);

    public ChatItemBase3(ProfileSession session, ItemType kind, Date date) {
        super(session);
        this.kind = kind;
        this.date = date;
    }

    @Override
    public Date getDate() {
        return date;
    }

    @Override
    public int getType() {
        return kind.getCode();
    }

    public void setView(IntListener view) {
        viewRef = new SoftReference<IntListener>(view);
    }

    public void clearView(IntListener view) {
        // The equality test keeps a view that has since been recycled from clearing a reference
        // that another view set later. The argument must not be null, or equals throws.
        if (view.equals(viewRef.get())) {
            viewRef = new SoftReference<IntListener>(null);
        }
    }

    public IntListener getView() {
        return viewRef.get();
    }

    public void hide() {
        // This overwrites all flags with 8 rather than adding a bit, and isHidden then reports
        // true.
        flags = 8;
        IntListener view = getView();
        if (view != null)
            view.onValueChanged(8);
    }

    public int getFlags() {
        return flags;
    }

    @Override
    public boolean isHidden() {
        // Any nonzero flag value counts as hidden, not only the value that hide sets.
        return getFlags() != 0;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    /**
     * A date line or divider: a row of the list with no message (no conversation entry) behind it.
     */
    @Override
    public boolean isMessage() {
        return false;
    }

    @Override
    public boolean isDeleted() {
        return false;
    }

    @Override
    public int getSortOffset() {
        return -10;
    }

    @Override
    public int getUnreadCount() {
        return 0;
    }

    public String getTitle() {
        return "";
    }

    @Override
    public boolean isOwnedBy(ChatMessage message) {
        return false;
    }

    @Override
    public int getSortKey() {
        return -10;
    }

    @Override
    public String getSenderName() {
        return null;
    }

    @Override
    public int getSenderId() {
        return 0;
    }

    @Override
    public boolean isOwn() {
        return false;
    }

    @Override
    public String getKey() {
        return "";
    }

    public int getExtra() {
        return 0;
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public boolean isDeletable() {
        return false;
    }

    @Override
    public boolean isForwardable() {
        return false;
    }

    @Override
    public boolean isReplyable() {
        return false;
    }

    @Override
    public boolean isPinnable() {
        return false;
    }
}
