package com.zenvitor.language.android.help_classes.endpoints.posts;

import com.zenvitor.moment.helpers.MomentTarget;

/**
 * The post, follow, comment, like, profile, history and report URLs of one moments API.
 */
public interface PostUrlSource {
	String getPostUrl();

	String putPostUrl();

	String getFollowsUrl();

	String putFollowUrl();

	String unfollowUrl();

	String getCommentUrl();

	String putCommentUrl();

	String getPostByIdUrl();

	String putLikeUrl();

	String getProfileUrl();

	String getHistoryUrl();

	String getHistoryCountUrl();

	String getReportUrl(MomentTarget source);
}
