/*
 * Provides list-row view holders whose only job is to show a loading indicator while data is
 * fetched. The abstract base restarts the indicator each time a model is bound by calling
 * hideProgress and then showProgress. Two strategies implement those calls, both using the view
 * with id progress: one toggles a ProgressBar's visibility, the other starts and stops a sprite
 * animator. The small nested classes only fix the model type and add the row interface a given
 * list factory expects, so one loading row can serve chat, wallet, profile and moment lists.
 */
package com.zenvitor.language.android.controllers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zenvitor.android.common.ui.controls.ControlSpriteAnimator;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.StableItem;
import com.zenvitor.language.android.chatitem.ChatAdapterItem;
import com.zenvitor.language.android.chatitem.LocationHolder;
import com.zenvitor.language.android.chatitem.MomentChatItem;
import com.zenvitor.language.android.chatitem.users.UserProfileItem;
import com.zenvitor.language.android.controllers.users.UserItemView;
import com.zenvitor.language.android.help_classes.SpriteAnimatorPreset;
import com.zenvitor.language.android.moments.items.ComparableItem;
import com.zenvitor.language.android.moments.items.MomentHeader;
import com.zenvitor.language.android.wallet.home.WalletBalanceHolder;
import com.zenvitor.language.android.wallet.home.WalletItem;
import com.zenvitor.language.android.wallet.home.WalletItemHolder;

/**
 * Subclasses supply showProgress and hideProgress; what happens on bind is fixed here and cannot
 * be overridden.
 */
public abstract class BaseLoadingController<TModel extends StableItem> extends BaseItemViewHolder<TModel> {

    BaseLoadingController(ViewGroup parent, int layout) {
        super(parent, layout);
    }

    /**
     * Final, so every subclass gets the same restart on bind. Hiding comes first, so a sprite
     * animator is stopped and started again, and a progress bar ends up visible whatever state it
     * was in before.
     */
    @Override
    protected final void onModelBound(TModel model) {
        hideProgress();
        showProgress();
    }

    public abstract void showProgress();

    public abstract void hideProgress();

    public static class SpriteProgressController extends SpriteAnimatorController<UserProfileItem> implements UserItemView {
        public SpriteProgressController(ViewGroup parent, int layout) {
            super(parent, layout);
        }
    }

    public static class WalletHomeProgressController extends ProgressBarController<WalletItem> implements WalletItemHolder {
        public WalletHomeProgressController(ViewGroup parent, int layout) {
            super(parent, layout);
        }
    }

    public static class WalletProgressController extends ProgressBarController<ChatAdapterItem> implements WalletBalanceHolder {
        public WalletProgressController(ViewGroup parent, int layout) {
            super(parent, layout);
        }
    }

    public static class MomentProgressController extends SpriteAnimatorController<MomentHeader> implements MomentsDetailView {
        public MomentProgressController(ViewGroup parent, int layout) {
            super(parent, layout);
        }

        /**
         * Binds the factory's header adapter to the row as extra data. This is the only interface
         * method in this row that does any work; the others are empty.
         */
        @Override
        public void setFactory(MomentsViewTypeFactory factory) {
            bindExtra(factory.getHeaderAdapter());
        }

        @Override
        public void onReset() {
        }

        @Override
        public void onItemClick(MomentChatItem chatMessageItem, LocationHolder locationHolder) {
        }

        /**
         * A loading row has no avatar, so this returns null to anyone calling it through
         * MomentsDetailView.
         */
        @Override
        public ImageView getAvatarView() {
            return null;
        }

        @Override
        public void refreshUi() {
        }
    }

    public static class MomentListProgressController extends SpriteAnimatorController<ComparableItem> implements MomentsItemView {
        public MomentListProgressController(ViewGroup parent, int layout) {
            super(parent, layout);
        }

        @Override
        public void setFactory(MomentsItemViewFactory factory) {
        }
    }

    public static class ProgressBarController<TModel extends StableItem> extends BaseLoadingController<TModel> {
        /**
         * Looked up by the shared id progress, so the layout must hold a ProgressBar there or the
         * cast fails. As a field initializer it runs right after the base constructor, so getView
         * must already return the inflated row at that point.
         */
        private ProgressBar progressBar = (ProgressBar)getView().findViewById(R.id.progress);

        public ProgressBarController(ViewGroup parent, int layout) {
            super(parent, layout);
        }

        @Override
        public void showProgress() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void hideProgress() {
            // Uses GONE rather than INVISIBLE, so the bar takes no space while hidden.
            progressBar.setVisibility(View.GONE);
        }
    }

    public static abstract class SpriteAnimatorController<TModel extends StableItem> extends BaseLoadingController<TModel> {

        private ControlSpriteAnimator animator;

        public SpriteAnimatorController(ViewGroup parent, int layout) {
            super(parent, layout);
            // initViews is called here so the animator field is set before any bind can reach
            // showProgress or hideProgress.
            initViews(getView());
        }

        /**
         * The view is cast to ControlSpriteAnimator, so layouts used with this class must put that
         * control under the progress id. The method ends by starting the animation, so a new row
         * animates even before a model is bound.
         */
        @Override
        protected void initViews(View view) {
            animator = (ControlSpriteAnimator) getView().findViewById(R.id.progress);
            animator.setProgressStyle(SpriteAnimatorPreset.createDefault());
            showProgress();
        }

        @Override
        public void showProgress() {
            animator.start();
        }

        @Override
        public void hideProgress() {
            animator.stop();
        }
    }
}
