/*
 * Shows getting-started entries in an endless pager loop. It reports items.size() times LOOP_SIZE
 * pages, starts at the midpoint startPosition, and maps each pager position back onto the list
 * with a remainder. Unlike the page methods, getItem takes a real list index.
 */
package com.zenvitor.language.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.language.android.chatitem.TextLayoutData;
import com.zenvitor.language.android.controllers.GetStartedItem;

import java.util.List;

public class LoopingPagerAdapter extends android.support.v4.view.PagerAdapter {

    private final Context context;
    private final List<TextLayoutData> items;
    private final int totalCount;
    private final int LOOP_SIZE = 100000;
    public final int startPosition;

    public LoopingPagerAdapter(Context context, List<TextLayoutData> items) {
        this.context = context;
        this.items = items;
        totalCount = this.items.size() * LOOP_SIZE;
        startPosition = totalCount / 2;
    }

    /**
     * Expects a list index; pass a pager position through getRealPosition first.
     */
    public TextLayoutData getItem(int position) {
        return items.get(position);
    }
    @Override
    public int getCount() {
        return totalCount;
    }

    public int getRealCount() {
        return items.size();
    }

    public int getRealPosition(int position) {
        // With 4 items, position 200002 gives index 2.
        return position % items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        position = getRealPosition(position);
        GetStartedItem v = new GetStartedItem(context, items.get(position));
        // The tag holds the list index, not the pager position.
        v.getView().setTag(position);
        container.addView(v.getView());
        return v.getView();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
