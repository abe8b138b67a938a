/*
 * Runs a three-step travel setup guide, with one fragment per GuideStep and one TravelPreferences
 * object shared by all steps. The guide shows the current step once the profile is ready. Each
 * step's listener then moves forward, opens ActivityTravelLocation to pick a place, or logs a
 * Flurry event and closes. Picked places come back through onActivityResult and are pushed into
 * the visible fragment. Step 3 sends the collected data to TravelAccessChecker once, and the step
 * and data are saved across recreation as an ordinal and JSON.
 */
package com.zenvitor.language.android.travel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.zenvitor.android.common.ui.events.KeyEventListener;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.ProfileUpdate;
import com.zenvitor.language.android.help_classes.AppInfo;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.travel.fragments.FragmentTPGuide1;
import com.zenvitor.language.android.travel.fragments.FragmentTPGuide2;
import com.zenvitor.language.android.travel.fragments.FragmentTPGuide3;
import com.zenvitor.language.android.travel.access.TravelAccessChecker;
import com.zenvitor.language.android.ui.activities.HPActivityBase;
import com.zenvitor.language.android.ui.fragments.HPFragment;

import java.util.HashMap;
import java.util.Map;

public class ActivityTravelGuide extends HPActivityBase {
	/**
	 * Request codes for ActivityTravelLocation that tell onActivityResult whether the host country
	 * or the travel destination was picked.
	 */
	final int hostRequestCode = 1;
	final int travelRequestCode = 2;

	public enum GuideStep {
		STEP1(0), STEP2(1), STEP3(2);
		/**
		 * Matches the declaration order, as does the ordinal that is saved in the instance state.
		 */
		public final int stepIndex;
		GuideStep(int index){
			this.stepIndex = index;
		}
	}

	private GuideStep currentStep;
	private TravelPreferences travelData = new TravelPreferences();

	@Override
	protected void onSessionReady(Bundle savedInstanceState, ProfileSession session) {
		if (isFinishing())
			return;

		setContentView(LayoutInflater.from(this).inflate(R.layout.activity_travelpalguide, null));
		currentStep = GuideStep.STEP1;
	}

	@Override
	protected void onProfileReady(ProfileSession session) {
		super.onProfileReady(session);
		showStep(currentStep, travelData);
	}

	@Override
	protected void onSaveInstanceState(Bundle out) {
		super.onSaveInstanceState(out);
		if (currentStep != null)
			out.putInt("fragment", currentStep.ordinal());

		if (travelData != null)
			out.putString("data", TravelPreferences.toJson(travelData));
	}

	@Override
	protected void onRestoreInstanceState(Bundle inBundle) {
		super.onRestoreInstanceState(inBundle);
		if (inBundle.containsKey("fragment")){
			int idx = inBundle.getInt("fragment");
			// An out-of-range saved index, such as 5, falls back to STEP1.
			currentStep = (idx < 0 || idx >= GuideStep.values().length) ? GuideStep.STEP1 : GuideStep.values()[idx];
		}

		if (inBundle.containsKey("data"))
			travelData = TravelPreferences.fromJson(getProfileSession(), inBundle.getString("data"));
	}

	private void showStep(GuideStep step, TravelPreferences travel){
		FragmentManager fragmentManager = getSupportFragmentManager();
		// The fragment tag is the step's name, so an existing fragment is found and reused.
		Fragment curFragment = fragmentManager.findFragmentByTag(step.toString());
		if (curFragment == null)
			curFragment = createFragment(step);
		if (curFragment instanceof HPFragment)
			((HPFragment)curFragment).setSession(getSession());
		// Listeners and data are bound each time a step is shown, including when a fragment is
		// reused.
		bindFragment(curFragment, travel);

		FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setCustomAnimations(R.anim.fadein, R.anim.fadeout);
		ft.replace(R.id.content_frame, curFragment, step.toString());
		ft.show(curFragment);
		ft.commit();

		currentStep = step;
	}

	private void bindFragment(Fragment fragment, TravelPreferences travel){
		// A non-null argument replaces the shared travelData, so a step's edits carry on to the
		// next step.
		if (travel != null)
			travelData = travel;

		if (fragment instanceof FragmentTPGuide1){
			bindGuide1((FragmentTPGuide1) fragment, travel);
		} else if (fragment instanceof FragmentTPGuide2){
			bindGuide2((FragmentTPGuide2) fragment, travel);
		} else if (fragment instanceof FragmentTPGuide3){
			bindGuide3((FragmentTPGuide3) fragment, travel);
		}
	}

	private void bindGuide1(FragmentTPGuide1 fr, TravelPreferences travel){
		fr.setGuide(travel);
		fr.setListener(new FragmentTPGuide1.GuideStep1Listener() {
			@Override public void onNextClicked(TravelPreferences p) { showStep(GuideStep.STEP2, p); }
			@Override public void onLaterClicked(TravelPreferences p) {
				Map<String, String> params = new HashMap<>();
				params.put("Action", "Do Later");
				FlurryAgent.logEvent("TP Guide 1", params);

                // Records the postponed attempt with TravelAccessChecker before closing the guide.
                TravelAccessChecker.instance.recordAttempt(getProfileSession());
                finish();
			}
			@Override public void onPlaceClicked() {
				Map<String, String> params = new HashMap<>();
				params.put("Action", "Open Travel To");
				FlurryAgent.logEvent("TP Guide 1", params);

				// The result comes back with travelRequestCode and sets the travel place.
				startActivityForResult(new Intent(ActivityTravelGuide.this, ActivityTravelLocation.class), travelRequestCode);
			}
		});
	}

