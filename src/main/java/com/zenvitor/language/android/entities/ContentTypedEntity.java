/*
 * Adds a sync-item content type to a dated entity and carries that type through the copy
 * constructor and copyBase. As a word entry, it compares by title.
 */
package com.zenvitor.language.android.entities;

import com.zenvitor.language.android.entities.words.WordEntry;

public class ContentTypedEntity extends DatedEntity implements WordEntry {

    private ChatEnums.SyncItem contentType;

    @Override
    public int compareTo(String another) {
        // Compared against the title.
        return compareTitle(another);
    }

    protected ContentTypedEntity(int iAppCode, int id) {
        super(iAppCode);
        setId(id);
    }

    public ContentTypedEntity(int iAppCode, int iContentType, int array_pos, int iId, int iParentid, String name, String name2, String title, String modifier, int sort_order) {
        super(iAppCode, iContentType, array_pos, iParentid, name, name2, title, modifier, sort_order, "");
        // iId picks the content type by ordinal, while iContentType goes to the superclass. An iId
        // outside SyncItem's range throws ArrayIndexOutOfBoundsException.
        this.contentType = ChatEnums.SyncItem.values()[iId];
    }

    protected ContentTypedEntity(ContentTypedEntity contentTypedEntity) {
        super(contentTypedEntity);
        copyContentType(contentTypedEntity);
    }

    public ChatEnums.SyncItem getContentType() {
        return contentType;
    }

    protected void setContentType(ChatEnums.SyncItem type) {
        contentType = type;
    }

    private  void copyContentType(ContentTypedEntity contentTypedEntity) {
        contentType = contentTypedEntity.contentType;
    }

    @Override
    protected void copyBase(DatedEntity userSyncItem) {
        // The cast requires the source to be a ContentTypedEntity, otherwise ClassCastException.
        // The content type is copied before the base fields.
        contentType = ((ContentTypedEntity)userSyncItem).contentType;
        super.copyBase(userSyncItem);
    }

    public int compareTitle(String v) {
        // The result is a lexicographic String comparison: negative, zero or positive. v must not
        // be null, or compareTo throws NullPointerException.
        return getTitle().compareTo(v);
    }

    /**
     * Highest params revision that ReaderEntity parses, and the revision it writes.
     */
    public int getSupportedRevision() { return 1; }
}
