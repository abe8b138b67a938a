/*
 * Recyclable list row for a NotificationItem: it shows the name, privilege badge, action text,
 * message body and relative time, and passes row and avatar clicks to a NoticeActionListener.
 * BaseItemView drives the lifecycle: onViewCreated finds the child views, onViewReady wires the
 * clicks, and onBindItem and onUnbindItem attach or detach the item. newInstance passes on the
 * profile and listener, so every row made from this one reports to the same listener.
 * pausePlayback rewrites the time text, and refreshUi rewrites the name and badge of the bound
 * item.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.common.text.Positioned;
import com.zenvitor.android.common.view.BaseItemView;
import com.zenvitor.android.common.view.ItemView;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.NotificationItem;
import com.zenvitor.language.android.chatitem.ProfileItem;
import com.zenvitor.language.android.controllers.moments.MomentPausable;
import com.zenvitor.language.android.entities.profile.ProfileHelper;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.SpanMovementMethod;

public class NoticeView extends BaseItemView implements View.OnClickListener, MomentPausable {

	public interface NoticeActionListener {
		void onNoticeClick(NotificationItem notice);

		void onAvatarClick(NotificationItem notice);
	}

	private TextView nameView;
	private TextView postView;
	private TextView messageView;
	private TextView dateView;
	private ImageView avatarView;
	private ImageView privilegeView;
	private ProfileSession profile;
	private NoticeActionListener actionListener;

	@Override
	protected void onBindItem(Positioned item) {
		bindNotice((NotificationItem) item);
	}

	@Override
	protected void onUnbindItem(Positioned item) {
		// Unbinding runs the base unbind and then sets this row as the item's listener; the cast
		// requires each item passed here to be a ProfileItem.
		bindListener((NotificationItem) item);
	}

	public NoticeView(Context context, ProfileSession profile, NoticeActionListener actionListener) {
		super(context, R.layout.layout_moment_notice);
		this.profile = profile;
		this.actionListener = actionListener;
	}

	@Override
	public ItemView newInstance() {
		return new NoticeView(context, profile, actionListener);
	}

	@Override
	protected void onViewCreated() {
		View view = getView();
		avatarView = (ImageView) view.findViewById(R.id.imgAva);
		nameView = (TextView) view.findViewById(R.id.txtName);
		messageView = (TextView) view.findViewById(R.id.txtMessage);
		postView = (TextView) view.findViewById(R.id.txtPost);
		dateView = (TextView) view.findViewById(R.id.txtDate);
		privilegeView = (ImageView) getView().findViewById(R.id.imgPrivilege);
	}

	@Override
	protected void onViewReady() {
		getView().setOnClickListener(this);
		avatarView.setOnClickListener(this);
		// Focus, click and long-click are turned off on the message view, so it does not act as a
		// click target of its own apart from the row.
		messageView.setMovementMethod(SpanMovementMethod.getInstance());
		messageView.setFocusable(false);
		messageView.setClickable(false);
		messageView.setLongClickable(false);
	}

	protected void bindListener(NotificationItem notice) {
		super.onUnbindItem(notice);
		if (notice != null)
			((ProfileItem) notice).setListener(this);
	}

	protected void bindNotice(NotificationItem notice) {
		super.onBindItem(notice);
		notice.setAvatarListener(this);
		updateName();
		// Here pausePlayback only writes the time-ago text, so binding also fills in the date.
		pausePlayback();
		postView.setText(notice.getActionText(), TextView.BufferType.SPANNABLE);
		// Actionable notices show an empty message; only non-actionable notices show the formatted
		// body.
		messageView.setText(notice.isActionable() ? "" : notice.getFormattedBody(), TextView.BufferType.SPANNABLE);
	}

	private void updateName() {
		// Returns early when no item is bound, since refreshUi can call this at any time.
		if (item == null)
			return;
		nameView.setText(((NotificationItem) item).getDisplayName());
		// The privilege badge is shown when getAge (the privilege flags) has either low bit set, as
		// in MomentCard; otherwise its bitmap is cleared and it takes no space.
		if (ProfileHelper.hasAnyLowBits(((NotificationItem) item).getAge())) {
			ImageLoaderHelper.setResourceImage(privilegeView, R.drawable.ic_staruser_meda);
			privilegeView.setVisibility(View.VISIBLE);
		} else {
			privilegeView.setImageBitmap(null);
			privilegeView.setVisibility(View.GONE);
		}
	}

	@Override
	public ImageView getAvatarView() {
		return avatarView;
	}

	@Override
	public void onClick(View v) {
		// Clicks are told apart by view id, so the root and the avatar need distinct ids; a click
		// from any other view is ignored.
		if (v.getId() == getView().getId()) {
			if (actionListener != null)
				actionListener.onNoticeClick((NotificationItem) item);
		} else if (v.getId() == avatarView.getId()) {
			if (actionListener != null)
				actionListener.onAvatarClick((NotificationItem) item);
		}
	}

	@Override
	public void pausePlayback() {
		// Despite its name, this only refreshes the relative time text of the bound item.
		if (item == null)
			return;
		dateView.setText(((NotificationItem) item).getTimeAgo());
	}

	@Override
	public void refreshUi() {
		updateName();
	}

}
