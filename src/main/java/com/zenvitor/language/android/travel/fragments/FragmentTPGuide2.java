package com.zenvitor.language.android.travel.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zenvitor.android.common.ui.events.KeyEventListener;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.travel.ActivityTravelGuide;
import com.zenvitor.language.android.travel.LocationSelection;
import com.zenvitor.language.android.travel.TravelPreferences;

/**
 * Second guide step: the host country and the services the user offers there. The place row opens
 * the location picker; next is enabled once a host place is chosen. Each check box writes its
 * service straight into the travel preferences.
 */
public class FragmentTPGuide2 extends Fragment implements View.OnClickListener, KeyEventListener,
		CompoundButton.OnCheckedChangeListener {
	public interface GuideStep2Listener {
		void onNextClicked(TravelPreferences travelPreferences);
		void onLaterClicked(TravelPreferences travelPreferences);
		void onPlaceClicked();
	}

	private TextView placeText;
	private View placeButton;
	private View nextButton;
	private View laterButton;
	private CheckBox placeToStayCheck;
	private CheckBox mealTogetherCheck;
	private CheckBox travelGuideCheck;
	private CheckBox adviceCheck;
	private GuideStep2Listener listener;
	private TravelPreferences travel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_tpguide2, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		placeText = (TextView) view.findViewById(R.id.txtPlace);
		placeButton = view.findViewById(R.id.btnPlace);
		nextButton = view.findViewById(R.id.btnNext);
		laterButton = view.findViewById(R.id.btnLater);
		placeToStayCheck = (CheckBox) view.findViewById(R.id.chkPlaceToStay);
		mealTogetherCheck = (CheckBox) view.findViewById(R.id.chkMealTogether);
		travelGuideCheck = (CheckBox) view.findViewById(R.id.chkTravelGuide);
		adviceCheck = (CheckBox) view.findViewById(R.id.chkAdvice);
		placeButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		laterButton.setOnClickListener(this);
		refreshGuide();
	}

	/**
	 * Does nothing until the views exist; onViewCreated applies a guide set before that. The check
	 * listeners are detached while the boxes are set, so refreshing writes nothing back.
	 */
	private void refreshGuide() {
		if (placeText == null)
			return;
		LocationSelection place = travel == null ? null : travel.getHomePlace();
		boolean chosen = place != null && place.hasSelection();
		placeText.setText(chosen ? place.getSelectedText() : "");
		nextButton.setEnabled(chosen);
		CheckBox[] boxes = {placeToStayCheck, mealTogetherCheck, travelGuideCheck, adviceCheck};
		for (CheckBox box : boxes)
			box.setOnCheckedChangeListener(null);
		placeToStayCheck.setChecked(travel != null && travel.isPlaceToStay());
		mealTogetherCheck.setChecked(travel != null && travel.isMealTogether());
		travelGuideCheck.setChecked(travel != null && travel.isTravelGuide());
		adviceCheck.setChecked(travel != null && travel.isAdvice());
		for (CheckBox box : boxes)
			box.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		if (travel == null)
			return;
		if (button == placeToStayCheck)
			travel.setPlaceToStay(checked);
		else if (button == mealTogetherCheck)
			travel.setMealTogether(checked);
		else if (button == travelGuideCheck)
			travel.setTravelGuide(checked);
		else if (button == adviceCheck)
			travel.setAdvice(checked);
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

	public void setListener(GuideStep2Listener value) {
		listener = value;
	}

	public void setGuide(TravelPreferences travel) {
		this.travel = travel;
		refreshGuide();
	}

	@Override
	public int getListSize() {
		return ActivityTravelGuide.GuideStep.STEP2.stepIndex;
	}

	@Override
	public boolean onKey(int keyCode, KeyEvent event) {
		return false;
	}
}
