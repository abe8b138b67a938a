/*
 * Adds an integer kind and a free-text description to NamedEntity, copies both in the copy
 * constructor after the inherited fields, and clears them in reset.
 */
package com.zenvitor.language.android.entities;

public class BasicEntity extends NamedEntity {

    protected BasicEntity(int type) {
        super(type);
    }

    public BasicEntity(int type, int id, int lvl, int flags, int kind, int size, String name, String state,
                       String author, String title, String new_name, int version, String description,
                       String textValue) {

        super(type, id, lvl, flags, size, name, state, author, title, new_name, version, textValue);
        this.kind = kind;
        this.description = description;

    }

    /**
     * The super copy runs first, and copyBasic then sets only kind and description.
     */
    protected BasicEntity(BasicEntity ent) {
        super(ent);
        copyBasic(ent);
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    @Override
    protected void reset() {
        super.reset();
        this.kind = 0;
        this.description = "";
    }

    private void copyBasic(BasicEntity entity) {
        this.kind = entity.getKind();
        this.description = entity.description;
    }

    /**
     * Fixed at 1; subclasses compare the parsed parameter revision against it to choose between
     * parsing and keeping the raw text.
     */
    public int getVersion() {
        return 1;
    }

    private int kind;
    public String description = "";

}
