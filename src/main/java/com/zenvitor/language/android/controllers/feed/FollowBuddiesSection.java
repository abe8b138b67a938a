/*
 * Pairs two BuddyListSection rows, with section types 1 and 2, under one role. Their titles use
 * the student strings or the other-role strings, and the icons and headers take the role's accent
 * colors. bindMoments feeds wordItems to the first row and phraseItems to the second, and progress
 * and activity results are passed to both.
 */
package com.zenvitor.language.android.controllers.feed;

import android.os.Bundle;
import android.view.View;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.moments.items.MomentSections;
import com.zenvitor.moment.UserRole;

public class FollowBuddiesSection extends BaseSection {
    private BuddyListSection teachers;
    private BuddyListSection learners;

    public FollowBuddiesSection(UserRole role, View itemView, BuddyListSection.BuddyListListener listener){
        super(itemView);

        teachers = new BuddyListSection(itemView.findViewById(R.id.pnlFeedTeachers), role, 1, listener);
        teachers.setTitleResource(role == UserRole.STUDENT ? R.string.teachers_i_follow : R.string.students_i_follow);
        ImageLoaderHelper.setTintedResourceImage(teachers.getIcon(), R.drawable.ic_dashboard_header_follow, accentColorFor(role));
        styleHeader(teachers.getHeader(), role);

        learners = new BuddyListSection(itemView.findViewById(R.id.pnlFeedLearners), role, 2, listener);
        learners.setTitleResource(role == UserRole.STUDENT ? R.string.my_learning_buddies : R.string.my_language_buddies);
        ImageLoaderHelper.setTintedResourceImage(learners.getIcon(), R.drawable.ic_dashboard_header_pal, accentColorFor(role));
        styleHeader(learners.getHeader(), role);
    }

    /**
     * Any role other than TEACHER, including null, gets purple. styleHeader, by contrast, leaves
     * headers uncolored for roles that are neither student nor teacher.
     */
    private static int accentColorFor(UserRole role){
        return role == UserRole.TEACHER ? R.color.lrp_green11 : R.color.lrp_purple8;
    }

    /**
     * Both lists gain a GUEST entry inside BuddyListSection.setItems, so they must be mutable and
     * are changed in place.
     */
    public void bindMoments(MomentSections moments) {
        teachers.setItems(moments.wordItems);
        learners.setItems(moments.phraseItems);
    }

    public void setProgressVisible(boolean progressVisible){
        teachers.setHeaderProgress(progressVisible);
        learners.setHeaderProgress(progressVisible);
    }

    public void forwardActivityResult(int requestCode, Bundle extras) {
        teachers.onActivityResult(requestCode, extras);
        learners.onActivityResult(requestCode, extras);
    }
}
