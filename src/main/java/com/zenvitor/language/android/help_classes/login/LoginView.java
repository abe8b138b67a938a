/*
 * Screen side of the login flow: it switches login screens, shows messages, reports progress
 * results and exposes the form data.
 */
package com.zenvitor.language.android.help_classes.login;

import android.app.Activity;

import com.zenvitor.language.android.ui.grp_login.ActivityLogin;

public interface LoginView {
	Activity getActivity();
	void close();
	void showLoginState(ActivityLogin.LoginScreen eScreen);
	LoginInfo getLoginData();
	void showMessage(String szMessage);
	void onLoginResult(LoginController.ProgressState eLoginState);
}
