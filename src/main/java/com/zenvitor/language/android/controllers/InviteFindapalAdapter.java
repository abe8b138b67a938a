/*
 * Builds the rows for the invite list on top of ProfileItemFactory. View type 100 gets an
 * InviteUserHolder using the invite layout, and type 1 gets a progress row. Every other type
 * yields null. Each row that is created gets the factory's controller through bindExtra and a
 * reference back to this factory.
 */
package com.zenvitor.language.android.controllers;

import android.view.ViewGroup;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.profile.ProfileSession;

public class InviteFindapalAdapter extends ProfileItemFactory {

    public InviteFindapalAdapter(ProfileSession movement, ChatMenuListener callback, ChatEnums.HomeTab chatTab) {
        super(movement, callback, chatTab);
    }

    @Override
    public MomentsItemView createDetail(ViewGroup parent, int viewType) {
        MomentsItemView controller = null;
        switch (viewType) {
            case 100:
                controller = new InviteUserHolder(parent, getLayoutId());
                break;
            case 1:
                controller = new BaseLoadingController.MomentListProgressController(parent, R.layout.layout_li_progress);
                break;
        }

        if (controller != null) {
            controller.bindExtra(getController());
            controller.setFactory(this);
        }

        return controller;
    }

    @Override
    public int getLayoutId() {
        return R.layout.control_invite_findapal;
    }

    /**
     * Creating a view and creating a detail row are the same here, so both entry points yield the
     * same rows for the same view type.
     */
    @Override
    public ItemView createView(ViewGroup parent, int viewType) {
        return createDetail(parent, viewType);
    }
}
