/*
 * Shows a mutable list of items as pager pages, each a LocalImageItemView of one entry. Each
 * mutator edits the list in place and calls notifyDataSetChanged. Because getItemPosition returns
 * POSITION_NONE, the pager then rebuilds all pages, so each view's tag is its position when it was
 * last built.
 */
package com.zenvitor.language.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.language.android.chatitem.CentralListener;
import com.zenvitor.language.android.controllers.LocalImageItemView;
import com.zenvitor.language.android.help_classes.FileAvatarSource;

import java.util.ArrayList;
import java.util.List;

public class ItemPagerAdapter extends android.support.v4.view.PagerAdapter {

    private final Context context;
    /**
     * The given list is stored as is, so the mutators below also change the caller's list.
     */
    private final List<CentralListener> items;

    public ItemPagerAdapter(Context context) {
        this(context, new ArrayList<CentralListener>());
    }

    public ItemPagerAdapter(Context context, List<CentralListener> items) {
        this.context = context;
        this.items = items;
    }

    public void setItems(ArrayList<FileAvatarSource> value)
    {
        // Clears first so the pager shows exactly the new set.
        items.clear();
        items.addAll(value);
        notifyDataSetChanged();
    }

    public void addItems(List<CentralListener> value)
    {
        items.addAll(value);
        notifyDataSetChanged();
    }

    public void addItem(CentralListener value)
    {
        items.add(value);
        notifyDataSetChanged();
    }

    public void removeItem(int position)
    {
        // A position at or past the end leaves the list unchanged but still notifies.
        if (items.size() > position)
            items.remove(position);

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LocalImageItemView v = new LocalImageItemView(context, items.get(position));
        v.getView().setTag(position);
        container.addView(v.getView());
        return v.getView();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object)
    {
        // Makes every notify rebuild all pages, so after a removal or insert no page shows a
        // shifted item.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
