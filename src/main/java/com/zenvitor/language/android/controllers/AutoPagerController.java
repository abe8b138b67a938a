/*
 * Runs an auto-advancing carousel over a ViewPager and draws one dot per real page in a separate
 * panel. setAdapter installs a CircularPagerAdapter and jumps to its start position, and it must
 * run before selectPage or any page callback, because those read the adapter. Whenever scrolling
 * settles to idle, a runnable is posted with a seven-second delay. It plays a timed animation on
 * the pager, and that animation's onFinished call posts the runnable again, so the cycle keeps
 * going without further scrolling. A drag or settle removes the pending runnable, and a selected
 * page highlights the dot for its real position.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.zenvitor.android.common.help_classes.animation.AnimationHelper;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.CircularPagerAdapter;

public class AutoPagerController implements ViewPager.OnPageChangeListener,
        AnimationHelper.AnimationCallback{
    private final static int DELAY_AUTOADVANCE_MILLIS = 7000;
    private final Context context;
    private final ViewPager pager;
    private final View root;
    private final LinearLayout dotsPanel;
    private CircularPagerAdapter adapter;

    public AutoPagerController(View view) {
        this.context = view.getContext();
        this.root = view;
        this.pager = (ViewPager) view.findViewById(R.id.pager);
        this.dotsPanel = (LinearLayout) view.findViewById(R.id.pagingDotsPanel);

        setupListeners();
    }

    public View getView() {
        return root;
    }

    /**
     * A Handler built with no arguments is bound to the looper of the thread that constructs the
     * controller, so the advance runnable runs on that thread.
     */
    private Handler handler = new Handler();

    private Runnable autoAdvance = new Runnable() {
        @Override
        public void run() {
            // Passing this controller as the callback makes onFinished schedule the next advance
            // when the animation ends.
            AnimationHelper.runTimedAnimation(pager, 225, 1, AutoPagerController.this);
        }
    };

    @Override
    public void onFinished() {
        // Reposting here restarts the seven-second countdown after every animated advance.
        startAutoAdvance();
    }

    private void setupListeners(){
        pager.addOnPageChangeListener(this);
        // Setting these listeners makes each view long-clickable, and returning false leaves every
        // long press unconsumed.
        pager.setOnLongClickListener(noopLongClickListener);
        dotsPanel.setOnLongClickListener(noopLongClickListener);
        root.setOnLongClickListener(noopLongClickListener);
    }

    public void setAdapter(CircularPagerAdapter adapter){
        this.adapter = adapter;
        pager.setAdapter(this.adapter);
        // Selecting index 0 also rebuilds the dots for the new adapter's page count.
        selectPage(0);
    }

    public void selectPage(int index){
        // The index counts from adapter.startPosition: with a startPosition of 100 and an index of
        // 2, item 102 is shown, and the jump is not animated.
        pager.setCurrentItem(adapter.startPosition + index, false);
        showDots(adapter.getRealCount());
    }

    private void showDots(int dots) {
        dotsPanel.removeAllViews();
        // With zero or one real page no dots are built and the panel is hidden.
        if (dots > 1) {
            for (int i = 0; i < dots; ++i) {
                View view = new View(pager.getContext());
                view.setBackgroundResource(R.drawable.skin_paging_gray);
                int dim = pager.getContext().getResources().getDimensionPixelSize(R.dimen.pagination_item_size_8);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dim, dim);

                dotsPanel.addView(view, lp);
            }
            dotsPanel.setVisibility(View.VISIBLE);
            // getRealPosition maps the pager item back to a dot index, so item 102 in the example
            // above lights dot 2 if the adapter counts from startPosition.
            highlightDot(adapter.getRealPosition(pager.getCurrentItem()));
        }else{
            dotsPanel.setVisibility(View.GONE);
        }
    }

    private void highlightDot(int position) {
        for (int i = 0; i < dotsPanel.getChildCount(); ++i) {
            dotsPanel.getChildAt(i).setBackgroundResource(position == i ? R.drawable.skin_paging_violet : R.drawable.skin_paging_gray);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        highlightDot(adapter.getRealPosition(position));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Idle starts a fresh countdown, and dragging or settling cancels any pending advance so
        // it cannot fire mid-gesture.
        if (state == ViewPager.SCROLL_STATE_IDLE){
            startAutoAdvance();
        }else{
            stopAutoAdvance();
        }
    }

    public void startAutoAdvance(){
        // Removing first ensures that at most one advance is ever pending.
        stopAutoAdvance();
        handler.postDelayed(autoAdvance, DELAY_AUTOADVANCE_MILLIS);
    }

    public void stopAutoAdvance(){
        handler.removeCallbacks(autoAdvance);
    }

    public void resumeAutoAdvance() {
        startAutoAdvance();
    }

    public void pauseAutoAdvance() {
        stopAutoAdvance();
    }

    private static final View.OnLongClickListener noopLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    };
}
