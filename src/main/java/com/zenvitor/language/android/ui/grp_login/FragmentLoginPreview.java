/*
 * Shows the first login screen: an onboarding pager with Sign in and Register buttons. Sign in
 * stays invisible until the pager has once come near its end, a flag kept in AppConfig. Either
 * button requests storage permission and then reports the chosen SignMethod to the PreviewListener
 * helper from ActivityLogin. That helper records the choice and may move on to the sign/register
 * screen. The pager advances by itself only between onResume and onPause.
 */
package com.zenvitor.language.android.ui.grp_login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.permissions.PermissionCallback;
import com.zenvitor.android.common.help_classes.permissions.PermissionType;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.controllers.GetStartedPager;
import com.zenvitor.language.android.help_classes.Item;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.help_classes.login.LoginController;
import com.zenvitor.language.android.help_classes.login.SignMethod;

public class FragmentLoginPreview extends Fragment implements View.OnClickListener {

	private PreviewListener callback;
	private LoginState loginState;
	private LoginController loginManager;
	private TextView signInButton;
	private GetStartedPager pager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_loginpreview, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The cast requires ActivityLogin as host; state, controller and callback are fetched
		// again each time the view is created.
		ActivityLogin activity = (ActivityLogin)getActivity();
		loginState = activity.getLoginState();
		loginManager = activity.ensureInitialized();
		callback = (PreviewListener) activity.getScreenHelper(ActivityLogin.LoginScreen.Preview);
		loginManager.getStorageHelper().reload();
		bindViews(view);
	}

	private void bindViews(View view) {
		signInButton = (TextView)view.findViewById(R.id.btnSignIn);
		// INVISIBLE rather than GONE keeps the button's space in the layout while it is hidden.
		signInButton.setVisibility(AppConfig.getInstance().isGetStartedComplete() ? View.VISIBLE : View.INVISIBLE);
		pager = new GetStartedPager(view.findViewById(R.id.pagerGetStarted), AppConfig.getInstance().isGetStartedComplete());
		pager.setNearEndListener(new GetStartedPager.PageNearEndListener() {
			// Reveals the button and stores the flag, so on later launches the button is visible
			// from the start.
			@Override
			public void onNearEnd() {
				signInButton.setVisibility(View.VISIBLE);
				AppConfig.getInstance().setGetStartedComplete(true);
			}
		});

		signInButton.setOnClickListener(this);
		view.findViewById(R.id.btnRegister).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnSignIn:
				startLogin(SignMethod.Login);
				break;
			case R.id.btnRegister:
				startLogin(SignMethod.Register);
				break;
		}
	}

	/**
	 * With an activity, the choice is reported after the permission answer whether or not it was
	 * granted. Storage is reloaded only when the result is granted and bShowPermission is true.
	 * Without an activity the choice is reported at once, with no permission request.
	 */
	private void startLogin(final SignMethod method) {
		FragmentActivity activity = getActivity();
		if (activity != null)
			ProgramAccess.getProgramController().getAppServices().request(activity, PermissionType.STORAGE, new PermissionCallback() {
				@Override
				public void onPermissionResult(PermissionType permissionType, boolean bGranted, boolean bShowPermission) {
					if (callback != null) {
						if (bGranted && bShowPermission)
							loginManager.getStorageHelper().reload();
						callback.onLoginChoice(method);
					}
				}
			});
		else if (callback != null)
			callback.onLoginChoice(method);
	}

	@Override
	public void onResume() {
		super.onResume();
		pager.startAutoAdvance();
	}

	@Override
	public void onPause() {
		super.onPause();
		pager.stopAutoAdvance();
		// Ends the timed analytics event on every pause.
		Analytics.endTimedEvent("Show Get Started");
	}

	public interface PreviewListener extends Item {
		void onLoginChoice(SignMethod type);
	}
}
