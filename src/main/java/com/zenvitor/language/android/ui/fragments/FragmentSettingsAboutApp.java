/*
 * Shows the About settings screen and reports row taps to an AboutAppNavigator looked up through
 * getCallbackTarget at click time. onViewCreated binds the header, back button and row holders,
 * setupItems fills their text, values and click handlers, and then a "Show About" event is logged.
 * The version and server rows get a RepeatClickHelper whose listener replaces their values with
 * detailed text. The start-flags row is shown only for a positive flag value, and the visible rate
 * button logs the action and opens the app's store page.
 */
package com.zenvitor.language.android.ui.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.AppInfo;
import com.zenvitor.android.common.help_classes.RepeatClickHelper;
import com.zenvitor.chat.dispatch.OpenChatTask;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.controllers.ButtonViewHolder;
import com.zenvitor.language.android.controllers.SettingsImageHolder;
import com.zenvitor.language.android.controllers.ValueItemHolder;
import com.zenvitor.language.android.help_classes.ActivityVisibilityHelper;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.ServerRegions;

import java.util.HashMap;
import java.util.Map;

public class FragmentSettingsAboutApp extends HPFragment
		implements View.OnClickListener {
	/**
	 * Implemented by the host of this fragment. Besides these row callbacks it inherits goBack
	 * from FragmentCallbacksTab, which the back button uses.
	 */
	public interface AboutAppNavigator extends FragmentCallbacksTab {
		void onLicenseAgreement();

		void onNeedHelp();

		void onTermsOfUse();

		void onPrivacyPolicy();

		void onCommunity();
	}

	private View backButton;
	private TextView headerText;

	private ValueItemHolder versionItem, serverItem, startFlagsItem;
	private SettingsImageHolder needHelpItem;
	private ButtonViewHolder rateItem;
	private SettingsImageHolder licenseItem;
	private SettingsImageHolder communityItem;
	private SettingsImageHolder termsItem;
	private SettingsImageHolder privacyItem;


	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_aboutsettings, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bindViews();
		setupItems();

		// Logged after setup, on every view creation, including recreation of the view.
		Analytics.logEvent("Show About");
	}

	/**
	 * Uses getView(), which is valid only after onCreateView has returned; this is why it is
	 * called from onViewCreated.
	 */
	private void bindViews() {
		headerText = (TextView) getView().findViewById(R.id.txtHeader);
		backButton = getView().findViewById(R.id.btnBack);

		communityItem = new SettingsImageHolder(getView().findViewById(R.id.viewCommunity));
		versionItem = new ValueItemHolder(getView().findViewById(R.id.viewVersion));
		serverItem = new ValueItemHolder(getView().findViewById(R.id.viewConnectServer));
		startFlagsItem = new ValueItemHolder(getView().findViewById(R.id.viewStartFlags));
		needHelpItem = new SettingsImageHolder(getView().findViewById(R.id.viewNeedHelp));
		rateItem = new ButtonViewHolder(getView().findViewById(R.id.viewRateIt));
		licenseItem = new SettingsImageHolder(getView().findViewById(R.id.viewLicenseAgreement));
		termsItem = new SettingsImageHolder(getView().findViewById(R.id.viewTermsOfUse));
		privacyItem = new SettingsImageHolder(getView().findViewById(R.id.viewPrivacyPolicy));
	}

	private void setupItems() {
		headerText.setText(ProgramAccess.getString(R.string.about));

		versionItem.setTitle(ProgramAccess.getString(R.string.version));
		versionItem.setValue(AppInfo.ActivityHelper.getVersionName());
		versionItem.setValueGravity(21);

		serverItem.setTitle(ProgramAccess.getString(R.string.location_server));
		serverItem.setValue(ServerRegions.getServerRegionName(ServerRegions.getServerRegion()));
		serverItem.setValueGravity(21);

		startFlagsItem.setTitle(ProgramAccess.getString(R.string.start_flags));
		startFlagsItem.setValueGravity(21);
		// Example: a flag value of 1 shows the row with "Dev Servers"; 2 shows it with an empty
		// value, since only bit 0x01 adds text; 0 or a negative value hides it.
		int startFlags = OpenChatTask.toPremiumFlag(getProfileSession().getChatBridge());
		if (startFlags > 0) {
			startFlagsItem.setVisible(true);
			StringBuilder startFlagsStr = new StringBuilder();
			if ((startFlags & 0x01) == 0x01)
				startFlagsStr.append("Dev Servers");
			startFlagsItem.setValue(startFlagsStr.toString());
		} else
			startFlagsItem.setVisible(false);

		needHelpItem.setText(ProgramAccess.getString(R.string.need_help));

		rateItem.setDividerVisible(false);
		rateItem.setBackgroundColor(R.color.transparent);
		rateItem.setButtonBackground(R.drawable.skin_btn_violet);
		rateItem.setButtonText(ProgramAccess.getString(R.string.rate_application));
		rateItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Skipped while the activity manager reports unavailable; otherwise logs the
				// action, opens this app's store page and notifies ActivityVisibilityHelper with
				// the current activity.
				if (!(ProgramAccess.getActivityManager().isUnavailable(true))) {
					Map<String, String> hashMap = new HashMap<String, String>();
					hashMap.put("Action", "Rate app");
					Analytics.logEventWithParams("Action About", hashMap);
					AppInfo.ActivityHelper.openStore(ProgramAccess.getActivityManager().getCurrentActivity(), AppInfo.ActivityHelper.getPackageName());
					ActivityVisibilityHelper.onActivityStarted(ProgramAccess.getActivityManager().getCurrentActivity());
				}
			}
		});
		rateItem.setVisible(true);

		communityItem.applyFirstItemStyle();
		communityItem.setText(ProgramAccess.getString(R.string.community_guidelines));
		communityItem.setOnClickListener(this);

		licenseItem.setText(ProgramAccess.getString(R.string.license_agreement));
		
		termsItem.setText(getString(R.string.terms_of_use));
		termsItem.setOnClickListener(this);

		privacyItem.setText(getString(R.string.privacy_policy));
		privacyItem.setOnClickListener(this);

		needHelpItem.setOnClickListener(this);
		licenseItem.setOnClickListener(this);
		backButton.setOnClickListener(this);

		// repeated taps on these rows reveal extra details
		new RepeatClickHelper(serverItem.getView(), clickListener, 1000, 3);
		new RepeatClickHelper(versionItem.getView(), clickListener, 1000, 3);
	}

	/**
	 * Initialized when the fragment is constructed, before setupItems registers it; the holders
	 * are read only when a repeat click fires, after bindViews has assigned them.
	 */
	private RepeatClickHelper.RepeatClickListener clickListener = new RepeatClickHelper.RepeatClickListener() {

		@Override
		public void onRepeatClick(View view) {
			if (view.getId() == serverItem.getId()) {
				String chatName = getProfileSession().getEndpointConfig().getChatUrl();
				// If the chat URL is empty the server row keeps the region name; otherwise it
				// becomes "<region name> (Chat: <chat url>)" and the same text is stored as the
				// row's tag.
				if (!TextUtils.isEmpty(chatName)) {
					String txt = String.format("%s (Chat: %s)",
							ServerRegions.getServerRegionName(ServerRegions.getServerRegion()), chatName);
					serverItem.setValue(txt);
					serverItem.setTag(txt);
				}
			} else if (view.getId() == versionItem.getId()) {
				versionItem.setValue(AppInfo.ActivityHelper.getVersionDetails());
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		// Resolved on every click rather than cached. The cast requires the callback target to
		// implement AboutAppNavigator, and a null target makes the click a no-op.
		AboutAppNavigator navigator = (AboutAppNavigator)getCallbackTarget();
		if (navigator == null)
			return;

		// Switches on layout ids directly, so each row's root view must carry the id it was looked
		// up by; ids not listed here, such as those of the version and server rows, do nothing.
		switch (v.getId()) {
			case R.id.btnBack:
				navigator.goBack(this);
				break;
			case R.id.viewCommunity:
				navigator.onCommunity();
				break;
			case R.id.viewLicenseAgreement:
				navigator.onLicenseAgreement();
				break;
			case R.id.viewNeedHelp:
				navigator.onNeedHelp();
				break;
			case R.id.viewPrivacyPolicy:
				navigator.onPrivacyPolicy();
				break;
			case R.id.viewTermsOfUse:
				navigator.onTermsOfUse();
				break;
		}
	}	
}
