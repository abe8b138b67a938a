/*
 * Resolves the main chat server's endpoints. It takes the given base URL or, if that is empty, a
 * built-in server picked by position. It then applies protocol version 4 to its own @UrlPart
 * fields and prepares two PostEndpoints sets, one for moments and one for lp, on that same base.
 * Moment URL lookups are routed to one of the two sets by target.
 */
package com.zenvitor.language.android.help_classes.endpoints;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.help_classes.config.ConfigurableServer;
import com.zenvitor.android.common.help_classes.config.ServerConfig;
import com.zenvitor.android.common.help_classes.config.UrlPart;
import com.zenvitor.language.android.help_classes.endpoints.posts.PostEndpoints;
import com.zenvitor.language.android.help_classes.endpoints.posts.PostUrlSource;
import com.zenvitor.moment.helpers.MomentTarget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServerEndpoints extends ConfigurableServer {

	//region Fields
	private final String baseUrl;
	private final PostEndpoints momentUrls = new PostEndpoints();
	private final PostEndpoints lpUrls = new PostEndpoints();

	@UrlPart(suffix = "/apis/index.php")
	private String apiIndexPath;
	//endregion

	//region Options
	private static final Map<Integer, List<ServerConfig>> serverGroups = new HashMap<Integer, List<ServerConfig>>();
	static {
		// The static block runs once, when the class loads, so later changes to the
		// secure-connection or dev-server settings do not change this list.
		List<ServerConfig> cfgGroupTest = new ArrayList<ServerConfig>();
		if (AppConfig.getInstance().isSecureConnection()) {
			// Secure and plain lists hold the same entries, in the same order, differing only in
			// scheme.
			cfgGroupTest.add(new ServerConfig("Asia", "https://asia.chat.example", 0));
			cfgGroupTest.add(new ServerConfig("China", "https://china.chat.example", 1));
			if (AppConfig.getInstance().getLocalSettings().isDevServersEnabled())
				cfgGroupTest.add(new ServerConfig("Asia Dev", "https://asia-dev.chat.example", 3));
		} else {
			cfgGroupTest.add(new ServerConfig("Asia", "http://asia.chat.example", 0));
			cfgGroupTest.add(new ServerConfig("China", "http://china.chat.example", 1));
			if (AppConfig.getInstance().getLocalSettings().isDevServersEnabled())
				cfgGroupTest.add(new ServerConfig("Asia Dev", "http://asia-dev.chat.example", 3));
		}
		serverGroups.put(1, cfgGroupTest);
	}
	//endregion

	//region Constructor Methods
	ServerEndpoints(String baseUrl, int rawEndpointVersion) {
		if (StringUtils.isEmpty(baseUrl))
			baseUrl = serverGroups.get(1).get(rawEndpointVersion).getAddress();

		this.baseUrl = baseUrl;

		// Always 4, whatever the stored API version setting says.
		int protocolVersion = ApiVersions.getDefaultVersion();
		applyVersion(this, baseUrl, protocolVersion);
		// Both sets get the same base but different scripts, moments.php and lp.php, each ending
		// in a method= query.
		applyUrlPartPath(momentUrls, baseUrl, "/v4/apis/moments.php?method=");
		applyUrlPartPath(lpUrls, baseUrl, "/v4/apis/lp.php?method=");
	}

	@Override
	protected void onConfigChanged() {
		// Without a configured address this does nothing. Otherwise only this object's own fields
		// are re-based; baseUrl and the two PostEndpoints sets keep the constructor's base.
		if (!this.hasConfiguredAddress())
			return;
		applyBase(this, this.getConfig().getAddress());
	}
	//endregion

	//region Properties
	public String getApiIndexPathVariantG() {
		// This and the other lettered variants all delegate to getApiIndexPath and return the same
		// value.
		return getApiIndexPath();
	}

	public String getApiIndexPathVariantH() {
		return getApiIndexPath();
	}

	public String getApiIndexPathVariantI() {
		return getApiIndexPath();
	}

	public String getApiIndexPathVariantJ() {
		return getApiIndexPath();
	}

	public String getApiIndexPathVariantK() {
		return getApiIndexPath();
	}

	public String getApiIndexPathVariantL() {
		return getApiIndexPath();
	}

	public String getApiIndexPathVariantM() {
		return getApiIndexPath();
	}

	public String getApiIndexPath() {
		return apiIndexPath;
	}

	public String getApiIndexPathVariantO() {
		return getApiIndexPath();
	}

	public String getApiIndexPathVariantP() {
		return getApiIndexPath();
	}

	public String getPostUrl(MomentTarget target) {
		return selectSource(target).getPostUrl();
	}

	public String putPostUrl(MomentTarget target) {
		return selectSource(target).putPostUrl();
	}

	public String getFollowsUrl(MomentTarget target) {
		return selectSource(target).getFollowsUrl();
	}

	public String putFollowUrl(MomentTarget target) {
		return selectSource(target).putFollowUrl();
	}

	public String unfollowUrl(MomentTarget target) {
		return selectSource(target).unfollowUrl();
	}

	public String getCommentUrl(MomentTarget target) {
		return selectSource(target).getCommentUrl();
	}

	public String putCommentUrl(MomentTarget target) {
		return selectSource(target).putCommentUrl();
	}

	public String getReportUrl(MomentTarget target) {
		// The target is passed through to the chosen source, unlike the other lookups.
		return selectSource(target).getReportUrl(target);
	}

	public String getPostByIdUrl(MomentTarget target) {
		return selectSource(target).getPostByIdUrl();
	}

	public String putLikeUrl(MomentTarget target) {
		return selectSource(target).putLikeUrl();
	}

	public String getProfileUrl(MomentTarget target) {
		return selectSource(target).getProfileUrl();
	}

	public String getHistoryUrl(MomentTarget target) {
		return selectSource(target).getHistoryUrl();
	}

	public String getHistoryCountUrl(MomentTarget target) {
		return selectSource(target).getHistoryCountUrl();
	}

	public String getDashboardUrl() {
		// Dashboard lookups take no target and always read from the lp set.
		return lpUrls.getDashboardUrl();
	}

	public String getBaseUrl() {
		return baseUrl;
	}
	//endregion

	//region Internal Helpers
	// EQ targets use the lp endpoints, everything else the moments endpoints
	private PostUrlSource selectSource(MomentTarget target) {
		boolean isLpv3 = target == MomentTarget.EQ;
		return isLpv3 ? lpUrls : momentUrls;
	}
	//endregion
}
