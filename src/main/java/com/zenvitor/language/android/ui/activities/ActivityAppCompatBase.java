/*
 * Base activity that ties the lifecycle to app-wide services. The profile language is applied to
 * the base context, analytics and a timer start in onStart and stop in onStop, and the activity
 * registers with ProgramController in onResume and unregisters in onPause. ensureInitialized runs
 * on start and on resume and sends the user to the splash screen when requiresSession returns
 * false. Subclasses plug in through hooks: createDataSource for the timer, getLoadingController
 * for setLoading, getFragmentFactory for showFragment, and requiresSession. The class also
 * switches fragments inside pnlContent and finishes with a result.
 */
package com.zenvitor.language.android.ui.activities;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zenvitor.android.common.help_classes.collections.CollectionUtils;
import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.ui.callbacks.ViewSelectorCallback;
import com.zenvitor.language.android.LocaleHelper;
import com.zenvitor.language.android.ProgramController;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.authorize.AuthorizationManager;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.servers.timing.Timer2;
import com.zenvitor.language.android.ui.fragments.FragmentFactory;

public abstract class ActivityAppCompatBase extends AppCompatActivity {
	private Timer2 timer;
	private String currentTag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Makes the hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context here makes every resource lookup of the activity use the
        // profile language.
        super.attachBaseContext(LocaleHelper.createContextForLanguage(newBase, LanguageHelper.getProfileLanguage()));
    }


	@Override
	protected void onStart() {
		super.onStart();
		ensureInitialized();

		// ensureInitialized may already have called finish, so an activity on its way to the
		// splash screen skips starting analytics and the timer.
		if (!isFinishing()) {
			attachAnalytics();
			Analytics.stopTracking();
			startDataSource();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Same check as in onStart: registration and authorization happen only when the activity
		// is allowed to run.
		if (ensureInitialized()) {
			Analytics.enableSessionMonitor();
			getProgramController().setCurrentActivity(this);
			authorizeUser();
		}
	}

	// Falls back to the splash screen when the activity cannot run yet
	private boolean ensureInitialized() {
		// A true result means the activity may run. Only a subclass returning false triggers the
		// redirect below, which clears the task so the splash screen starts in a fresh task.
		if (requiresSession())
			return true;

		Intent splitIntent = new Intent(this, ActivitySplash.class);
		splitIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(splitIntent);
		finish();
		return false;
	}

	protected void attachAnalytics() {
		Analytics.init(null, this);
	}

	@Override
	protected void onStop() {
		super.onStop();

        Analytics.endSession(this);

		getTimer().stop();
	}

	protected ViewSelectorCallback getLoadingController() {
		return null;
	}

	protected boolean requiresSession() {
		return true;
	}

	protected ProgramController getProgramController() {
		return (ProgramController) getApplication();
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ProgramAccess.getProgramController()
                .getAppServices().onRequestPermissionsResult(ActivityAppCompatBase.this, requestCode,
                permissions, grantResults);
    }

	@Override
	protected void onPause() {
		super.onPause();

		Analytics.disableSessionMonitor();
		// Undoes the registration made in onResume, so the controller does not keep pointing at a
		// paused activity.
		getProgramController().setCurrentActivity(null);
		onHide();
	}

	/**
	 * Hides the soft keyboard for the focused view. Any exception is logged rather than thrown,
	 * because this also runs during pause and before fragment changes.
	 */
	public void onHide() {
		try {
			View focus = getCurrentFocus();
			if (focus != null) {
				InputMethodManager service = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (service != null)
					service.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
	}

	protected void startDataSource() {
		getTimer().start();
	}

	public final void setLoading(boolean value) {
		setLoadingOn(value, null);
	}

	/**
	 * With the default getLoadingController returning null, both loading calls do nothing; anchor
	 * is passed to the controller unchanged.
	 */
	public final void setLoadingOn(boolean value, View anchor) {
		ViewSelectorCallback loadingController = getLoadingController();
		if (loadingController != null)
			loadingController.onSelectionChanged(value, anchor);
	}

	/*** DataSource - Start ***/

	private synchronized Timer2 getTimer() {
		// The timer is created once, on first use, from createDataSource; the method is
		// synchronized so two threads cannot both create one.
		if (timer == null)
			timer = createDataSource();
		return timer;
	}

	protected Timer2 createDataSource() {
		return Timer2.noOp;
	}

	/*** DataSource - End ***/

	/*** Intent - Start ***/

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Stores the new intent so that later getIntent calls return it instead of the intent that
		// launched the activity.
		setIntent(intent);
	}

	/*** Intent - End ***/

	/*** Authorize - Start ***/

	protected void authorizeUser() {
		AuthorizationManager.checkAuthorization();
	}

	/*** Authorize - End ***/

	/*** Fragment - Start ***/

	public void navigateTo(String fragType) {
		showFragment(fragType, null, false);
	}

	/**
	 * Returns null when the activity is finishing, or when no fragment can be found or made. A
	 * fragment already registered under the tag fragType is reused before the factory is asked,
	 * and the default factory is FragmentFactory.EMPTY.
	 */
	public Fragment showFragment(String fragType, Bundle arguments, boolean addToBackStack) {
		if (isFinishing())
			return null;

		FragmentManager fragManager = getSupportFragmentManager();
		Fragment oldFragment = findCurrentFragment();
		onBeforeFragmentChange(oldFragment, fragType);

		Fragment fragment = fragManager.findFragmentByTag(fragType);
		if (fragment == null)
			fragment = getFragmentFactory(fragType).createFragment(arguments);
		if (fragment == null)
			return null;

		FragmentTransaction transaction = fragManager.beginTransaction();
		configureTransaction(transaction, fragment, fragType);
		// With the back stack, the new fragment replaces what is in pnlContent and Back undoes the
		// step. Without it, fragments stay added and are switched by hide and show. For example,
		// going from "home" to "settings" hides home and adds settings. Going back to "home" hides
		// settings and only shows home, which is still added.
		if (addToBackStack) {
			transaction.replace(R.id.pnlContent, fragment, fragType);
			transaction.addToBackStack(null);
		} else {
			boolean differentTag = !fragType.equalsIgnoreCase(getCurrentTag());
			if (oldFragment != null && differentTag)
				transaction.hide(oldFragment);

			if (fragment.isAdded())
				transaction.show(fragment);
			else
				transaction.add(R.id.pnlContent, fragment, fragType);
		}
		transaction.commit();
		// currentTag is updated in both branches, so findCurrentFragment looks up the fragment
		// requested last.
		currentTag = fragType;

		onFragmentShown(fragment, fragType);
		return fragment;
	}

	protected String getCurrentTag() {
		return currentTag;
	}

	protected <T extends Fragment> T findCurrentFragment() {
		return findFragmentByTag(getCurrentTag());
	}

	protected <T extends Fragment> T findFragmentByTag(String tag) {
		// An empty tag gives null without asking the fragment manager; the cast to T is unchecked.
		return StringUtils.isEmpty(tag) ? null : (T) getSupportFragmentManager().findFragmentByTag(tag);
	}

	protected FragmentFactory getFragmentFactory(String fragType) {
		return FragmentFactory.EMPTY;
	}

	protected void onBeforeFragmentChange(Fragment oldFragment,	String fragType) {
		onHide();
	}

	protected void configureTransaction(FragmentTransaction transaction, Fragment newFragment, String fragType) {
		transaction.setCustomAnimations(R.anim.fadein, R.anim.fadeout);
	}

	protected void onFragmentShown(Fragment newFragment, String fragType) {
	}

	/*** Fragment - End ***/

	/*** Finish - Start ***/

	protected void finishWithCode(int code) {
		finishWithResult(code, null);
	}

	/**
	 * The data travels under the extra key "Result". When this activity is hosted in a parent
	 * activity, the result and the finish go through the parent. Otherwise finishAfterTransition
	 * lets an exit transition play where the platform supports it.
	 */
	protected void finishWithResult(int code, Bundle data) {
		Intent result = new Intent();
		if (data != null)
			result.putExtra("Result", data);

		Activity tab = getParent();
		if (tab != null) {
			tab.setResult(code, result);
			tab.finishFromChild(this);
		} else {
			setResult(code, result);
			android.support.v4.app.ActivityCompat.finishAfterTransition(this);
		}
	}

	/*** Finish - End ***/

	public void startActivityWithTransition(Intent intent) {
		// Scene transitions exist only from Lollipop on; older versions start the activity without
		// one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
		} else {
			startActivity(intent);
		}
	}

	public void startActivityFromFactory(CollectionUtils.Mapper<Intent, Activity> intentFactory) {
		startActivityWithTransition(intentFactory.call(this));
	}
}
