/*
 * Reader entity holding a major and a minor number read from the "Major" and "Minor" params keys.
 * buildParams writes them back, and toString shows them. reset tags the entity with the VERSION
 * content type.
 */
package com.zenvitor.language.android.entities;

import java.util.Map;

public class VersionEntity extends ReaderEntity {

    protected VersionEntity() {}

    public VersionEntity(ContentTypedEntity contentTypedEntity) {
        super(contentTypedEntity);
    }

    private enum VersionField {
        Major,
        Minor
    }

    public int getMajor() {
        return getTypedValue(Integer.class, VersionField.Major);
    }

    public int getMinor() {
        return getTypedValue(Integer.class, VersionField.Minor);
    }

    @Override
    protected void reset() {
        super.reset();
        setContentType(ChatEnums.SyncItem.VERSION);
    }

    @Override
    protected void readValues(Map<String, String> map, Map<Enum, Object> out) {
        super.readValues(map, out);
        String sValue = map.get("Major");
        // A missing Major defaults to 1 and a missing Minor defaults to 0, so a bare entity reads
        // as 1.0. Non-numeric text throws NumberFormatException.
        out.put(VersionField.Major, sValue != null ? Integer.parseInt(sValue) : 1);

        sValue = map.get("Minor");
        out.put(VersionField.Minor, sValue != null ? Integer.parseInt(sValue) : 0);
    }

    @Override
    protected Map<String, String> buildParams(int iOffset, ChatEnums.FullMode fullMode) {
        Map<String, String> map = super.buildParams(iOffset, fullMode);
        map.put("Major", String.valueOf(getMajor()));
        map.put("Minor", String.valueOf(getMinor()));
        return  map;
    }

    @Override
    public String toString() {
        // For example, Major 2 and Minor 5 give "Version: 2.5".
        return String.format("Version: %d.%d", getMajor(), getMinor());
    }
}
