/*
 * View holder for a list item's action row: chat, play and lesson buttons, plus favorite and
 * follow toggles that swap their icon for a progress spinner while loading. One click handler
 * serves all five controls, tells them apart by view id and forwards each click to an
 * ItemActionListener. Setting a null listener removes the click handlers from all five controls,
 * so taps do nothing until a listener is set again.
 */
package com.zenvitor.language.android.controllers;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.ProgressTinter;

public class ItemActionsHolder extends ItemViewHolder implements View.OnClickListener {
    private View chatButton;
    private View playButton;
    private View lessonButton;
    private ToggleActionButton favoriteToggle;
    private ToggleActionButton followToggle;
    private ItemActionListener listener;

    public ItemActionsHolder(View itemView) {
        super(itemView);
        findViews();
    }

    public void setActionListener(ItemActionListener listener) {
        this.listener = listener;
        // Handlers are attached only here, not in the constructor, so the controls stay
        // unclickable until a listener is set.
        if (this.listener != null) {
            chatButton.setOnClickListener(this);
            favoriteToggle.setClickListener(this);
            followToggle.setClickListener(this);
            playButton.setOnClickListener(this);
            lessonButton.setOnClickListener(this);
        } else {
            chatButton.setOnClickListener(null);
            favoriteToggle.setClickListener((View.OnClickListener) null);
            followToggle.setClickListener((View.OnClickListener) null);
            playButton.setOnClickListener(null);
            lessonButton.setOnClickListener(null);
        }
    }

    private void findViews() {
        chatButton = itemView.findViewById(R.id.btnChat);
        playButton = itemView.findViewById(R.id.btnPlay);
        lessonButton = itemView.findViewById(R.id.btnLesson);

        View v = itemView.findViewById(R.id.btnFavoriteRoot);
        // Each toggle looks up its icon and progress bar inside its own root view, so the two
        // toggles can sit in sibling layouts.
        favoriteToggle = new ToggleActionButton(v, (ImageView) v.findViewById(R.id.btnFavorite), (ProgressBar) v.findViewById(R.id.progressFavorite));

        v = itemView.findViewById(R.id.btnFollowRoot);
        followToggle = new ToggleActionButton(v, (ImageView) v.findViewById(R.id.btnFollow), (ProgressBar) v.findViewById(R.id.progressFollow));
    }

    @Override
    public void onClick(View v) {
        // Matching by id requires the five controls to have distinct ids. The toggles are matched
        // against their icon's id, because the click handler sits on the icon and not on the root.
        if (v.getId() == chatButton.getId()) {
            if (listener != null)
                listener.onChat();
        }else if (v.getId() == favoriteToggle.getId()) {
            if (listener != null)
                listener.onFavorite();
        } else if (v.getId() == playButton.getId()) {
            if (listener != null)
                listener.onPlay();
        } else if (v.getId() == followToggle.getId()) {
            if (listener != null)
                listener.onFollow();
        } else if (v.getId() == lessonButton.getId()) {
            if (listener != null)
                listener.onLesson();
        }
    }

    /**
     * Takes a drawable resource id and applies it only to the play button's background.
     */
    public void setButtonBackground(int icon) {
        playButton.setBackgroundResource(icon);
    }

    public ToggleActionButton getFavoriteToggle() {
        return favoriteToggle;
    }

    public interface ItemActionListener {
        void onChat();

        void onFavorite();

        void onFollow();

        void onPlay();

        void onLesson();
    }

    /**
     * Inner class, so each toggle belongs to one holder, and only that holder can create one,
     * through the private constructor. The spinner is tinted once, when the toggle is created.
     */
    public class ToggleActionButton {
        private final View button;
        private final ImageView icon;
        private final ProgressBar progress;

        private ToggleActionButton(View button, ImageView icon, ProgressBar progress) {
            this.button = button;
            this.icon = icon;
            this.progress = progress;
            ProgressTinter.tintProgress(this.progress);
        }

        private void setClickListener(View.OnClickListener listener) {
            icon.setOnClickListener(listener);
        }

        private int getId() {
            return icon.getId();
        }

        /**
         * The icon and the spinner are never visible together: loading shows only the spinner, and
         * not loading shows only the icon.
         */
        public void setLoading(boolean loading)
        {
            if (loading) {
                icon.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
            } else {
                icon.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
            }
        }

        public void setEnabled(boolean enabled) {
            icon.setEnabled(enabled);
        }

        /**
         * Tag, enabled state and image all act on the icon, the same view that receives clicks.
         */
        public void setTag(Object tag) {
            icon.setTag(tag);
        }

        public Object getTag() {
            return icon.getTag();
        }

        public void setImage(Bitmap bmp) {
            icon.setImageBitmap(bmp);
        }
    }
}
