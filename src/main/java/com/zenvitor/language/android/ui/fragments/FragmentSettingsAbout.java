/*
 * Builds the About settings screen. onViewCreated binds the header, back button and one holder per
 * row from the layout, then setupItems fills their titles and values and wires clicks. Row taps
 * become numbered events sent to the EventListener handed in through onItemSelected. Repeated taps
 * on the version and server rows, detected by RepeatClickHelper, swap in more detailed values. The
 * start-flags row appears only when the chat bridge yields a positive flag value, and a "Show
 * About" event is logged once the profile is ready.
 */
package com.zenvitor.language.android.ui.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.AppInfo;
import com.zenvitor.android.common.help_classes.EventListener;
import com.zenvitor.android.common.help_classes.RepeatClickHelper;
import com.zenvitor.android.common.ui.events.ItemListener;
import com.zenvitor.chat.dispatch.OpenChatTask;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.controllers.ButtonViewHolder;
import com.zenvitor.language.android.controllers.SettingsImageHolder;
import com.zenvitor.language.android.controllers.ValueItemHolder;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.ActivityVisibilityHelper;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.ServerRegions;
import com.zenvitor.language.android.ui.activities.ActivityNavigationSettings;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public class FragmentSettingsAbout extends HPFragment
		implements View.OnClickListener, EventListener, ItemListener {
	private View backButton;
	private TextView headerText;

	private ValueItemHolder versionItem, serverItem, startFlagsItem;
	private SettingsImageHolder needHelpItem;
	private ButtonViewHolder rateItem;
	private SettingsImageHolder licenseItem;
	private SettingsImageHolder communityItem;
	private SettingsImageHolder termsItem;
	private SettingsImageHolder privacyItem;

	/**
	 * Target for row click events; set by onItemSelected and null until then, in which case clicks
	 * are dropped.
	 */
	private EventListener listener;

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
	}

	@Override
	public void onItemSelected(EventListener eventBubble) {
		this.listener = eventBubble;
	}

	/**
	 * Reads through getView(), so it only works once the view exists; this is why onViewCreated
	 * calls it before setupItems.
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
		// Example: a flag value of 1 shows the row with "Dev Servers"; a value of 2 shows it with
		// an empty value, because only bit 0x01 appends text; 0 or a negative value hides the row.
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
				// The "Rate app" action is logged and ActivityVisibilityHelper is notified only
				// when the activity manager does not report itself unavailable.
				if (!(ProgramAccess.getActivityManager().isUnavailable(true))) {
					Map<String, String> hashMap = new HashMap<String, String>();
					hashMap.put("Action", "Rate app");
					Analytics.logEventWithParams("Action About", hashMap);
					ActivityVisibilityHelper.onActivityStarted(ProgramAccess.getActivityManager().getCurrentActivity());
				}
			}
		});
		rateItem.setVisible(false);

		communityItem.applyFirstItemStyle();
		communityItem.setText(ProgramAccess.getString(R.string.community_guidelines));
		communityItem.setOnClickListener(this);

		licenseItem.setText(ProgramAccess.getString(R.string.license_agreement));
		
		termsItem.setText(getString(R.string.terms_of_use));
		termsItem.setOnClickListener(this);

		privacyItem.setText(getString(R.string.privacy_policy));
		privacyItem.setOnClickListener(this);

		// The license and need-help rows get their listeners here, after all the row texts are
		// set, so every tappable row ends up routed to onClick.
		needHelpItem.setOnClickListener(this);
		licenseItem.setOnClickListener(this);
		backButton.setOnClickListener(this);

		// repeated taps on these rows reveal extra details
		new RepeatClickHelper(serverItem.getView(), clickListener, 1000, 3);
		new RepeatClickHelper(versionItem.getView(), clickListener, 1000, 3);
	}

	/**
	 * A field initializer, so it is assigned when the fragment is constructed, before setupItems
	 * hands it to RepeatClickHelper; serverItem and versionItem are read only when a repeat click
	 * fires, by which time bindViews has set them.
	 */
	private RepeatClickHelper.RepeatClickListener clickListener = new RepeatClickHelper.RepeatClickListener() {

		@Override
		public void onRepeatClick(View view) {
			// Compares the tapped view's id with the holder's id, so each holder's getId must
			// return the id of the view it wraps.
			if (view.getId() == serverItem.getId()) {
				String chatName = getProfileSession().getEndpointConfig().getChatUrl();
				// With no chat URL configured, the server row keeps the plain region name;
				// otherwise it shows "<region name> (Chat: <chat url>)".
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
	
	/**
	 * Apart from onItemSelected, the ItemListener and EventListener callbacks are empty, so this
	 * fragment only emits events and ignores incoming ones.
	 */
	@Override
	public void onItemChanged(Object item) {
	}

	@Override
	public int getListSize() {
		// Returns the About settings tab id rather than a count of items.
		return ActivityNavigationSettings.SettingsTab.ABOUT.getTabId();
	}

	@Override
	public boolean onKey(int keyCode, KeyEvent event) {
		return false;
	}
	
	@Override
	protected void onProfileReady(ProfileSession profileSession) {
		super.onProfileReady(profileSession);
		Analytics.logEvent("Show About");
	}

	@Override
	public void onClick(View v) {
		// Each row maps to a fixed event code: back 0, license 1, need help 3, terms 4, privacy 5,
		// community 6. Every event passes this fragment as sender and null data.
		if (v.getId() == needHelpItem.getId()) {
			if (listener != null)
				listener.onEvent(this, 3, null);
		} else if (v.getId() == licenseItem.getId()) {
			if (listener != null)
				listener.onEvent(this, 1, null);
		} else if (v.getId() == termsItem.getId()) {
			if (listener != null)
				listener.onEvent(this, 4, null);
		} else if (v.getId() == privacyItem.getId()) {
			if (listener != null)
				listener.onEvent(this, 5, null);
		} else if (v.getId() == communityItem.getId()) {
			if (listener != null)
				listener.onEvent(this, 6, null);
		} else if (v.getId() == backButton.getId()) {
			if (listener != null)
				listener.onEvent(this, 0, null);
		}
	}

	@Override
	public void onEvent(Object sender, int event, Object data) {
	}
}
