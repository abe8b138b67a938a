/*
 * Base for the dashboard sections; it keeps the root view and shares styleHeader, which colors a
 * SectionHeader by role.
 */
package com.zenvitor.language.android.controllers.feed;

import android.view.View;

import com.zenvitor.language.android.R;
import com.zenvitor.moment.UserRole;

abstract class BaseSection {
    private View itemView;

    BaseSection(View itemView){
        this.itemView = itemView;
    }

    /**
     * Teachers get green and students purple for content, title and border. Any other role,
     * including null, leaves the header unchanged.
     */
    static void styleHeader(SectionHeader header, UserRole role) {
        if (role == UserRole.TEACHER) {
            header.setContentColor(R.color.lrp_green12);
            header.setTitleColor(R.color.lrp_green11);
            header.setBottomBorderColor(R.color.lrp_green13);
        } else if (role == UserRole.STUDENT) {
            header.setContentColor(R.color.lrp_purple9);
            header.setTitleColor(R.color.lrp_purple8);
            header.setBottomBorderColor(R.color.lrp_purple10);
        }
    }
}
