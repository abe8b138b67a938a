package com.zenvitor.language.android.entities;

/**
 * Reader entity with no fields of its own; its reset tags it with the LICENSE content type.
 */
public class LicenseEntity extends ReaderEntity {

    protected LicenseEntity() {}

    public LicenseEntity(ContentTypedEntity contentTypedEntity) {
        super(contentTypedEntity);
    }

    @Override
    protected void reset() {
        super.reset();
        setContentType(ChatEnums.SyncItem.LICENSE);
    }
}
