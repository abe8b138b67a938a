/*
 * Adds an int type to NamedEntity; the copy constructor carries it over and reset clears it to 0.
 * getVersion fixes the highest params format revision, 1, that VersionedEntity2 will parse and
 * re-serialize.
 */
package com.zenvitor.language.android.entities;

public class TypedEntity2 extends NamedEntity {
    private int type4;

    protected TypedEntity2(int type) {
        super(type);
    }

    public TypedEntity2(int id, int generation, int version, int revision, int type, int state, String importGuid, String guid, String originGuid, String title, String description, int tags, String text) {
        super(id, generation, version, revision, state, importGuid, guid, originGuid, title, description, tags, text);
        type4 = type;
    }

    /**
     * Copies type4 from obj once the superclass has copied its own fields.
     */
    protected TypedEntity2(TypedEntity2 obj) {
        super(obj);
        copyFrom(obj);
    }

    public int getType() {
        return type4;
    }

    protected void setType(int value) {
        type4 = value;
    }

    @Override
    protected void reset() {
        super.reset();
        type4 = 0;
    }

    private void copyFrom(TypedEntity2 obj) {
        type4 = obj.type4;
    }

    public int getVersion() {
        return 1;
    }

    @Override
    public String toString() {
        return getTitle();
    }
}
