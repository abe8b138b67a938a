/*
 * Mutable record implementing RelationItem and Counted, holding an id, four text fields, a tag and
 * integer version, position, status and flags. New instances start at version 1, status 1,
 * position 0, an empty tag and zero flags, while the text fields stay null.
 */
package com.zenvitor.language.android.entities.relations;

import com.zenvitor.moment.data.address.Counted;

public class ChatRecord implements RelationItem, Counted {
    private int id;
    private String name;
    private String title;
    private String subtitle;
    private String summary;
    private int version = 1;
    private int position = 0;
    private int status = 1;
    /**
     * Starts as an empty string, not null, so getTag on a fresh record returns null only after
     * setTag(null).
     */
    private String tag = "";
    private int flags = 0;

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }

    public int getVersion() {
        return this.version;
    }
    public void setVersion(int version) {
        this.version = version;
    }

    public String getSubtitle() {
        return subtitle;
    }
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSummary() {
        return summary;
    }
    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getPosition() {
        return position;
    }
    public void setPosition(int position) {
        this.position = position;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * The Counted count is the flags value, so whatever setFlags stores is what counting code
     * reads; flags has no separate getter.
     */
    @Override
    public int getCount() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }
}
