/*
 * Extends the generic settings row into a profile header with a rounded avatar, a user name, an id
 * shown after a fixed label, and an optional privilege badge. The plain profile image is hidden at
 * construction and the rounded one receives avatars.
 */
package com.zenvitor.language.android.controllers;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.AvatarImageLoader;
import com.zenvitor.language.android.help_classes.ProgramAccess;

public class UserProfileHolder extends SettingsImageHolder {
	private ImageView profileImage;
	private ImageView roundedProfileImage;
	private TextView userNameText;
	private TextView userIdLabel;
	private TextView userIdValue;
	private ImageView privilegeImage;

	public UserProfileHolder(View root) {
		super(root);
		// Runs after the parent constructor has found its panels, so both sets of views are ready
		// before any setter.
		findViews();
	}

	private void findViews() {
		privilegeImage = (ImageView) getItemView().findViewById(R.id.imgPrivilege);
		profileImage = (ImageView) itemView.findViewById(R.id.imgProfile);
		roundedProfileImage = (ImageView) itemView.findViewById(R.id.imgProfileRounded);
		userNameText = (TextView) itemView.findViewById(R.id.txtUserName);
		userIdLabel = (TextView) itemView.findViewById(R.id.txtUserId);
		userIdValue = (TextView) itemView.findViewById(R.id.txtUserIdValue);

		profileImage.setVisibility(View.GONE);
		roundedProfileImage.setVisibility(View.VISIBLE);
		
		userIdLabel.setText(itemView.getContext().getString(R.string.id_dots));
		// The id label text and the value colour are fixed here; only the id value text changes
		// later.
		userIdValue.setTextColor(ProgramAccess.getColorById(R.color.lrp_purple2));
	}

	public void setUserName(String name) {
		userNameText.setText(name);
	}
	
	public void setUserId(String userid) {
		userIdValue.setText(userid);
	}

	public void openProfileEditor(String filename) {
		// Each call creates a new loader bound to the rounded image and starts loading the given
		// file name into it.
		AvatarImageLoader imgLoader = new AvatarImageLoader();
		imgLoader.setView(roundedProfileImage);
		imgLoader.load(filename);
	}
	
	public void setPrivilege(boolean visible) {
		// The badge drawable is set each time it is shown; hiding it only changes visibility.
		if(visible){
			privilegeImage.setImageResource(R.drawable.ic_staruser_meda);
			privilegeImage.setVisibility(View.VISIBLE);
		}
		else
			privilegeImage.setVisibility(View.GONE);
			
	}
	
}
