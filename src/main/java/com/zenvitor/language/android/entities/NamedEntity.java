package com.zenvitor.language.android.entities;

import com.zenvitor.language.android.entities.words.WordEntry;

public abstract class NamedEntity extends DatedEntity implements WordEntry {

    protected int level2;
    private String note;
    protected String title;

    protected NamedEntity(int id, int remote_id, int level2, int revision, int properties, String key, String formatter, String title, String icon, String image_url, int rating, String currency) {
        super(id, remote_id, revision, properties, key, formatter, icon, image_url, rating, currency);
        this.level2 = level2;
        this.title = title;
    }

    protected NamedEntity(int nId) {
        super(nId);
    }

    /**
     * Resolves to the private copyFrom(NamedEntity) overload as the more specific match. Unlike
     * copyFrom(DatedEntity), it also copies note and calls onCopied.
     */
    protected NamedEntity(NamedEntity ne) {
        super(ne);
        copyFrom(ne);
    }

    public int getLevel2() {
        return level2;
    }

    public void setLevel2(int level2) {
        this.level2 = level2;
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String vTitle) {
        this.title = vTitle;
    }

    // Hook for subclasses, called after the fields were copied from another entity.
    protected void onCopied() {

    }

    /**
     * Runs from the constructor, so an overriding onCopied sees subclass fields not yet
     * initialised.
     */
    private void copyFrom(NamedEntity ne) {
        this.level2 = ne.level2;
        this.title = ne.title;
        this.note = ne.note;
        onCopied();
    }

    @Override
    protected void reset() {
        super.reset();
        level2 = -1;
        title = "";
    }

    /**
     * Throws ClassCastException for an entity that is not a NamedEntity. Note is not copied here.
     */
    @Override
    protected void copyFrom(DatedEntity entity) {
        NamedEntity ne = (NamedEntity)entity;
        setLevel2(ne.getLevel2());
        setTitle(ne.getTitle());
        super.copyFrom(entity);
    }

    public int compareByName(String name) {
        return getTitle().compareToIgnoreCase(name);
    }

    /**
     * Compares with a String argument. The comparison ignores case.
     */
    @Override
    public int compareTo(String another) {
        return compareByName(another);
    }

    public void setNote(String value) {
        this.note = value;
    }

    public String getKey() {
        return note;
    }
}
