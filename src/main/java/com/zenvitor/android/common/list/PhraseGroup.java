/*
 * Category node of the phrase book tree. It builds its child BookItems from the JSON subItems
 * array with the given factory, then forwards attach and setParent to every child. Children can
 * themselves be groups, so both calls reach the whole subtree.
 */
package com.zenvitor.android.common.list;

import android.graphics.Bitmap;

import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.android.common.logging.AppLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class PhraseGroup extends BookItem implements Identified {

    protected List<BookItem> subItems;

    protected PhraseGroup(JSONObject jsonObject, JsonWrapper.ListFactory<BookItem> builder) {
        super(jsonObject);
        try {
            // If building the list throws, the group uses an empty list and logs its own toString.
            // This keeps the loops in attach and setParent from hitting a null list after that
            // failure.
            subItems = JsonUtils.toList(getJsonArray("subItems"), builder);
        } catch (Exception e) {
            subItems = new ArrayList<>();
            AppLog.logErrorWithMessage("_members is: " + toString(), e);
        }
    }

    public List<BookItem> getSubItems() {
        return subItems;
    }

    @Override
    public ItemType getType() {
        return ItemType.CATEGORY;
    }

    @Override
    public void attach(ProductInfo info) {
        List<BookItem> items = getSubItems();
        for (BookItem po : items){
            po.attach(info);
        }
    }

    @Override
    public void setParent(PhraseBookHost parent) {
        super.setParent(parent);
        List<BookItem> items = getSubItems();
        for (BookItem item : items){
            item.setParent(parent);
        }
    }

    @Override
    public String getCode() {
        return getText();
    }


    public Bitmap getImage(){
        return null;
    }

}
