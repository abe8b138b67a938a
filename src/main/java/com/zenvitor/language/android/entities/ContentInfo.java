/*
 * ContentInfo is a reader entity whose values are five fields read from its params text: a name,
 * an id, a localized name, a commentary and an integer version, each with a default when its key
 * is absent. The first getter call fills all five at once through readValues. buildParams writes
 * them back under the same keys, so serializing and re-reading gives the same values. reset tags
 * the entity with the CONTENT_VERSION content type.
 */
package com.zenvitor.language.android.entities;

import java.util.Map;

public class ContentInfo extends ReaderEntity {

    /**
     * Keys of the lazily filled store. Each getter reads one key, and readValues puts a value for
     * every key.
     */
    private enum ContentField {
        ContentId,
        ContentName,
        LocalizedName,
        Commentary,
        ContentVersion
    }

    protected ContentInfo() {}

    public ContentInfo(ContentTypedEntity contentTypedEntity) {
        super(contentTypedEntity);
    }

    @Override
    protected void reset() {
        super.reset();
        setContentType(ChatEnums.SyncItem.CONTENT_VERSION);
    }

    public String getContentId() {
        return getTypedValue(String.class, ContentField.ContentId);
    }

    public String getLocalizedName() {
        return getTypedValue(String.class, ContentField.LocalizedName);
    }

    public String getCommentary() {
        return getTypedValue(String.class, ContentField.Commentary);
    }

    public int getContentVersion() {
        return getTypedValue(Integer.class, ContentField.ContentVersion);
    }

    public String getContentName() {
        return getTypedValue(String.class, ContentField.ContentName);
    }

    @Override
    protected void readValues(Map<String, String> map, Map<Enum, Object> out) {
        super.readValues(map, out);

        // Some text keys differ from the field names: "Name" feeds ContentName and "VersionC"
        // feeds ContentVersion.
        String sValue = map.get("Name");
        out.put(ContentField.ContentName, sValue != null ? sValue : "");

        sValue = map.get("ContentId");
        // A missing id becomes the literal "default", unlike the text fields, which default to an
        // empty string.
        out.put(ContentField.ContentId, sValue != null ? sValue : "default");

        sValue = map.get("Commentary");
        out.put(ContentField.Commentary, sValue != null ? sValue : "");

        sValue = map.get("LocalizedName");
        out.put(ContentField.LocalizedName, sValue != null ? sValue : "");

        sValue = map.get("VersionC");
        // A missing version defaults to 1. Non-numeric text such as "x" makes Integer.parseInt
        // throw NumberFormatException while the store is being filled.
        out.put(ContentField.ContentVersion, sValue != null ? Integer.parseInt(sValue) : 1);
    }

    @Override
    public String toString() {
        return getContentName();
    }

    @Override
    protected Map<String, String> buildParams(int iOffset, ChatEnums.FullMode fullMode) {
        Map<String, String> map = super.buildParams(iOffset, fullMode);
        // These keys must match the ones readValues reads. For example, a version of 3 is written
        // as "VersionC"="3" and read back as 3.
        map.put("ContentId", getContentId());
        map.put("Name", getContentName());
        map.put("LocalizedName", getLocalizedName());
        map.put("Commentary", getCommentary());
        map.put("VersionC", String.valueOf(getContentVersion()));
        return  map;
    }
}
