/*
 * Implements a radial menu: the inflated layout holds an ArcLayout of item views and a control
 * area with a hint image. Touching the control notifies the OnStateChangeListener and then calls
 * ArcLayout.setExpanded. Clicking an item pops it out, shrinks the others and rotates the hint.
 * When the clicked item's animation ends, all animations are cleared and the ArcLayout is
 * collapsed. The arc span and child size come from XML attributes or from setDirection/setArc,
 * while setExpanded here only flips a local flag and reverses the item order.
 */
package com.zenvitor.language.android.ui.arc_menu;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenvitor.language.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ArcMenu extends RelativeLayout {

    public enum ArcDirection {
        /**
         * Angles are in degrees: each side spans 180 and each corner 90. RIGHT runs to 450 so that
         * its span crosses 360 without wrapping back to a smaller number.
         */
        BOTTOM(0, 180),
        LEFT(90, 270),
        TOP(180, 360),
        RIGHT(270, 450),
        TOP_LEFT(180, 270),
        TOP_RIGHT(270, 360),
        BOTTOM_LEFT(90, 180),
        BOTTOM_RIGHT(0, 90);

        public final int startAngle;
        public final int endAngle;
        private ArcDirection(int startAngle, int endAngle) {
            this.startAngle = startAngle;
            this.endAngle = endAngle;
        }
    }

    private ArcLayout mItemLayout;
    private ViewGroup mControlLayout;
    private ImageView mHintView;
    /**
     * This flag is kept apart from the ArcLayout's own expanded state; only setExpanded reads or
     * writes it.
     */
    private boolean mExpanded;
    private OnStateChangeListener listener;

    public ArcMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        // Only this constructor reads XML attributes, so the other one leaves the ArcLayout's arc
        // and child size unchanged.
        readAttributes(attrs);
    }

    public ArcMenu(Context context) {
        super(context);
        initView(context);
    }

    public void setListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.arc_menu, this);
        mItemLayout = (ArcLayout) findViewById(R.id.item_layout);
        mControlLayout = (ViewGroup) findViewById(R.id.control_layout);
        mControlLayout.setClickable(true);
        mControlLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The listener receives the inverse of the layout's state as read before
                        // setExpanded runs.
                        if (listener != null)
                            listener.onStateChanged(!mItemLayout.isExpanded());
                        mItemLayout.setExpanded(true);
                        break;
                }
                // Returning false leaves the event unconsumed, so the clickable control still gets
                // its normal touch handling.
                return false;
            }
        });
        mHintView = (ImageView) findViewById(R.id.control_hint);
    }

    public void setExpandedAnimated(boolean expanded, boolean animate) {
        // Does nothing when the layout already matches the requested state. Otherwise
        // ArcLayout.setExpanded receives the animate flag, not expanded.
        if (expanded != mItemLayout.isExpanded()) {
            if (listener != null)
                listener.onStateChanged(!mItemLayout.isExpanded());
            mItemLayout.setExpanded(animate);
        }
    }

    public void setHintDrawable(Bitmap bitmap) {
        mHintView.setImageBitmap(bitmap);
    }

    public void setHintBackDrawable(int backResId) {
        mControlLayout.setBackgroundResource(backResId);
    }

    private void readAttributes(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ArcLayout, 0, 0);

        // Indices 1, 2 and 0 of the ArcLayout styleable are read as start angle, end angle and
        // child size. Their defaults are 0, 180 and the current child size.
        float fromDegrees = a.getFloat(1, 0f);

        float toDegrees = a.getFloat(2, 180f);

        mItemLayout.setArc(fromDegrees, toDegrees);

        int childSize = a.getDimensionPixelSize(0, mItemLayout.getChildSize());

        mItemLayout.setChildSize(childSize);

        // recycle hands the TypedArray back to the framework, so it must not be read after this
        // point.
        a.recycle();
    }

    public void setDirection(ArcDirection direction) {
        setArc(direction.startAngle, direction.endAngle);
    }

    public void setArc(int fromDegrees, int toDegrees) {
        mItemLayout.setArc(fromDegrees, toDegrees);
    }

    public void addItem(View item, View.OnClickListener listener) {
        mItemLayout.addView(item);
        item.setOnClickListener(wrapItemClickListener(listener));
    }

    public void setExpanded(boolean expanded) {
        if (mExpanded != expanded) {
            mExpanded = expanded;
            reverseItemOrder();
        }
    }

    private void reverseItemOrder() {
        // The children are copied first because removeAllViews empties the layout. For example, A,
        // B, C is re-added as C, B, A.
        List<View> viewList = new ArrayList<>();
        for (int i = 0; i < mItemLayout.getChildCount(); i++) {
            viewList.add(mItemLayout.getChildAt(i));
        }
        mItemLayout.removeAllViews();
        Collections.reverse(viewList);
        for (View view : viewList) {
            mItemLayout.addView(view);
        }
    }

    private OnClickListener wrapItemClickListener(final OnClickListener itemClickListener) {
        return new OnClickListener() {

            @Override
            public void onClick(final View view) {
                // animateItem only attaches the animation with setAnimation, and it starts when
                // the view is next drawn. Invalidating mItemLayout below triggers that draw for
                // every item.
                Animation animToCenter = animateItem(view, true, 250);
                animToCenter.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Posting defers the reset until after this callback returns, so
                        // animations are not cleared from inside their own end callback. The 250
                        // ms clicked animation outlasts the 200 ms ones, so all of them have ended
                        // by then.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                resetItemAnimations();
                            }
                        }, 0);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                int itemCount = mItemLayout.getChildCount();
                for (int i = 0; i < itemCount; i++) {
                    View item = mItemLayout.getChildAt(i);
                    if (view != item) {
                        animateItem(item, false, 200);
                    }
                }

                mItemLayout.invalidate();

                mHintView.startAnimation(createHintAnimation(true));

                // The caller's listener runs immediately, while the animations are still playing.
                if (itemClickListener != null) {
                    itemClickListener.onClick(view);
                }
            }
        };
    }

    private Animation animateItem(View view, boolean moveToCenter, long duration) {
        AnimationSet animationSet = createItemAnimation(duration, moveToCenter);
        view.setAnimation(animationSet);
        return animationSet;
    }

    private void resetItemAnimations() {
        for (int i = 0; i < mItemLayout.getChildCount(); i++) {
            View item = mItemLayout.getChildAt(i);
            item.clearAnimation();
        }
        // Once the filled-after animations are cleared, the items are drawn normally again. The
        // listener then gets the inverse of the current state before the layout is told
        // setExpanded(false).
        if (listener != null)
            listener.onStateChanged(!mItemLayout.isExpanded());
        mItemLayout.setExpanded(false);
    }

    private static AnimationSet createItemAnimation(long duration, boolean moveToCenter) {
        AnimationSet animSet = new AnimationSet(true);
        ScaleAnimation scaleAnim;
        // The clicked item grows to double size and the others shrink to zero, all scaling about
        // their centre while fading to transparent. fillAfter keeps that end state until
        // clearAnimation is called.
        scaleAnim = new ScaleAnimation(1f, moveToCenter ? 2f : 0f,
                1f, moveToCenter ? 2f : 0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animSet.addAnimation(scaleAnim);
        AlphaAnimation alphaAnim = new AlphaAnimation(1f, 0f);
        animSet.addAnimation(alphaAnim);
        animSet.setDuration(duration);
        animSet.setInterpolator(new DecelerateInterpolator());
        animSet.setFillAfter(true);
        return animSet;
    }

    private static Animation createHintAnimation(boolean isOpen) {
        Animation anim;
        // With isOpen true the hint turns from 45 to 0 degrees over 100 ms; with false it turns
        // the other way.
        anim = new RotateAnimation(isOpen ? 45f : 0f, isOpen ? 0f : 45f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setStartOffset(0);
        anim.setDuration(100);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setFillAfter(true);
        return anim;
    }

	/**
	 * Called before each ArcLayout.setExpanded call, with the inverse of the layout's expanded
	 * state at that moment.
	 */
	public interface OnStateChangeListener {
		void onStateChanged(boolean expended);
	}
}
