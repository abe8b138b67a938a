/*
 * Adds a preset type number and a description to NamedEntity, and reports 1 as the highest
 * parameters revision understood.
 */
package com.zenvitor.language.android.entities;

public class PresetData extends NamedEntity {
    private int version;
    public String description;

    protected PresetData(int type) {
        super(type);
    }

    public PresetData(int id, int entityVersion, int order, int childCount, int type, int status,
                      String title, String description, String serializer, String extra, String uuid,
                      int kind, String code, String value) {
        super(id, entityVersion, order, childCount, status, title, description, serializer, extra, uuid, kind, value);
        this.version = type;
        this.description = code;
    }

    /**
     * Copies the preset type and description after the NamedEntity state has been copied.
     */
    public PresetData(final PresetData preset) {
        super(preset);
        copyFields(preset);
    }

    public int getPresetType() {
        return version;
    }

    protected void setPresetType(int type) {
        version = type;
    }

    @Override
    protected void reset() {
        super.reset();
        version = 0;
        description = "";
    }

    private void copyFields(final PresetData source) {
        version = source.version;
        description = source.description;
    }

    @Override
    public String toString() {
        return getTitle();
    }

    /**
     * Preset2 parses stored text only up to this revision and rebuilds text at it.
     */
    public int getCurrentVersion() {
        return 1;
    }

}
