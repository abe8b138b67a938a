/*
 * Specializes the feed cell factory for the moment feed. Moments become selectable post cells, and
 * createActionMenu builds a post's options menu from the viewer's profile flags and the moment's
 * ownership state. The PostActionListener serves both as the section marker passed to the base
 * class and as the target of menu actions.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.MomentItem2;
import com.zenvitor.language.android.entities.profile.ProfileHelper;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.ui.custom.ViewActionMenuItem;

public class MomentFeedAdapter extends MomentCellFactory {
    private final ProfileSession profileSource;
    private MomentPostHolder.PostActionListener listener;

    public MomentFeedAdapter(ProfileSession profileSource, MomentPostHolder.PostActionListener listener) {
        super(listener);
        this.profileSource = profileSource;
        this.listener = listener;
    }

    ProfileSession getProfileSource() {
        return profileSource;
    }

    @Override
    protected MomentsSectionView createFeedCell(ViewGroup parent, int viewType) {
        return new MomentPostHolder(parent, R.layout.layout_feed_cell, this).setSelectable(true);
    }

    View createActionMenu(Context context, final MomentItem2 moment) {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMenuClosed();
                ActionType actionTyoe = (ActionType) v.getTag();
                listener.onPostAction(actionTyoe, moment);
            }
        };

        // Only entries passed to addMenuItem are made visible and given text, a tag and a click
        // handler. The rest keep whatever state the layout gives them.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_feed_actions_menu, null, false);

        // flag 4 enables the supervisor menu
        if (ProfileHelper.hasFlagsAo(getProfileSource().getFlags(), 4)) {
            view.findViewById(R.id.supervisorMomentMenu).setVisibility(View.VISIBLE);
            addMenuItem(view, R.id.supervisorVerify, ActionType.SUPERVISOR_VERIFY, R.string.verify_admin_moment, onClickListener);
            addMenuItem(view, R.id.supervisorReport, ActionType.SUPERVISOR_REPORT, R.string.report_admin_moment, onClickListener);
            addMenuItem(view, R.id.supervisorDelete, ActionType.SUPERVISOR_DELETE, R.string.delete_admin_moment, onClickListener);
            addMenuItem(view, R.id.supervisorBan, ActionType.SUPERVISOR_BAN, R.string.ban_admin_moment, onClickListener);
        }
        // The checks below are independent, so a moment can show several entries at once: delete
        // when isSelf, profile details when the moment is neither mine nor banned, and report when
        // isNotMine.
        if (moment.isSelf())
            addMenuItem(view, R.id.momentDelete, ActionType.MOMENT_DELETE, R.string.delete, onClickListener);
        if (!moment.isMine() && !moment.isBanned())
            addMenuItem(view, R.id.momentProfileDetails, ActionType.MOMENT_PROFILE_DETAILS, R.string.view_user_profile, onClickListener);
        if (moment.isNotMine())
            addMenuItem(view, R.id.momentReport, ActionType.MOMENT_PROFILE_REPORT, R.string.report, onClickListener);
        return view;
    }

    /**
     * Each id must name a ViewActionMenuItem in the inflated menu, because the lookup is cast to
     * that type. The tag stored here is what the click handler reads back as the ActionType.
     */
    private static void addMenuItem(View view, int id, ActionType actionType, int resId, final View.OnClickListener onClickListener) {
        ViewActionMenuItem viewMenu = (ViewActionMenuItem) view.findViewById(id);
        viewMenu.setVisibility(View.VISIBLE);
        viewMenu.setText(resId);
        viewMenu.setTag(actionType);
        viewMenu.setOnClickListener(onClickListener);
    }
}
