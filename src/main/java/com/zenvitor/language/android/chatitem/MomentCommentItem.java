/*
 * A comment moment attached to a parent ChatMessageItem. Whether it can be edited or win depends
 * on the parent's content type, ownership and expiry state. The parent's expiry millis hold the
 * winning comment's id, so isExpired is true only for the comment whose id matches.
 */
package com.zenvitor.language.android.chatitem;

import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.feed.ContentType;
import com.zenvitor.moment.model.Moment;

import java.util.HashSet;
import java.util.Set;

public class MomentCommentItem extends MomentItem {

	private ChatMessageItem chatItem;
	// action codes accepted by sendAction
	private static Set<Integer> validActions = new HashSet<>();
	
	public MomentCommentItem(ProfileSession source, int position) {
		super(source, position);
	}
	
	public MomentCommentItem withMessage(Moment comment, ChatMessageItem answer) {
		MomentCommentItem item = new MomentCommentItem(getProfileSource(), getCode());
		item.setMomentData(comment);
		item.chatItem = answer;
		return item;
	}
	
	public MomentCommentItem create(Moment comment, ChatMessageItem answer) {
		return withMessage(comment, answer);
	}

	public ChatMessageItem getTextKind() {
		return chatItem;
	}
	
	public ContentType hasOnlyEmoji() {
		return chatItem.getTextKind();
	}

	@Override
    public int getKind() {
		return 1;
	}

	public boolean canEdit() {
		// A non-exercise parent always allows it. For an Exercise parent, only the parent's owner
		// may, and only while no winner is set or this comment is not the winner. Example: with
		// winner id 42, comment 42 gives false even for the owner.
		return hasOnlyEmoji() != ContentType.Exercise || (chatItem.isMine() && (!chatItem.getExpiryChecker().hasExpiry()
				|| !isExpired()));
	}
	
	public boolean canWin() {
		return canEdit();
	}

	public boolean isExpired() {
		return chatItem.getExpiryChecker().hasExpiry()
				&& chatItem.getExpiryChecker().getExpiryMillis() == this.getMomentIdLong();
	}
	
	public boolean hasReplyKey() {
		return getLikeCounts().containsKey( String.valueOf(Integer.valueOf(2)));
	}

	public void sendAction(int actionKey) {
		// Only action keys 2 and 6, added in the static block, are sent; any other key does
		// nothing.
		if (validActions.contains(Integer.valueOf(actionKey))) {
			getProfileSource().getMomentChatConnection().getSchedule().loadEntryAlt(actionKey, getMomentState(), keyCallback);
    		getAvatarUrl();
		}
	}
	
	static {
		validActions.add(Integer.valueOf(2));
		validActions.add(Integer.valueOf(6));
	}
}
