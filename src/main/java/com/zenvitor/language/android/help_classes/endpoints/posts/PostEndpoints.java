/*
 * Holds one group of moment-post endpoints as public @UrlPart fields, whose suffixes are method
 * names. It serves them through the PostUrlSource lookups. ServerEndpoints keeps two instances,
 * one prepared for moments and one for lp.
 */
package com.zenvitor.language.android.help_classes.endpoints.posts;

import com.zenvitor.android.common.help_classes.config.UrlBuilder;
import com.zenvitor.android.common.help_classes.config.UrlPart;
import com.zenvitor.moment.helpers.MomentTarget;

public class PostEndpoints extends UrlBuilder implements PostUrlSource {
	/**
	 * Each getter below returns its field exactly as UrlBuilder left it, with no further building.
	 */
	@UrlPart(suffix = "getpost")
	public String getPostPath;
	@UrlPart(suffix = "putpost")
	public String putPostPath;
	@UrlPart(suffix = "getfollows")
	public String getFollowsPath;
	@UrlPart(suffix = "putfollow")
	public String putFollowPath;
	@UrlPart(suffix = "unfollow")
	public String unfollowPath;
	@UrlPart(suffix = "getpostbyid")
	public String getPostByIdPath;
	@UrlPart(suffix = "getcomment")
	public String getCommentPath;
	@UrlPart(suffix = "putcomment")
	public String putCommentPath;
	@UrlPart(suffix = "putlike")
	public String putLikePath;
	@UrlPart(suffix = "getprofile")
	public String getProfilePath;
	@UrlPart(suffix = "gethistoryforme")
	public String getHistoryPath;
	@UrlPart(suffix = "getcounthistoryforme")
	public String getHistoryCountPath;
	@UrlPart(suffix = "report")
	public String reportPath;
	@UrlPart(suffix = "getdashboard")
	public String getDashboardPath;

	@Override
	public String getPostUrl() {
		return getPostPath;
	}

	@Override
	public String putPostUrl() {
		return putPostPath;
	}

	@Override
	public String getFollowsUrl() {
		return getFollowsPath;
	}

	@Override
	public String putFollowUrl() {
		return putFollowPath;
	}

	@Override
	public String unfollowUrl() {
		return unfollowPath;
	}

	@Override
	public String getCommentUrl() {
		return getCommentPath;
	}

	@Override
	public String putCommentUrl() {
		return putCommentPath;
	}

	@Override
	public String getPostByIdUrl() {
		return getPostByIdPath;
	}

	@Override
	public String putLikeUrl() {
		return putLikePath;
	}

	@Override
	public String getProfileUrl() {
		return getProfilePath;
	}

	@Override
	public String getHistoryUrl() {
		return getHistoryPath;
	}

	@Override
	public String getHistoryCountUrl() {
		return getHistoryCountPath;
	}

	/**
	 * This is not a PostUrlSource lookup, so callers must hold a PostEndpoints; ServerEndpoints
	 * calls it on its lp set directly.
	 */
	public String getDashboardUrl(){
		return getDashboardPath;
	}

	@Override
	public String getReportUrl(MomentTarget source) {
		// The source argument is not used, so every target gets the same report path.
		return reportPath;
	}
}
