/*
 * Shows the third travel-guide step, with a primary button and a secondary one, and reports clicks
 * to a Listener along with the TravelPreferences last passed to setTravel, or null if setTravel
 * was never called. Once the view exists, bindViews looks up both buttons and setupButtons
 * configures them, so the button state is fixed when the view is created. Whether
 * VersionInfoHandler reports flag 2 decides three things: the primary button's text, a Boolean tag
 * stored on it, and whether the secondary button is visible and clickable. Clicks made while no
 * listener is set are dropped.
 */
package com.zenvitor.language.android.travel.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.android.common.ui.controls.ControlTextView;
import com.zenvitor.android.common.ui.events.KeyEventListener;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.VersionInfoHandler;
import com.zenvitor.language.android.travel.ActivityTravelGuide;
import com.zenvitor.language.android.travel.TravelPreferences;

public class FragmentTPGuide3 extends Fragment implements View.OnClickListener, KeyEventListener {
	/**
	 * Receives the button choices; open is the Boolean tag set on the primary button, which is
	 * true only when flag 2 is supported.
	 */
	public interface Listener {
		void onDownloadSelected(TravelPreferences travelPreferences, boolean open);
		void onLaterSelected(TravelPreferences travelPreferences);
		
	}

	private ControlTextView downloadNowButton;
	private View downloadLaterButton;
	private Listener listener;
	private TravelPreferences travel;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_tpguide3, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bindViews(view);
		setupButtons();
	}

	private void bindViews(View v) {
		downloadNowButton = (ControlTextView) v.findViewById(R.id.btnDownloadNow);
		downloadLaterButton = v.findViewById(R.id.btnDownloadLater);
	}

	private void setupButtons() {
		downloadNowButton.setOnClickListener(this);
		
		// With flag 2 the secondary button is shown and listens for clicks. Without it, the button
		// is made INVISIBLE, so it keeps its space in the layout, and its listener is removed so
		// it cannot fire.
		if (VersionInfoHandler.INSTANCE.hasSupportedFlag(2)) {
			downloadNowButton.setTag(true);
			downloadNowButton.setText(ProgramAccess.getStringById(R.string.download_travel_pal));
			downloadLaterButton.setVisibility(View.VISIBLE);
			downloadLaterButton.setOnClickListener(this);			
		} else {
			downloadNowButton.setTag(false);
			downloadNowButton.setText(ProgramAccess.getStringById(R.string.continue_reading));
			downloadLaterButton.setVisibility(View.INVISIBLE);
			downloadLaterButton.setOnClickListener(null);			
		}
		refreshDownloadState();
	}
	
	@SuppressWarnings("unused")
	private void refreshDownloadState() {
		if (travel != null) {
			View button = downloadLaterButton;
		}
	}
	
	@Override
	public void onClick(View v) {
		// Buttons are told apart by id. The Boolean cast relies on the tag that setupButtons sets
		// in both of its branches before the view can be clicked.
		if (v.getId() == downloadNowButton.getId()) {
			if (listener != null)
				listener.onDownloadSelected(travel, (Boolean)downloadNowButton.getTag());
		} else if (v.getId() == downloadLaterButton.getId()) {
			if (listener != null)
				listener.onLaterSelected(travel);
		}
	}
	
	public void setListener(Listener value) {
		listener = value;
	}
	
	public void setTravel(TravelPreferences travel) {
		this.travel = travel;
		refreshDownloadState();
	}

	/**
	 * Reports the index of guide step 3, not a count of items.
	 */
	@Override
	public int getListSize() {
		return ActivityTravelGuide.GuideStep.STEP3.stepIndex;
	}

	@Override
	public boolean onKey(int keyCode, KeyEvent event) {
		return false;
	}
}
