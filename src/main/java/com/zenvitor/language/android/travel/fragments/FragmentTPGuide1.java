package com.zenvitor.language.android.travel.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvitor.android.common.ui.events.KeyEventListener;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.travel.ActivityTravelGuide;
import com.zenvitor.language.android.travel.LocationSelection;
import com.zenvitor.language.android.travel.TravelPreferences;

/**
 * First guide step: where the user travels to. The place row opens the location picker; next is
 * enabled once a travel place is chosen.
 */
public class FragmentTPGuide1 extends Fragment implements View.OnClickListener, KeyEventListener {
	public interface GuideStep1Listener {
		void onNextClicked(TravelPreferences travelPreferences);
		void onLaterClicked(TravelPreferences travelPreferences);
		void onPlaceClicked();
	}

	private TextView placeText;
	private View placeButton;
	private View nextButton;
	private View laterButton;
	private GuideStep1Listener listener;
	private TravelPreferences travel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_tpguide1, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		placeText = (TextView) view.findViewById(R.id.txtPlace);
		placeButton = view.findViewById(R.id.btnPlace);
		nextButton = view.findViewById(R.id.btnNext);
		laterButton = view.findViewById(R.id.btnLater);
		placeButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		laterButton.setOnClickListener(this);
		refreshPlace();
	}

	/**
	 * Does nothing until the views exist; onViewCreated applies a guide set before that.
	 */
	private void refreshPlace() {
		if (placeText == null)
			return;
		LocationSelection place = travel == null ? null : travel.getTravelPlace();
		boolean chosen = place != null && place.hasSelection();
		placeText.setText(chosen ? place.getSelectedText() : "");
		nextButton.setEnabled(chosen);
	}

	@Override
	public void onClick(View v) {
		if (listener == null)
			return;
		if (v.getId() == placeButton.getId())
			listener.onPlaceClicked();
		else if (v.getId() == nextButton.getId())
			listener.onNextClicked(travel);
		else if (v.getId() == laterButton.getId())
			listener.onLaterClicked(travel);
	}

	public void setListener(GuideStep1Listener value) {
		listener = value;
	}

	public void setGuide(TravelPreferences travel) {
		this.travel = travel;
		refreshPlace();
	}

	@Override
	public int getListSize() {
		return ActivityTravelGuide.GuideStep.STEP1.stepIndex;
	}

	@Override
	public boolean onKey(int keyCode, KeyEvent event) {
		return false;
	}
}
