/*
 * Drives an intro carousel: a LoopingPagerAdapter of four text pages sits in a ViewPager, and an
 * image for each page is layered in a separate panel behind it. As pages slide, transformPage
 * fades each page's image by its distance from the centre. The images are created lazily and
 * looked up by the page view's tag. Auto-advance follows the idle/drag cycle with a seven-second
 * delay and reposts itself after each animation. The settingPage flag marks page changes made by
 * code, so onPageSelected logs analytics only for user swipes. A near-end listener fires at most
 * once, when the selection moves realCount − 1 pages away from the start in either direction.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvitor.android.common.help_classes.animation.AnimationHelper;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.LoopingPagerAdapter;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.chatitem.TextLayoutData;
import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.help_classes.ProgramAccess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GetStartedPager implements ViewPager.OnPageChangeListener, ViewPager.PageTransformer,
        AnimationHelper.AnimationCallback {
    private final static int DELAY_AUTOADVANCE_MILLIS = 7000;
    private final Context context;
    private final ViewPager pager;
    private final RelativeLayout root;
    private final RelativeLayout imagesPanel;
    private final LinearLayout dotsPanel;
    private final Map<Integer, ImageView> imageViews = new HashMap<>();
    private LoopingPagerAdapter adapter;
    /**
     * Last selected adapter position, compared with each new selection to tell a swipe's
     * direction.
     */
    private int currentPage = 0;
    private PageNearEndListener nearEndListener;
    /**
     * Once true, the near-end check is skipped for good.
     */
    private boolean nearEndNotified = false;
    /**
     * True while a page change is driven by code, so that onPageSelected does not log it as a
     * swipe.
     */
    private boolean settingPage;

    public GetStartedPager(View view, boolean trackScrollFurther) {
        this.context = view.getContext();
        // Passing true for trackScrollFurther marks the near-end event as already sent, so
        // onNearEnd never fires for this pager.
        this.nearEndNotified = trackScrollFurther;
        this.root = (RelativeLayout)view;
        this.pager = (ViewPager) view.findViewById(R.id.pager);
        this.imagesPanel = (RelativeLayout) view.findViewById(R.id.pnlImages);
        this.dotsPanel = (LinearLayout) view.findViewById(R.id.pagingDotsPanel);

        setupPager();
    }

    private Handler handler = new Handler();

    private Runnable autoAdvance = new Runnable() {
        @Override
        public void run() {
            // The animated advance is flagged as programmatic until onFinished clears the flag.
            settingPage = true;
            AnimationHelper.runTimedAnimation(pager, 225, 1, GetStartedPager.this);
        }
    };

    public interface PageNearEndListener {
        void onNearEnd();
    }

    @Override
    public void onFinished() {
        settingPage = false;
        startAutoAdvance();
    }

    public void setNearEndListener(PageNearEndListener listener) {
        this.nearEndListener = listener;
    }

    public void startAutoAdvance(){
        stopAutoAdvance();
        handler.postDelayed(autoAdvance, DELAY_AUTOADVANCE_MILLIS);
    }

    public void stopAutoAdvance(){
        handler.removeCallbacks(autoAdvance);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    private LoopingPagerAdapter getAdapter(){
        // The adapter is built on first use and reused; each item pairs a header string with an
        // empty second text and a drawable, and is centred.
        if (adapter == null) {
            ArrayList<TextLayoutData> items = new ArrayList<TextLayoutData>();
            if (LanguageHelper.resolveLanguage((ProfileContext)null).compareTo("zh-CN") == 0) {
                items.add(new TextLayoutData(ProgramAccess.getStringById(R.string.header_get_started_lp_1), "",  R.drawable.startscreen_en_01).setGravity(Gravity.CENTER));
                items.add(new TextLayoutData(ProgramAccess.getStringById(R.string.header_get_started_lp_2), "",  R.drawable.startscreen_en_02).setGravity(Gravity.CENTER));
                items.add(new TextLayoutData(ProgramAccess.getStringById(R.string.header_get_started_lp_3), "",  R.drawable.startscreen_en_03).setGravity(Gravity.CENTER));
                items.add(new TextLayoutData(ProgramAccess.getStringById(R.string.header_get_started_lp_4), "",  R.drawable.startscreen_en_04).setGravity(Gravity.CENTER));
            } else {
                items.add(new TextLayoutData(ProgramAccess.getStringById(R.string.header_get_started_lp_1), "",  R.drawable.startscreen_en_01).setGravity(Gravity.CENTER));
                items.add(new TextLayoutData(ProgramAccess.getStringById(R.string.header_get_started_lp_2), "",  R.drawable.startscreen_en_02).setGravity(Gravity.CENTER));
                items.add(new TextLayoutData(ProgramAccess.getStringById(R.string.header_get_started_lp_3), "",  R.drawable.startscreen_en_03).setGravity(Gravity.CENTER));
                items.add(new TextLayoutData(ProgramAccess.getStringById(R.string.header_get_started_lp_4), "",  R.drawable.startscreen_en_04).setGravity(Gravity.CENTER));
            }
            adapter = new LoopingPagerAdapter(context, items);
        }
        return adapter;
    }

    private void setupPager(){
        pager.setAdapter(getAdapter());
        pager.addOnPageChangeListener(this);

        pager.setPageTransformer(true, this);
        // The initial jump to startPosition is wrapped in settingPage and recorded as currentPage,
        // so it is neither logged nor counted as movement.
        settingPage = true;
        pager.setCurrentItem(currentPage = getAdapter().startPosition, false);
        settingPage = false;
        // Dots are built after the current item is set so that the highlighted dot matches it.
        showDots(getAdapter().getRealCount());
    }

    private void showDots(int dots) {
        dotsPanel.removeAllViews();
        for (int i = 0; i < dots; ++i) {
            View view = new View(pager.getContext());
            view.setBackgroundResource(R.drawable.skin_paging_gray);
            int dim = pager.getContext().getResources().getDimensionPixelSize(R.dimen.pagination_item_size_8);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dim, dim);

            dotsPanel.addView(view, lp);
        }
        highlightDot(getAdapter().getRealPosition(pager.getCurrentItem()));
    }

    private void highlightDot(int position) {
        for (int i = 0; i < dotsPanel.getChildCount(); ++i) {
            dotsPanel.getChildAt(i).setBackgroundResource(position == i ? R.drawable.skin_paging_violet : R.drawable.skin_paging_gray);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (!settingPage) {
            // A lower position logs Swipe Back and a higher one logs Swipe Forward; an equal
            // position logs nothing.
            if (currentPage > position) {
                Map<String, String> dimensions = new HashMap<String, String>();
                dimensions.put("Action", "Swipe Back");
                Analytics.logEventWithParams("Action Get Started", dimensions);
            } else if (currentPage < position){
                Map<String, String> dimensions = new HashMap<String, String>();
                dimensions.put("Action", "Swipe Forward");
                Analytics.logEventWithParams("Action Get Started", dimensions);
            }
        }
        currentPage = position;
        if (!nearEndNotified){
            // With four real pages and startPosition S, reaching S+3 or S−3 gives an |offset| of
            // 3, which is at least 4 − 1, so the listener fires once.
            int offset = position - getAdapter().startPosition;
            if (Math.abs(offset) >= getAdapter().getRealCount() - 1){
                nearEndNotified = true;
                if (nearEndListener != null)
                    nearEndListener.onNearEnd();
            }
        }
        highlightDot(getAdapter().getRealPosition(position));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE){
            startAutoAdvance();
        }else{
            stopAutoAdvance();
        }
    }

    @Override
    public void transformPage(View view, float position) {
        // Each page view's tag must hold an Integer index; a missing tag fails when unboxed to
        // int.
        int index = (Integer)view.getTag();
        ImageView image = getOrCreateImage(index);
        // An image is fully hidden at ±1 or beyond, and opaque at exactly 0; in between, position
        // 0.25 gives alpha 0.75.
        if (position <= -1.0F || position >= 1.0F) {
            image.setAlpha(0.0F);
        } else if( position == 0.0F ) {
            image.setAlpha(1.0F);
        } else {
            image.setAlpha(1.0F - Math.abs(position));
        }
    }


    private ImageView getOrCreateImage(int position){
        // Each index gets one image, which is added full-size to imagesPanel and stays transparent
        // until transformPage sets its alpha.
        if(!imageViews.containsKey(position) || imageViews.get(position) == null){
            ImageView image = new ImageView(context);
            image.setAlpha(0);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ImageLoaderHelper.setResourceImage(image, adapter.getItem(position).getDrawableRes());
            imagesPanel.addView(image, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            imageViews.put(position, image);
        }
        return imageViews.get(position);
    }
}
