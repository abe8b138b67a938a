/*
 * Variant of the license screen, marked @Deprecated, built on the support Fragment instead of
 * HPFragment. It fills the same layout's header and HTML body text and logs an analytics event on
 * every resume. A back press is reported as event id 0 to whichever EventListener was last handed
 * in through onItemSelected.
 */
package com.zenvitor.language.android.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.EventListener;
import com.zenvitor.android.common.ui.events.ItemListener;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.ui.activities.ActivityNavigationSettings;

@Deprecated
public class FragmentLicenseAgreement extends Fragment implements View.OnClickListener, EventListener, ItemListener {
	private LayoutInflater inflater;
	private Context context;
	private EventListener listener;
	private View backButton;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		this.context = inflater.getContext();
		return this.inflater.inflate(R.layout.fragment_licenseagreement, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Order matters here as well: initContent attaches the click listener to the backButton
		// that initBackButton looks up.
		initBackButton();
		initContent();
	}
	
	@Override
	public void onResume() {
		super.onResume();
        // Logging from onResume rather than onViewCreated means that every return to the
        // foreground logs the event again.
        Analytics.logEvent("Show License Agreement");
	}
	
	@Override
	public void onItemSelected(EventListener listener) {
		// This callback doubles as the listener setter: the passed EventListener becomes the only
		// receiver of back presses, and until it is called, clicks do nothing.
		this.listener = listener;
	}
	
	private void initBackButton() {
		backButton = getView().findViewById(R.id.btnBack);
	}
	
	private void initContent() {
		((TextView)getView().findViewById(R.id.txtHeader)).setText(ProgramAccess.getString(R.string.license_agreement));
		((TextView)getView().findViewById(R.id.txtLicenseAgreement)).setText(Html.fromHtml(ProgramAccess.getString(R.string.license_agreement_text)));
		backButton.setOnClickListener(this);
	}

	@Override
	public void onItemChanged(Object item) {
		
	}
	
	@Override
	public int getListSize() {
		// Returns the license-agreement settings tab id, not a count of items.
		return ActivityNavigationSettings.SettingsTab.LICENSE_AGREEMENT.getTabId();
	}
	
	@Override
	public void onEvent(Object sender, int eventId, Object data) {
		
	}
	
	@Override
	public void onClick(View view) {
		// The back press is forwarded with event id 0 and no data. Without a stored listener it is
		// dropped.
		if (view.getId() == backButton.getId() && listener != null)
			listener.onEvent(this, 0, null);
	}
	
	@Override
	public boolean onKey(int keyCode, KeyEvent event) {
		// Every key event is reported as not handled.
		return false;
	}
}
