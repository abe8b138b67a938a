package com.zenvitor.language.android.chatitem;

import android.text.TextUtils;
import android.widget.Toast;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.feed.ContentType;
import com.zenvitor.language.android.moments.items.MomentItem;
import com.zenvitor.moment.model.Moment;

import java.util.HashSet;
import java.util.Set;

public class MomentSubItem extends MomentItem2 implements MomentItem {

    /**
     * Only action types 2 and 6 are applied by performAction; other types are ignored.
     */
    private static Set<Integer> typesWithAction = new HashSet<>();
	static {
        typesWithAction.add(2);
        typesWithAction.add(6);
	}


	private MomentSubItem(ProfileSession a_profile, int a_type) {
		super(a_profile, a_type);
	}

	/**
	 * Uses base type 2. The parent must be set, because text kind, author checks, self checks and
	 * expiry all delegate to it.
	 */
	public static MomentSubItem create(ProfileSession a_profile, Moment a_moment, MomentItem2 a_parent) {
		MomentSubItem moment = new MomentSubItem(a_profile, 2);
		moment.setMomentData(a_moment);
		moment.parent = a_parent;
		return moment;
	}

	private MomentItem2 parent;
	public MomentItem2 getParent(){
		return parent;
	}

	@Override
	public ContentType getTextKind(){
		return getParent().getTextKind();
	}

	/**
	 * Only Exercise posts are restricted. A non-author of the parent gets a long toast and false.
	 * Every other kind returns true.
	 */
	public boolean checkAuthorAccess(){
		boolean selfAuthor = getParent().isMine();

		if (getTextKind() == ContentType.Exercise && !selfAuthor) {
			Toast.makeText(ProgramAccess.getContext(), R.string.only_the_post_author, Toast.LENGTH_LONG).show();
			return false;
		}

		return true;
	}

	public boolean isOwnMoment(){
		final ExpiryChecker expiry = getMomentInfo();
		// True only when the parent's checker has an expiry whose millis equal this item's moment
		// id.
		if (expiry.hasExpiry() && expiry.getExpiryMillis()==getMomentIdLong())
			return true;

		return false;
	}

	/**
	 * Like MomentCommentItem.canEdit: the parent's author may pick this answer while no winner is
	 * set or another answer is the winner.
	 */
	public boolean canBeSelectedWinner(){
		return getParent().isMine() && (!getMomentInfo().hasExpiry() || !isOwnMoment());
	}

    public boolean hasReplyType(){
        // The like counts are keyed by strings, so reply type 2 is looked up as "2".
        return getLikeCounts().containsKey(String.valueOf(2));
    }


	public void performAction(int a_nType){
        if (typesWithAction.contains(a_nType)){
			getProfileSource().getMomentChatConnection().getSchedule().loadEntryAlt(a_nType, getMomentState(), keyCallback);

			getAvatarUrl();
		}
	}

	@Override
	public boolean isSelf(){
		// The item also counts as self when the parent's author id equals the current user id.
		return super.isSelf() || getParent().getMomentText().equals(getProfileSource().getUserId());
	}

	/**
	 * A comment not yet given its id by the server.
	 */
	public boolean isPending() {
		return TextUtils.isEmpty(getMomentId());
	}

	/**
	 * A comment the server has, not deleted (state bit 2, as Moment.isRemoved).
	 */
	public boolean isPublished() {
		return !isPending() && (getMomentState().getCount() & 2) == 0;
	}

	/**
	 * Builds the checker from the parent's record. The base caches the first result.
	 */
	@Override
	public ExpiryChecker getMomentInfo() {
		return super.getMomentInfo(getParent().getMomentState());
	}

	@Override
	public int getKind() {
		return 1;
	}

	@Override
	public int getSortOrder() {
		return 11;
	}
}
