/*
 * Runs the whole login flow in one activity that swaps a single fragment into the pnlFragment
 * container, keyed by a LoginScreen value. LoginState holds the current screen and the sign
 * choices. It is saved as JSON in onSaveInstanceState and rebuilt in onCreate before the first
 * screen is shown. A LoginController built on the server registry reports progress and navigation
 * back through the inner LoginListener, which toggles the loading overlays and calls showScreen.
 * Fragments such as the preview fetch their per-screen callback objects through getScreenHelper,
 * which caches one helper per screen so repeated lookups return the same instance.
 */
package com.zenvitor.language.android.ui.grp_login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.common.ui.callbacks.ViewSelectorCallback;
import com.zenvitor.android.common.ui.controls.ControlSpriteAnimator;
import com.zenvitor.android.common.ui.events.KeyHandler;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.Item;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.SpriteAnimatorPreset;
import com.zenvitor.language.android.help_classes.login.LoginController;
import com.zenvitor.language.android.help_classes.login.LoginInfo;
import com.zenvitor.language.android.help_classes.login.LoginView;
import com.zenvitor.language.android.help_classes.login.SignMethod;
import com.zenvitor.language.android.intents.LoginIntent;
import com.zenvitor.language.android.servers.ServerRegistry;
import com.zenvitor.language.android.ui.activities.ActivityAppCompatBase;
import com.zenvitor.language.android.ui.custom.ProgressDialogHelper;

import java.util.HashMap;
import java.util.Map;

public class ActivityLogin extends ActivityAppCompatBase {

	/**
	 * Each screen carries a numeric code, and the codes skip 1, so fromValue(1) throws just as any
	 * other unknown code does.
	 */
	public enum LoginScreen {
		Preview(0),
		SignRegister(2),
		SignPassword(3),
		SignPhoneResetPassword(4),
		SignPhoneNewPassword(5),
		RegNamePassword(6),
		RegPhoneAuto(7),
		RegPhoneSmsCode(8);

		public final int value;
		LoginScreen(int val) {
			value = val;
		}
		/**
		 * Scans values() one by one and throws IllegalArgumentException instead of returning null
		 * when no code matches.
		 */
		public static LoginScreen fromValue(int value) {
			LoginScreen type = null;
			for (LoginScreen t : values()) {
				if (t.value == value) {
					type = t;
					break;
				}
			}
			if (type == null)
				throw new IllegalArgumentException("EFragment - fromInt");
			return type;
		}
	}

	/**
	 * Time in milliseconds of the back press that last showed the exit toast; it starts at 0, so
	 * the first back press always shows the toast.
	 */
	private long lastBackPressTime;
	private View progressLayout;
	private ControlSpriteAnimator progressAnimator;
	private LoginController loginManager;
	private LoginState loginState;
	private ProgressDialogHelper dialogHelper;

	public LoginState getLoginState() {
		return loginState;
	}

	/**
	 * Creates nothing and only returns the controller built in onCreate, so it is null if called
	 * before onCreate has run.
	 */
	public LoginController ensureInitialized() {
		return loginManager;
	}

	/**
	 * Returns null when the launching intent has no extras, and onResume passes that null straight
	 * to the session checker.
	 */
	private LoginIntent createIntentData() {
		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null)
			return new LoginIntent(intent);
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Must run before showScreen below, because showScreen and the listener read loginState.
		restoreState(savedInstanceState);

