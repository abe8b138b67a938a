/*
 * Hosts the About section as a tab container. It inflates a content frame, switches child
 * fragments through a SettingsFragmentSwitcher, and opens the "about" tab unless the arguments
 * select another tab on first creation. As the AboutAppNavigator it turns row taps into actions:
 * the license opens another tab, help opens a tutorial browser, and terms, privacy and community
 * open web pages whose URLs come from the server's backend settings. Back presses and
 * unsaved-change checks first return to the "about" tab before passing control up to this
 * fragment's own callback target.
 */
package com.zenvitor.language.android.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.help_classes.LinkVariablesManager;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.intents.BrowserIntent;

public class FragmentSettingsAboutMain extends HPFragment
		implements FragmentSettingsAboutApp.AboutAppNavigator, FragmentCallbacksTab {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_content, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// On restore the arguments are never consulted, because of the short-circuit; on first
		// creation "about" is opened only if openTabFromArgs reports it opened nothing.
		if (savedInstanceState != null || !openTabFromArgs(getArguments())) {
			openTab("about");
		}
		Analytics.logEvent("Show About");
	}

	@Override
	protected FragmentSwitcher createTabManager() {
		return new SettingsFragmentSwitcher(getChildFragmentManager());
	}
	@Override
	public void onLicenseAgreement() {
		openTab("license_agreement");
	}

	@Override
	public void onNeedHelp() {
		openTutorial("Getting_help");
	}

	@Override
	public void onTermsOfUse() {
		LinkVariablesManager.LinkVariables.LinkUrls linkUrls = getLinkInfo();
		openWebPage(linkUrls.getTermOfUse(), "Terms Of Use Opened", ProgramAccess.getString(R.string.terms_of_service));
	}

	@Override
	public void onPrivacyPolicy() {
		LinkVariablesManager.LinkVariables.LinkUrls linkUrls = getLinkInfo();
		openWebPage(linkUrls.getPrivacyPolicy(), "Privacy Policy Opened", ProgramAccess.getString(R.string.privacy_policy));
	}

	@Override
	public void onCommunity() {
		LinkVariablesManager.LinkVariables.LinkUrls linkUrls = getLinkInfo();
		openWebPage(linkUrls.getCommunityGuidelinesUrl(), null, ProgramAccess.getString(R.string.community_guidelines));
	}

	/**
	 * Links are fetched fresh on each tap from the server's backend settings, so they follow any
	 * change in those settings.
	 */
	private LinkVariablesManager.LinkVariables.LinkUrls getLinkInfo() {
		return getServerApi().getBeSettings().getLinks();
	}

	/**
	 * Returns silently when the activity manager reports unavailable or there is no current
	 * activity; the id selects which tutorial page the browser shows.
	 */
	private void openTutorial(String id) {
		if (ProgramAccess.getActivityManager().isUnavailable(true))
			return;

		Activity activity = ProgramAccess.getActivityManager().getCurrentActivity();
		if (activity != null) {
			BrowserIntent intent = new BrowserIntent(activity);
			intent.setOpenExternal(false);
			intent.setShowType(BrowserIntent.ShowType.TUTORIAL);
			intent.setHeaderText(ProgramAccess.getString(R.string.tutorials));
			intent.setShowBackButton(true);
			intent.setReferenceName(id);
			activity.startActivity(intent.getIntent());
		}
	}

	private void openWebPage(String url, String event, String title) {
		BrowserIntent.openLoginBrowser(url, event, title,
				getActivity(), LanguageHelper.resolveLanguage((ProfileContext) getProfileSession()));
	}

	/**
	 * Example: on the license tab with no unsaved changes it switches to "about" and returns true;
	 * on "about" it returns false; any tab with unsaved changes returns true without switching;
	 * with no current tab it returns false.
	 */
	@Override
	public boolean hasUnsavedChanges() {
		FragmentTabsBase tab = getCurrentTab();
		if (tab != null) {
			if (!tab.hasUnsavedChanges()) {
				if (!"about".equals(tab.getTag())) {
					openTab("about");
					return true;
				}
			} else
				return true;
		}
		return false;
	}

	@Override
	public void goBack(FragmentTabsBase navigator) {
		// The navigator argument is ignored; only the current tab decides whether to step back to
		// "about" or to hand the back press up to the callback target.
		FragmentTabsBase tab = getCurrentTab();
		if (tab != null && !"about".equals(tab.getTag())) {
			openTab("about");
			return;
		}

		FragmentCallbacksTab clb = (FragmentCallbacksTab) getCallbackTarget();
		if (clb != null) {
			clb.goBack(this);
		}
	}
}
