/*
 * Moment item built on a text message with the fixed id "-1000", which every instance shares.
 * Tags, moment id and privacy are added with chainable setters. getCountOf returns the boxed
 * moment id, which stays null until setMomentId is called.
 */
package com.zenvitor.language.android.help_classes.messages;

import com.zenvitor.moment.data.address.Identity;
import com.zenvitor.moment.model.ObjectRef;

import java.util.Set;

public class MomentMessage extends StringMessage implements Identity{
    private Set<String> tags;
    private Integer momentId;
    private ObjectRef privacy;

    @Override
    public Set<String> getCategories() {
        return tags;
    }

    @Override
    public Integer getCountOf() {
        return momentId;
    }

    @Override
    public ObjectRef getWindowOf() {
        return privacy;
    }

    public MomentMessage setTags(Set<String> tags) {
        this.tags = tags;
        return this;
    }

    public MomentMessage setMomentId(int id){
        momentId = id;
        return this;
    }

    public MomentMessage setPrivacy(ObjectRef privacy){
        this.privacy = privacy;
        return this;
    }

    public MomentMessage(String text) {
        super("-1000", text);
    }
}
