/*
 * A preset entity for the category content source: it reports CATEGORY as its layout and copies
 * itself by building an empty Category and filling it through copyFrom.
 */
package com.zenvitor.language.android.entities;

public class Category extends PlayerEntity {

    protected Category() {
    }
    protected Category(String name) {
        this();
        setName(name);
    }

    public Category(PresetData fromPreset) {
        super(fromPreset);
    }

    @Override
    public ChatEnums.ContentSource getLayout() {
        return ChatEnums.ContentSource.CATEGORY;
    }

    @Override
    protected Preset2 copyInstance() {
        Category category = new Category();
        category.copyFrom(this);
        return category;
    }
}
