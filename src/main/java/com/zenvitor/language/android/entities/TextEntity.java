package com.zenvitor.language.android.entities;

/**
 * Adds a type code, a second name, a description and a source to a named entity. getName and
 * toString return the second name rather than the name passed to the superclass. reset clears the
 * type and the second name only.
 */
public class TextEntity extends NamedEntity {

    private int type5;
    private String name2;
    private String description;
    private String source;

    protected TextEntity(int id) {
        super(id);
    }

    public TextEntity(int id, int parent_id, int object_type, int array_pos, int type,
                      int sort_order, String name, String name2, String title, String modifier,
                      String label, String comments, int flags, String params, String description,
                      String source) {
        // type, name2, description and source stay in this class's fields, and the other arguments
        // go to the superclass.
        super(id, parent_id, object_type, array_pos, sort_order, name, title, modifier, label, comments, flags, params);
        this.name2 = name2;
        this.type5 = type;
        this.description = description;
        this.source = source;
    }

    public void setType(int iType) {
        type5 = iType;
    }

    public String getName() {
        return name2;
    }

    @Override
    protected void reset() {
        super.reset();
        this.type5 = 0;
        // description and source keep their values across a reset.
        this.name2 = "";
    }

    public String getDescription() {
        return description;
    }

    public String getSource() {
        return source;
    }

    @Override
    public String toString() {
        return getName();
    }

    /**
     * Highest params revision ExtraEntity parses, and the revision toParamString writes.
     */
    public int getSupportedVersion() {
        return 1;
    }
}