	private void bindGuide2(FragmentTPGuide2 fr, TravelPreferences travel){
		fr.setGuide(travel);
		fr.setListener(new FragmentTPGuide2.GuideStep2Listener() {
			@Override public void onNextClicked(TravelPreferences p) { showStep(GuideStep.STEP3, p); }
			@Override public void onLaterClicked(TravelPreferences p) {
				Map<String, String> params = new HashMap<>();
				params.put("Action", "Do Later");
				FlurryAgent.logEvent("TP Guide 2", params);

				TravelAccessChecker.instance.recordAttempt(getProfileSession());
                finish();
			}
			@Override public void onPlaceClicked() {
				Map<String, String> params = new HashMap<>();
				params.put("Action", "Open Host Country");
				FlurryAgent.logEvent("TP Guide 2", params);

				// The result comes back with hostRequestCode and sets the home place.
				startActivityForResult(new Intent(ActivityTravelGuide.this, ActivityTravelLocation.class), hostRequestCode);
			}
		});
	}

	private void bindGuide3(FragmentTPGuide3 fr, TravelPreferences travel){
		ProfileUpdate profile = getProfileCache();
		// Step 3 needs a cached profile and complete travel data; otherwise it shows a toast and
		// closes.
		if ((profile == null) || (travel == null) || !travel.isComplete()){
			Toast.makeText(ProgramAccess.getContext(), R.string.oops_something_went_wrong, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		if (!travel.isCoFlag()){
			// The flag is set before sending, so showing step 3 again does not log or submit a
			// second time.
			travel.setCoFlag(true);
			setLoading(true);

			try {
				Map<String, String> params = new HashMap<>();
				params.put("Action", "Save");
				params.put("Services", travel.describeServices());
				params.put("Travel To", travel.getTravelPlaceName());
				params.put("Host Country", travel.getHomePlaceName());
				FlurryAgent.logEvent("TP Guide 2", params);
			} catch (Exception err){
				AppLogger.logThrowable(err);
			}

            try {
                // The callback only clears the loading state. Only an exception thrown at once
                // closes the guide.
                TravelAccessChecker.instance.submitInformation(getProfileSession(), new TravelAccessChecker.ResultCallback() {
                    @Override
                    public void onResult(boolean ok) {
                        setLoading(false);
                    }
                }, profile, travel, true);
            } catch (Exception err) {
				AppLogger.logThrowable(err);
                setLoading(false);
                finish();
				return;
            }
		}

		fr.setTravel(travel);
		fr.setListener(new FragmentTPGuide3.Listener() {
			@Override public void onDownloadSelected(final TravelPreferences p, final boolean proceed) {
				String actionStat = "";
				// Either choice logs the action and then closes the guide.
				if (proceed){
					actionStat = "Download now";

					// Отправка пользователя на закачку
					Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
					if (activity != null)
						AppInfo.Version.shareWith(activity, "com.zenvitor.travel.android");
				} else {
					actionStat = "Read more";

					AppInfo.ShareHelper.shareText("http://www.travelguide.example/travel/");
				}

				Map<String, String> params = new HashMap<>();
				params.put("Action", actionStat);
				FlurryAgent.logEvent("TP Guide 3", params);

                finish();
			}
            @Override public void onLaterSelected(TravelPreferences p) {
                Map<String, String> params = new HashMap<>();
                params.put("Action", "Download later");
                FlurryAgent.logEvent("TP Guide 3", params);

                finish();
            }
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The current step's fragment gets the key event first.
		Fragment curStep = reload();
		boolean handled = (curStep instanceof KeyEventListener) ? ((KeyEventListener)curStep).onKey(keyCode, event) : false;

		// Back on STEP2 returns to STEP1 and keeps the data. On STEP3, Back is consumed and does
		// nothing. On STEP1 it goes to super unless the fragment handled it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			switch (currentStep) {
				case STEP2:
					handled = true;
					showStep(GuideStep.STEP1, travelData);
					break;
				case STEP3:
					handled = true;
					break;
				default:
					break;
			}
		}
		return handled ||  super.onKeyDown(keyCode, event);
	}

	private Fragment reload(){
		// Returns null before any step is set, so callers must allow for no fragment.
		return (currentStep != null) ? getSupportFragmentManager().findFragmentByTag(currentStep.toString()) : null;
	}

	private Fragment createFragment(GuideStep step) {
		switch (step) {
			case STEP2:
				return new FragmentTPGuide2();
			case STEP3:
				return new FragmentTPGuide3();
			case STEP1:
				return new FragmentTPGuide1();
			default:
				return null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick leaves the data unchanged; the "Tag" extra holds the location as JSON.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case travelRequestCode:
					travelData.setTravelPlace(LocationSelection.fromJson(getProfileSession(), data.getStringExtra("Tag")));
					break;
				case hostRequestCode:
					travelData.setHomePlace(LocationSelection.fromJson(getProfileSession(), data.getStringExtra("Tag")));
					break;
			}
			getProfile12();
		}
	}

	/**
	 * Pushes the updated data into a visible step 1 or step 2 fragment; other steps are not
	 * refreshed.
	 */
	private void getProfile12(){
		Fragment curStep = reload();
		if (curStep instanceof FragmentTPGuide1){
			((FragmentTPGuide1)curStep).setGuide(travelData);
		} else if (curStep instanceof FragmentTPGuide2) {
			((FragmentTPGuide2)curStep).setGuide(travelData);
		}
	}
}