		progressLayout = findViewById(R.id.progressLayout);
		progressAnimator = (ControlSpriteAnimator)findViewById(R.id.progress);
		progressAnimator.setProgressStyle(SpriteAnimatorPreset.createDefault());
		loginManager = new LoginController(ServerRegistry.getInstance());
		// Once attached, the controller's progress and navigation callbacks drive this activity's
		// overlays and screen changes.
		loginManager.attachView(loginListener);
		// On a fresh launch the mode comes from a new LoginState; after recreation it is the saved
		// screen, so the user returns to the same step.
		showScreen(loginState.getActivityMode());
	}

	private void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState != null)
			loginState = LoginState.fromJson(savedInstanceState.getString("state"));
		else
			loginState = new LoginState();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key "state" must match the one read in restoreState.
		outState.putString("state", LoginState.toJson(loginState));
	}

	/**
	 * Looks up the current screen's fragment by the tag showScreen gave it (the enum's toString).
	 * It returns null when no mode is set or the fragment is not in the manager yet.
	 */
	public Fragment getDataSource() {
		LoginScreen type = loginState.getActivityMode();
		return type != null ? getSupportFragmentManager().findFragmentByTag(type.toString()) : null;
	}

	/**
	 * Back handling runs in order. It is swallowed while the controller's progress state is not
	 * None, then offered to the current fragment if that fragment is a KeyHandler, and otherwise
	 * used for double-press exit. Example: a press at t=10000 shows the toast and stores 10000; a
	 * press at 12000 fails 13000 < 12000 and reaches super; a press at 14000 instead shows the
	 * toast again.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bLock;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			bLock = loginManager.getLoginState() != LoginController.ProgressState.None;
			if (!bLock) {
				Fragment dataSource = getDataSource();
				if (dataSource instanceof KeyHandler)
					bLock = ((KeyHandler)dataSource).onKey(keyCode, event);
			}
			if (!bLock) {
				if (lastBackPressTime + 3000 < System.currentTimeMillis()) {
					lastBackPressTime = System.currentTimeMillis();
					Toast.makeText(ProgramAccess.getProgramController(), ProgramAccess.getString(R.string.press_again_to_exit), Toast.LENGTH_SHORT).show();
					bLock = true;
				}
			}
		} else
			bLock = false;

		return bLock || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to the controller, and super is not called.
		loginManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Replays the controller's current progress state so the overlays match it after the
		// activity comes back to the foreground.
		loginListener.onLoginResult(loginManager.getLoginState());
		loginManager.getSessionChecker().check(this, createIntentData());
	}

	@Override
	protected ViewSelectorCallback getLoadingController() {
		// Created once on first use and reused afterwards.
		if (dialogHelper == null)
			dialogHelper = new ProgressDialogHelper(this);
		return dialogHelper;
	}

	private void setProgressVisible(boolean bEnabled) {
		int visibility = bEnabled ? View.VISIBLE : View.GONE;
		// Acts only when visibility actually changes, so the animator is not restarted or stopped
		// twice.
		if (progressLayout.getVisibility() != visibility) {
			progressLayout.setVisibility(visibility);
			if (bEnabled)
				progressAnimator.start();
			else
				progressAnimator.stop();
		}
	}

	/**
	 * Other login types keep the unformatted mask string. Facebook, Google and WeChat format the
	 * mask with the provider name. The animator here is a fresh one inside the inflated view,
	 * separate from the progressAnimator field.
	 */
	private View createProgressView() {
		String sMask = ProgramAccess.getString(R.string.accesing_mask_dots);
		switch (loginState.getLoginType()) {
			case Facebook:
				sMask = String.format(ProgramAccess.getString(R.string.accesing_mask_dots), ProgramAccess.getString(R.string.facebook));
				break;
			case Google:
				sMask = String.format(ProgramAccess.getString(R.string.accesing_mask_dots), ProgramAccess.getString(R.string.google_plus));
				break;
			case WeChat:
				sMask = String.format(ProgramAccess.getString(R.string.accesing_mask_dots), ProgramAccess.getString(R.string.wechat));
				break;
		}

		View pnlMessage = LayoutInflater.from(this).inflate(R.layout.layout_progress_social, null);
		((TextView)pnlMessage.findViewById(R.id.txt)).setText(sMask);
		ControlSpriteAnimator progressAnimator = (ControlSpriteAnimator) pnlMessage.findViewById(R.id.progress);
		progressAnimator.setProgressStyle(SpriteAnimatorPreset.createDefault());
		progressAnimator.start();
		return pnlMessage;
	}

	/**
	 * Does nothing once the activity is destroyed. It reuses a fragment already registered under
	 * the screen's tag, otherwise creates one, and throws if no fragment exists for that screen.
	 * The mode is recorded after commit, so getDataSource only finds the new fragment once the
	 * transaction has executed.
	 */
	public void showScreen(LoginScreen state) {
		if (isDestroyed())
			return;
		onHide();
		FragmentManager fm = getSupportFragmentManager();
		Fragment frgLogin = fm.findFragmentByTag(state.toString());
		if (frgLogin == null) {
			frgLogin = createFragment(state);
			if (frgLogin == null)
				throw new IllegalArgumentException(String.format("%s => Fragment with type %s is unsupported", getClass().getSimpleName(), state.name()));
		}

		FragmentTransaction ft = fm.beginTransaction();
		// The tag must equal state.toString(), because both this method and getDataSource look
		// fragments up by it.
		ft.replace(R.id.pnlFragment, frgLogin, state.toString());
		ft.attach(frgLogin);
		ft.commit();
		loginState.setActivityMode(state);
	}

	/**
	 * Every current LoginScreen value has a case here. The null default, and with it the exception
	 * in showScreen, only arises for a value added later without a case.
	 */
	private Fragment createFragment(LoginScreen screenType) {
		switch (screenType) {
			case Preview:
				return new FragmentLoginPreview();
			case SignRegister:
				return new FragmentLoginSignRegister();
			case SignPassword:
				return new FragmentLoginSingPassword();
			case SignPhoneResetPassword:
				return new FragmentLoginSignResetPassword();
			case RegPhoneSmsCode:
				return new FragmentLoginRegPhoneSmsCode();
			case RegNamePassword:
				return new FragmentLoginRegNamePassword();
			case RegPhoneAuto:
				return new FragmentLoginRegPhoneAuto();
			case SignPhoneNewPassword:
				return new FragmentLoginSignPhoneNewPassword();
			default:
				return null;
		}
	}

	private LoginListener loginListener = new LoginListener();
	/**
	 * Maps controller progress to UI. None hides everything. Ping shows only the inline progress
	 * layout. Normal shows the generic loading state. Social shows loading with the
	 * provider-specific view from createProgressView.
	 */
	private class LoginListener implements LoginView {
		@Override
		public void onLoginResult(LoginController.ProgressState result) {
			switch (result) {
				case None:
					setLoading(false);
					setProgressVisible(false);
					break;
				case Ping:
					setLoading(false);
					setProgressVisible(true);
					break;
				case Normal:
					setLoading(true);
					setProgressVisible(false);
					break;
				case Social:
					setLoadingOn(true, createProgressView());
					setProgressVisible(false);
					break;
			}
		}

		@Override
		public void showMessage(String message) {
			// Only the sign/register screen receives messages, as a forwarded email; on any other
			// screen the message is dropped.
			Fragment dataSource = getDataSource();
			if (dataSource instanceof FragmentLoginSignRegister)
				((FragmentLoginSignRegister)dataSource).forwardEmail(message);
		}

		@Override
		public void showLoginState(LoginScreen screenType) {
			showScreen(screenType);
		}

		@Override
		public LoginInfo getLoginData() {
			// Hands the controller the same LoginState object that is saved to the bundle.
			return loginState;
		}

		@Override
		public Activity getActivity() {
			return ActivityLogin.this;
		}

		@Override
		public void close() {
			// Acts only on the preview screen and calls tryProceed(false). The cast relies on the
			// Preview helper always being a PreviewFragmentCallback.
			if (loginState.getActivityMode() == LoginScreen.Preview)
				((ScreenHelperCache.PreviewFragmentCallback)getScreenHelper(LoginScreen.Preview)).tryProceed(false);
		}
	}

	private ScreenHelperCache callbackCache = new ScreenHelperCache();
	public Item getScreenHelper(LoginScreen screenType) {
		return callbackCache.getOrCreateHelper(screenType);
	}

	/**
	 * The map is created on first lookup and holds one helper per screen. As inner classes, the
	 * helpers act on this activity's loginState, loginManager and showScreen directly.
	 */
	private class ScreenHelperCache {
		Map<LoginScreen, Item> helperMap;

		Item getOrCreateHelper(LoginScreen screenType) {
			if (helperMap == null)
				helperMap = new HashMap<>();

			Item helper = helperMap.get(screenType);
			if (helper == null) {
				helper = createHelper(screenType);
				helperMap.put(screenType, helper);
			}
			return helper;
		}

		private Item createHelper(LoginScreen screenType) {
			switch (screenType) {
				case Preview:
					return new PreviewFragmentCallback();
				case RegPhoneSmsCode:
					return new SmsCodeHandler();
				case RegNamePassword:
					return new RegNamePasswordCallback();
				case SignPassword:
					return new SignPasswordHandler();
				case SignRegister:
					return new SignRegisterCallback();
				case SignPhoneResetPassword:
					return new ResetPasswordHandler();
				case RegPhoneAuto:
					return new RegPhoneAutoCallback();
				case SignPhoneNewPassword:
					return new SignPhoneNewPasswordCallback();
			}
			return null;
		}

		private class PreviewFragmentCallback implements FragmentLoginPreview.PreviewListener {
			@Override
			public void onLoginChoice(SignMethod type) {
				loginState.setSignMethod(type);
				tryProceed(true);
			}

			/**
			 * Moves to the sign/register screen only when a sign method has been chosen and the
			 * controller's resumeSession accepts. A user choice passes true; close() passes false.
			 */
			private void tryProceed(boolean bProceed) {
				if (loginState.getSignMethod() != SignMethod.None && loginManager.resumeSession(bProceed))
					showScreen(LoginScreen.SignRegister);
			}
		}

		/**
		 * Back from sign/register returns to the preview.
		 */
		private class SignRegisterCallback implements FragmentLoginSignRegister.RegisterBackListener {
			@Override
			public void onBack() {
				showScreen(LoginScreen.Preview);
			}
		}

		private class SignPasswordHandler implements FragmentLoginSingPassword.SignPasswordCallback {
			@Override
			public void onBack() {
				showScreen(LoginScreen.SignRegister);
			}
		}

		/**
		 * Back goes to the preview; a decline sends the user to sign/register instead.
		 */
		private class RegNamePasswordCallback implements FragmentLoginRegNamePassword.NamePasswordCallback {
			@Override
			public void onBack() {
				showScreen(LoginScreen.Preview);
			}

			@Override
			public void onDeclined() {
				showScreen(LoginScreen.SignRegister);
			}
		}

		/**
		 * Back from password reset returns to the password screen.
		 */
		private class ResetPasswordHandler implements FragmentLoginSignResetPassword.ResetPasswordCallback {
			@Override
			public void onBack() {
				showScreen(LoginScreen.SignPassword);
			}
		}

		/**
		 * These three carry no overrides; they give their screens a non-null helper of the type
		 * each fragment casts to.
		 */
		private class SignPhoneNewPasswordCallback implements FragmentLoginSignPhoneNewPassword.NewPasswordCallback {}

		private class RegPhoneAutoCallback implements FragmentLoginRegPhoneAuto.PhoneAutoCallback {}

		private class SmsCodeHandler implements FragmentLoginRegPhoneSmsCode.SmsCodeCallback {}
	}
}
