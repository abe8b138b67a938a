/*
 * Balance adapter for the wallet header. It can append a placeholder item with id 1, and it slides
 * in a row with sort order 2 when that row's position is beyond the furthest position already
 * animated.
 */
package com.zenvitor.language.android.wallet.home;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.ChatAdapterItem;
import com.zenvitor.language.android.chatitem.PlaceholderItem;

public class WalletHeaderAdapter extends WalletListAdapter {

    WalletHeaderAdapter(WalletHomeHost host, int pageSize) {
        super(host, pageSize);
        setHasStableIds(false);
    }

    // Appends the loading placeholder item (id 1)
    public void addHeader() {
        addItem(new PlaceholderItem(1));
    }

    /**
     * Starts at -1 so position 0 can animate, and it only grows, so scrolling back up never
     * replays the animation.
     */
    private int lastAnimatedPosition = -1;

    @Override
    protected void onBindView(WalletBalanceHolder holder, ChatAdapterItem item, int position) {
        super.onBindView(holder, item, position);
        if (position > lastAnimatedPosition && item.getSortOrder() == 2) {
            // The animation is loaded with the Context supplied by the WalletHomeHost factory.
            Animation animation = AnimationUtils.loadAnimation(getViewFactory().getContext(), R.anim.slidefromright);
            holder.getView().startAnimation(animation);
            lastAnimatedPosition = position;
        }
    }
}
