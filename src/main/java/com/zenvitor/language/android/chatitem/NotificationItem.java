/*
 * Notification list entry for a MomentData activity. It formats the message with smile spans and
 * user-link spans, maps the activity type to an action string, and fetches the profile using the
 * moment's display name as the key. It serves as the LinkListener for the user-link spans it
 * creates. The formatted body and the action text are each computed once and cached. setMoment
 * returns a new item with the same session and code instead of changing this one.
 */
package com.zenvitor.language.android.chatitem;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.zenvitor.android.common.help_classes.spans.LinkListener;
import com.zenvitor.android.common.help_classes.spans.SpanFormatter;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.controllers.moments.MomentPausable;
import com.zenvitor.language.android.entities.profile.ProfileBasics;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.expiry.CacheEntry;
import com.zenvitor.language.android.entities.profile.ProfileBatchLoader.OnProfileChangedListener;
import com.zenvitor.language.android.help_classes.DateUtils2;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.smiles.SmileSpanFactory;
import com.zenvitor.language.android.help_classes.smiles.UserLinkSpanFactory;
import com.zenvitor.moment.contract.MomentData;
import com.zenvitor.moment.model.MomentEntry;

public class NotificationItem extends ProfileItem implements LinkListener {

	private CharSequence spannable;
	private MomentData moment;
	private CharSequence text;

	public NotificationItem(ProfileSession profile, int code) {
		super(profile, code);
	}
	
	public NotificationItem withMomentData(MomentData data) {
		moment = data;
		return this;
	}

	public String getLastDateText() {
		return moment.getLastDateText();
	}

	@Override
	protected String getUserKey() {
		return moment.getUid();
	}

	@Override
	protected CacheEntry createEntry(OnProfileChangedListener listener,
	        ProfileBasics profile) {
		return getProfileBinder().fetchLevel2(getBody(), listener, profile);
	}

	public MomentData getMoment() {
		return moment;
	}

	public NotificationItem setMoment(MomentEntry entry) {
		return new NotificationItem(getProfileSource(), getCode()).withMomentData((MomentData)entry);
	}

	public String getTimeAgo() {
		return DateUtils2.getTimeAgoShort(moment.getLastDate());
	}

	public String getBody() {
		return moment.getDisplayName();
	}

	public CharSequence getFormattedBody() {
		// Smile tags are replaced first and user tags second, on the same builder. A null or empty
		// message caches an empty string.
		if (spannable == null) {
			String src = getMoment().getMessage();
			if (TextUtils.isEmpty(src))
				spannable = "";
			else {
				SpannableStringBuilder builder = new SpannableStringBuilder(src);
				SpanFormatter.format(builder, SmileSpanFactory.SMILE_TAG_PATTERN, new SmileSpanFactory());
				spannable = SpanFormatter.format(builder, UserLinkSpanFactory.USER_TAG_PATTERN, new UserLinkSpanFactory(this));
			}
		}
		return spannable;
	}
	
	public boolean isActionable() {
		// Types 4, 5 and 6, the mention and reply activities, are actionable; types 1, 2, 3 and
		// any other value are not.
		switch (this.getMoment().getActivityType()) {
		case 	4 :
		case 	5 :
		case 	6 : return true;
		default : return false;
		}
	}
	
	public CharSequence getActionText() {
		if (text == null) {
			// Types 1 to 6 each map to a string resource, and any other type caches an empty
			// string. Example: type 2 gives likes_your_post.
			switch (this.getMoment().getActivityType()) { 
			case 	1:
					text = ProgramAccess.getString(R.string.started_following_you);
					break;
			case 	2: 
				text = ProgramAccess.getString(R.string.likes_your_post);
					break;
			case 	3: 
				text = ProgramAccess.getString(R.string.commented_on_your_post);
					break;
			case 	4: 
				text = ProgramAccess.getString(R.string.mention_in_comment);
					break;	
			case 	5: 
				text = ProgramAccess.getString(R.string.mention_in_moment);
					break;	
			case 	6: 
				text = ProgramAccess.getString(R.string.reply_in_comment);
					break;
			default : text = "";
			}
		}
		return text;
	}

	public void refreshList() {
		// The listener must be a MomentPausable or this cast throws; a null listener is skipped.
		MomentPausable delegate = (MomentPausable)getListener();
		if (delegate != null) delegate.pausePlayback();
	}

	@Override
	public void onLinkClicked(String url) {
		MomentPausable m = (MomentPausable)getListener();
	}
}
