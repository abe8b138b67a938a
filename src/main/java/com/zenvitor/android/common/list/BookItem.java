/*
 * Common base for phrase book entries that wrap a JSON object. Each entry has an id, text, a kind,
 * a code and a parent host. The id and text are read from the JSON on the first call and then
 * cached. attach hands a ProductInfo to the item.
 */
package com.zenvitor.android.common.list;

import com.zenvitor.android.common.json.JsonWrapper;

import org.json.JSONObject;

public abstract class BookItem extends JsonWrapper {
    public enum ItemType {
        CATEGORY(0),
        PHRASE(1),
        SYSTEM(2);

        private final int value;

        public int getValue() {
            return value;
        }

        ItemType(int value) {
            this.value = value;
        }
    }

    protected PhraseBookHost parent;
    protected Integer id;
    protected String text;

    public PhraseBookHost getParent() {
        return parent;
    }

    public void setParent(PhraseBookHost parent) {
        this.parent = parent;
    }

    protected BookItem(){}

    public BookItem(JSONObject jsonObject) {
        super(jsonObject);
    }

    public int getId() {
        // A null id means it has not been read yet. Once it is cached, later changes to the JSON
        // are no longer seen.
        if (id == null)
            id = getInt("id");
        return id;
    }

    public String getText() {
        if (text == null)
            text = getString("txt");
        return text;
    }

    public abstract ItemType getType();

    public abstract void attach(ProductInfo info);

    public abstract String getCode();
}
