/*
 * A loading-indicator row that inflates and owns its own view instead of being bound to a message.
 * show and hide toggle the row's visibility together with the sprite animation, and isLoading
 * reports the current state.
 */
package com.zenvitor.language.android.chatitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.zenvitor.android.common.ui.controls.ControlSpriteAnimator;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.ChatEnums.ChatCellLayout;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.SpriteAnimatorPreset;

import java.util.Date;

public class LoadingCell extends ChatItemBase3 {
    private View view;
    private View rootLayout;
    private ControlSpriteAnimator progressAnimator;
    private boolean loading;

    public LoadingCell(final ProfileSession pSession, final Context context) {
        super(pSession, ItemType.TYPE_FOURTH, new Date(0));
        // Inflated without a parent, so the caller must attach the view returned by getCellView
        // itself.
        view = LayoutInflater.from(context).inflate(getCellLayout().layoutId, null);
        rootLayout = view.findViewById(R.id.rootLayout);
        progressAnimator = (ControlSpriteAnimator)rootLayout.findViewById(R.id.progress);
        progressAnimator.setProgressStyle(SpriteAnimatorPreset.createDefault());
        // Stop and hide here because setLoadingVisible acts only on a change; a visible start
        // state would never be hidden by hide().
        progressAnimator.stop();
        rootLayout.setVisibility(View.GONE);
        loading = false;
    }

    public View getCellView() {
        return view;
    }

    @Override
    public void hide() {
        setLoadingVisible(false);
    }

    public void show() {
        setLoadingVisible(true);
    }

    public boolean isLoading() {
        return loading;
    }

    private void setLoadingVisible(final boolean visible) {
        // Repeated show or hide calls do nothing, so the animator is never started or stopped
        // twice in a row.
        if (loading != visible) {
            loading = visible;
            if (loading) {
                rootLayout.setVisibility(View.VISIBLE);
                progressAnimator.start();
            } else {
                progressAnimator.stop();
                rootLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public ChatCellLayout getCellLayout() {
        return ChatCellLayout.HEADER_LINE_LOADING;
    }

    @Override
    public SendState getSendState() {
        return SendState.NONE;
    }

    @Override
    public boolean isRead(int partner_last_viewed) {
        return false;
    }

    @Override
    public void bindMessage(ChatMessage message) {
    }
}
