/*
 * Shows a list of items in an endless pager loop. It reports many more pages than there are items
 * and maps each page number back onto the list with a remainder. With two or more items, a caller
 * that opens the pager at startPosition, the midpoint, can swipe both ways for a long time. One
 * item gives a single page and an empty list gives none.
 */
package com.zenvitor.language.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.language.android.chatitem.CentralListener;
import com.zenvitor.language.android.controllers.RemoteImageView;

import java.util.List;

public class CircularPagerAdapter extends android.support.v4.view.PagerAdapter {

    private final Context context;
    private final List<CentralListener> items;
    private final int totalCount;
    /**
     * The number of times the list repeats; with 3 items the pager sees 300000 pages and starts at
     * 150000.
     */
    private final int LOOP_SIZE = 100000;
    public final int startPosition;

    public CircularPagerAdapter(Context context, List<CentralListener> items) {
        this.context = context;
        this.items = items;
        if (this.items.size() > 1) {
            totalCount = this.items.size() * LOOP_SIZE;
            startPosition = totalCount / 2;
        } else if (this.items.size() == 1) {
            totalCount = 1;
            startPosition = 0;
        } else {
            totalCount = 0;
            startPosition = 0;
        }
    }

    @Override
    public int getCount() {
        return totalCount;
    }

    public int getRealCount() {
        return items.size();
    }

    /**
     * Turns a pager position into a list index; with 3 items, position 150001 gives index 1.
     */
    public int getRealPosition(int position) {
        return position % items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        position = getRealPosition(position);
        RemoteImageView v = new RemoteImageView(context, items.get(position));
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
