/*
 * Extends the user row with an invite button whose look and click depend on a selection list
 * stored as the holder's tag. Binding registers the holder as the item's marker, then restyles the
 * button from whether the list validates the user's id. A click on the button toggles the user in
 * that list, and other clicks fall through to UserViewHolder. Both paths stop quietly when no list
 * is tagged.
 */
package com.zenvitor.language.android.controllers;

import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.android.common.help_classes.AppUtils;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.StableItem;
import com.zenvitor.language.android.chatitem.MomentListener;
import com.zenvitor.language.android.chatitem.ProfileItem2;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileHelper;
import com.zenvitor.language.android.moments.items.ComparableItem;
import com.zenvitor.language.android.servers.chat.conversations.ChatMarker;
import com.zenvitor.language.android.ui.custom.ButtonInvite;

public class InviteUserHolder extends UserViewHolder implements ChatMarker {
	private ButtonInvite inviteButton;
	private boolean invitePending;

	InviteUserHolder(ViewGroup container, int layoutId) {
		super(container, layoutId);
	}

	@Override
	protected void initViews(View v) {
		super.initViews(v);
		// inviteButton is null when the layout has no btnInviteUser view, which is why every later
		// use checks it first.
		inviteButton = (ButtonInvite) v.findViewById(R.id.btnInviteUser);
	}

	@Override protected void bindViews(View v) {
		super.bindViews(v);
		if (inviteButton != null)
			inviteButton.setOnClickListener(this);
	}

	@Override
	protected void bindUserData(ComparableItem item) {
		super.bindUserData(item);

		MomentListener mi = (MomentListener)item;
		// Every bound item is cast to MomentListener, so models bound here must implement it or
		// binding throws ClassCastException.
		mi.onMarker(this);

		if (inviteButton != null)
			updateInviteButton();
	}

	public ItemSelectionListener getInviteList() {
		return (ItemSelectionListener)super.getTag();
	}

	@Override public ProfileItem2 getUserItem() {
		return super.getUserItem();
	}

	private void updateInviteButton() {
		ProfileDetails profile = getUserItem().getDetails();
		ItemSelectionListener selList = getInviteList();
		if (selList == null)
			return;

		// A validated user gets the open state and label; otherwise the profile flag test with
		// mask 1024 chooses between the two other states.
		boolean selected = selList.validate(profile.getUserId());
		if (selected) {
			inviteButton.setOpenState();
			inviteButton.setText(AppUtils.getStringById(R.string.open));
		} else {
			boolean hasLP = ProfileHelper.hasFlagsBa(profile, 1024);
			if (hasLP)
				inviteButton.setWasInLPState();
			else
				inviteButton.setNoneState();
		}
	}

	@Override public void onClick(View v) {
		ProfileItem2 profile = getUserItem();
		if (profile == null)
			return;

		ItemSelectionListener selList = getInviteList();
		if (selList == null)
			return;

		if (v.getId() == R.id.btnInviteUser) {
			if (!handleDeletedUser(profile)) {
				// The pending flag becomes the list's validate result for this id and is passed to
				// onItemToggled with the profile; handleDeletedUser returning true skips the
				// toggle entirely.
				invitePending = selList.validate(profile.getDetails().getUserId());
				selList.onItemToggled(profile, invitePending);
			}
		} else
			super.onClick(v);
	}

	/**
	 * The tag is redirected to the invite list, so UserViewHolder's click handlers, which cast the
	 * tag to ChatMenuListener, receive this same object.
	 */
	@Override public Object getTag() {
		return getInviteList();
	}

	@Override
	protected void onModelBound(ComparableItem item) {
		// Routes binding through this class's bindUserData, so every bind also restyles the invite
		// button.
		bindUserData(item);
	}

	@Override
	public ComparableItem getModel() {
		return getUserItem();
	}
}
