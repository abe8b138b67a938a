/*
 * Shows or hides a profile badge icon and explains it with a short toast when tapped. bind reads a
 * ProfileDetails object and records one of three states in the state field: 0 hides the badge, 1
 * shows the trusted icon, 2 shows the review icon; onClick reads that field, so its message always
 * matches the last bind. The constructor registers the object as the image's click listener.
 */
package com.zenvitor.language.android.help_classes;

import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileHelper;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;

public class TrustBadge implements View.OnClickListener {

	private final ImageView badgeView;
	private final int trustedIcon;
	private final int reviewIcon;
	/**
	 * 0 hidden, 1 trusted icon, 2 review icon; set only by bind.
	 */
	private int state = 0;
	
	public TrustBadge(ImageView badgeView, int trustedIcon, int reviewIcon)
	{
		this.trustedIcon = trustedIcon;
		this.reviewIcon = reviewIcon;
		this.badgeView = badgeView;
		this.badgeView.setOnClickListener(this);
	}
	
	public void bind(ProfileDetails details) {
		// A null profile, or one with flag 128 while the local getStLong setting is false, hides
		// the badge and returns without touching the tag.
		if (details == null || (ProfileHelper.hasFlagsAs(details, 128) && !AppConfig.getInstance().getLocalSettings().getStLong())) {
			state = 0;
			badgeView.setVisibility(View.GONE);
		} else {
			// A schedule wins over flag 2048, so a profile with both shows the review icon; only
			// this branch sets the tag to true.
			if (ProfileHelper.hasSchedule(details)) {
				state = 2;
				ImageLoaderHelper.setResourceImage(badgeView, reviewIcon);
				badgeView.setVisibility(View.VISIBLE);
				badgeView.setTag(true);
			} else if (ProfileHelper.hasFlagsAs(details, 2048)) {
				state = 1;
				ImageLoaderHelper.setResourceImage(badgeView, trustedIcon);
				badgeView.setVisibility(View.VISIBLE);
				badgeView.setTag(null);
			} else {
				state = 0;
				badgeView.setVisibility(View.GONE);
				badgeView.setTag(null);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Nothing is shown in state 0, and clicks from any view with a different id are ignored.
		if (v.getId() == badgeView.getId()) {
			if (state == 1)
				Toast.makeText(ProgramAccess.getContext(), R.string.this_is_trusted_user, Toast.LENGTH_SHORT).show();
			else if (state == 2)
				Toast.makeText(ProgramAccess.getContext(), R.string.account_currently_under_review, Toast.LENGTH_SHORT).show();
		}
	}

	public void setProfile(ProfileDetails details) {
		bind(details);
	}
}
