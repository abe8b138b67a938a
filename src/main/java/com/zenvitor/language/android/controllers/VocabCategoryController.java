/*
 * Builds an expandable category row for a vocabulary list. The header shows the item's top text
 * and toggles a panel that holds one nested row per available child. Child rows are created the
 * first time the row expands and are kept until the next bind clears them. A group child becomes
 * another category row, and any other child becomes an item row whose callbacks are forwarded to
 * the same listener. The expanded flag is stored on the bound WordItem through setActive, so bind
 * restores the last state without animation. getView must run before bind, because bind uses the
 * views that getView looks up.
 */
package com.zenvitor.language.android.controllers;

import android.animation.AnimatorSet;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.animation.AnimationHelper;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.WordItem;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;

public class VocabCategoryController extends VocabRowController implements View.OnClickListener {
    public interface VocabCategoryListener extends VocabItemController.VocabItemListener {
        /**
         * Receives the item's active flag, read after the toggle, and the position given to bind;
         * nested categories always report 0.
         */
        void onCategoryExpanded(boolean selected, int position);
    }
    /**
     * Length in milliseconds of the sub-panel expand or collapse; the arrow fade uses two fixed 75
     * ms halves instead.
     */
    private final int subItemsAnimDuration = 300;
    private final int expandAnimDuration = 150;
    /**
     * Position from the last bind, passed back to the listener on header clicks.
     */
    private int position;
    private Context context;
    private View rootView;
    private ImageView expandIcon;
    private TextView titleText;
    private View headerPanel;
    private LinearLayout subItemsPanel;
    private final VocabCategoryListener listener;
    private WordItem vocab;

    public VocabCategoryController(Context context, VocabCategoryListener value) {
        this.context = context;
        this.listener = value;
    }

    @Override
    public View getView() {
        if (null == rootView) {
            // Inflated without a parent, so the caller attaches it; the tag lets a parent's
            // refreshExpanded find this controller from the view.
            rootView = LayoutInflater.from(context).inflate(R.layout.control_vocab_parent, null);
            rootView.setTag(this);

            bindViews();
            setupListeners();
        }
        return rootView;
    }

    @Override
    public void refreshExpanded(boolean expanded) {
        // A false argument does nothing; true is passed to every nested row, which collapses item
        // rows' detail panels and recurses into nested categories.
        if (expanded) {
            for (int i = 0; i < subItemsPanel.getChildCount(); i++) {
                View view = subItemsPanel.getChildAt(i);
                // Each child of subItemsPanel is added by addChild from a row's getView, which
                // tagged it with its controller, so the cast holds.
                VocabRowController row = (VocabRowController)view.getTag();
                row.refreshExpanded(expanded);
            }
        }
    }

    private void bindViews() {
        expandIcon = (ImageView) rootView.findViewById(R.id.imgExpandCollapse);
        titleText = (TextView) rootView.findViewById(R.id.txtName);
        headerPanel = rootView.findViewById(R.id.pnlTop);
        subItemsPanel = (LinearLayout) rootView.findViewById(R.id.pnlCategorySubItems);
    }

    private void setupListeners() {
        headerPanel.setOnClickListener(this);
    }

    @Override
    public void bind(WordItem vocabItem, int position) {
        this.vocab = vocabItem;
        titleText.setText(this.vocab.getTopText());
        // Emptying the panel makes the next setExpanded(true) rebuild rows for the new item, since
        // rows are only added while the panel is empty.
        subItemsPanel.removeAllViews();

        this.position = position;

        // Restores the stored state at once, so a row bound to an active item opens fully expanded
        // with no animation.
        setExpanded(this.vocab.isActive(), false);
    }

