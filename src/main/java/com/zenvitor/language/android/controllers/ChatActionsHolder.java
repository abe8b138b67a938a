/*
 * Binds a row of chat action controls: three plain buttons that send fixed action codes, and two
 * relation toggles (favorite and follow). Each toggle pairs an icon with a progress spinner. All
 * five views send their clicks to this holder's single onClick, which tells them apart by view id
 * and calls the ChatActionListener. A toggle passes the listener the ChatRecord last set by
 * bindFavorite or bindFollow, which is null until one of those runs. It shows its spinner only
 * when the listener returns true, and rebinding or setFavoriteLoading/setFollowLoading clears it.
 */
package com.zenvitor.language.android.controllers;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.relations.ChatRecord;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;

public class ChatActionsHolder extends ItemViewHolder implements View.OnClickListener {
	private ChatActionListener listener;
	private View chatButton;
	private View lessonButton;
	private View playButton;
	private RelationButton followAction;
	private RelationButton favoriteAction;
	
	public ChatActionsHolder(View view, ChatActionListener onClickListener) {
		super(view);
		listener = onClickListener;
		
		chatButton = itemView.findViewById(R.id.btnChat);
		playButton = itemView.findViewById(R.id.btnPlay);
		lessonButton = itemView.findViewById(R.id.btnLesson);
		chatButton.setOnClickListener(this);
		lessonButton.setOnClickListener(this);
		playButton.setOnClickListener(this);

		// RelationButton registers this holder as its root's click listener, so toggle clicks
		// arrive in onClick together with the plain buttons.
		favoriteAction = new RelationButton(itemView.findViewById(R.id.layoutActionFavorite), this);
		followAction = new RelationButton(itemView.findViewById(R.id.layoutActionFollow), this);
	}

	public interface ChatActionListener {
		void onActionClicked(int actionType);
		boolean onFavoriteToggle(ChatRecord chatRecord);
		boolean onFollowToggle(ChatRecord chatRecord);
	}
	
	@Override
	public void onClick(View view) {
		// With no listener every click is dropped, toggles included, so no spinner ever appears.
		if (listener == null)
			return;
		
		if (view.getId() == chatButton.getId()) {
			listener.onActionClicked(0);
		} else if (view.getId() == favoriteAction.root.getId()) {
			// The listener's return value decides the spinner; returning false leaves the icon
			// visible and no loading state to clear later.
			boolean expect = listener.onFavoriteToggle(favoriteAction.relation);
			if (expect)
				favoriteAction.setLoading(true);
		} else if (view.getId() == playButton.getId()) {
			listener.onActionClicked(4);
		} else if (view.getId() == followAction.root.getId()) {
			boolean expect = listener.onFollowToggle(followAction.relation);
			if (expect)
				followAction.setLoading(true);
		} else if (view.getId() == lessonButton.getId()) {
			listener.onActionClicked(7);
		}
	}
	
	public void setPlayHighlighted(boolean highlighted) {
		if (highlighted) {
			playButton.setBackgroundResource(R.drawable.btn_gray_normal);
		} else {
			playButton.setBackgroundResource(R.drawable.skin_btn_blue);
		}
	}
	
	public void bindFavorite(ChatRecord record) {
		// Binding resets the toggle to enabled and not loading, so a spinner left from a pending
		// toggle gives way to the icon for the new record.
		favoriteAction.relation = record;
		favoriteAction.setButtonEnabled(true);
		favoriteAction.setLoading(false);
		ImageLoaderHelper.setResourceImage(favoriteAction.icon, hasRelation(record) ? R.drawable.ic_me_favorited : R.drawable.ic_me_favorite);
	}
	
	public void bindFollow(ChatRecord record) {
		followAction.relation = record;
		followAction.setButtonEnabled(true);
		followAction.setLoading(false);
		ImageLoaderHelper.setResourceImage(followAction.icon, hasRelation(record) ? R.drawable.ic_me_following : R.drawable.ic_me_followed);
	}
	
	public void setFavoriteLoading(boolean loading) {
		favoriteAction.setLoading(loading);
	}
	
	public void setFollowLoading(boolean loading) {
		followAction.setLoading(loading);
	}
	
	private static boolean hasRelation(ChatRecord relation) {
		// A null record and a record whose count is 3 both count as no relation; any other count
		// selects the first drawable of the pair in bindFavorite and bindFollow.
		return relation != null && relation.getCount() != 3;
	}
	
	private static class RelationButton {
		private final View root;
		private final ImageView icon;
		private final ProgressBar progress;
		private ChatRecord relation;
		private RelationButton(View button, View.OnClickListener onClickListener) {
			this.root = button;
			root.setOnClickListener(onClickListener);
			this.icon = (ImageView)root.findViewById(R.id.btnRelation);
			this.progress = (ProgressBar)root.findViewById(R.id.progressRelation); 
		}
		
		/**
		 * Icon and spinner swap between VISIBLE and GONE, so exactly one of them shows and the
		 * spinner takes the icon's place.
		 */
		public void setLoading(boolean isLoading) {
			if (isLoading) {
				icon.setVisibility(View.GONE);
				progress.setVisibility(View.VISIBLE);
			} else {
				icon.setVisibility(View.VISIBLE);
				progress.setVisibility(View.GONE);
			}
		}
		
		public void setButtonEnabled(boolean isEnabled) {
			root.setEnabled(isEnabled);
		}
	}	
}