    /**
     * Writes the flag to the item first, then updates the arrow and panel; with animate the arrow
     * fades out for 75 ms, swaps image, and fades back in for 75 ms while the panel animates over
     * 300 ms.
     */
    public void setExpanded(boolean value, boolean animate) {
        vocab.setActive(value);
        if (value) {
            // Only an empty panel is filled, so collapsing and expanding again keeps the existing
            // rows and their own expanded state.
            if (subItemsPanel.getChildCount() == 0) {
                for (WordItem child : this.vocab.getChildren()) {
                    // Children are filtered by the language of this item's word; a child that is
                    // not available gets no row at all.
                    if (child.isAvailable(this.vocab.getWord().getLanguage())) {
                        addChild(child);
                    }
                }
            }

            if (animate) {
                AnimatorSet animator = AnimationHelper.fadeOutAnimator(expandIcon,
                        new com.zenvitor.android.common.help_classes.animation.AnimationHelper.AnimationCallback() {
                            @Override
                            public void onFinished() {
                                // The image swap and fade-in are queued on the view's message
                                // queue rather than run inside the finish callback.
                                expandIcon.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ImageLoaderHelper.setResourceImage(expandIcon, R.drawable.ic_free_chat_arrow_up);
                                        AnimatorSet inAnim = AnimationHelper.fadeInAnimator(expandIcon, null);
                                        inAnim.setDuration(75);
                                        inAnim.start();
                                    }
                                });
                            }
                        });
                animator.setDuration(75);
                animator.start();
                AnimationHelper.expandView(subItemsPanel, subItemsAnimDuration);
            } else {
                ImageLoaderHelper.setResourceImage(expandIcon, R.drawable.ic_free_chat_arrow_up);
                subItemsPanel.setVisibility(View.VISIBLE);
            }
        }
        else {
            if (animate) {
                AnimatorSet animator = AnimationHelper.fadeOutAnimator(expandIcon,
                        new com.zenvitor.android.common.help_classes.animation.AnimationHelper.AnimationCallback() {
                            @Override
                            public void onFinished() {
                                expandIcon.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ImageLoaderHelper.setResourceImage(expandIcon, R.drawable.ic_free_chat_arrow_down);
                                        AnimatorSet inAnim = AnimationHelper.fadeInAnimator(expandIcon, null);
                                        inAnim.setDuration(75);
                                        inAnim.start();
                                    }
                                });
                            }
                        });
                animator.setDuration(75);
                animator.start();
                AnimationHelper.collapseView(subItemsPanel, subItemsAnimDuration);
            } else {
                ImageLoaderHelper.setResourceImage(expandIcon, R.drawable.ic_free_chat_arrow_down);
                subItemsPanel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Attaches the row's view before bind, because bind uses views that only exist after getView;
     * every nested row is bound at position 0.
     */
    private void addChild(WordItem wordChild) {
        VocabRowController rowController;
        if (wordChild.isGroup()) {
            VocabCategoryController category = new VocabCategoryController(context, listener);
            rowController = category;
        } else {
            // Item rows get a wrapper that checks listener for null, while nested categories
            // receive the listener directly.
            VocabItemController phrase = new VocabItemController(context, new VocabItemController.VocabItemListener() {
                @Override
                public void onVocabClick(WordItem vocab) {
                    if (null != listener) {
                        listener.onVocabClick(vocab);
                    }
                }

                @Override
                public void onExpandedChanged(boolean value) {
                    if (null != listener) {
                        listener.onExpandedChanged(value);
                    }
                }
            });
            rowController = phrase;
        }
        subItemsPanel.addView(rowController.getView());
        rowController.bind(wordChild, 0);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == headerPanel.getId()) {
            // Current panel visibility, not the stored flag, picks the direction, and the listener
            // then reads isActive after setExpanded so it gets the new state.
            if (subItemsPanel.getVisibility() == View.VISIBLE) {
                setExpanded(false, true);
            }
            else {
                setExpanded(true, true);
            }
            if (listener != null) {
                listener.onCategoryExpanded(vocab.isActive(), this.position);
            }
        }
    }
}
