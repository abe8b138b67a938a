package com.zenvitor.language.android.help_classes.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.zenvitor.android.common.authorize.AuthHost;
import com.zenvitor.android.common.help_classes.config.LoginPlatformFlags;
import com.zenvitor.android.common.help_classes.config.ServerConfig;
import com.zenvitor.android.common.servers.central.ServerFlag;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.authorize.AuthorizerProvider;
import com.zenvitor.language.android.core.CachedTask;
import com.zenvitor.language.android.core.ContextBase;
import com.zenvitor.language.android.core.OfflineFacade;
import com.zenvitor.language.android.entities.profile.ProfileInfo;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.help_classes.MessageUtils;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.attach_phone.PhoneRequestBuilder;
import com.zenvitor.language.android.help_classes.cache.ResultGate;
import com.zenvitor.language.android.help_classes.attach_phone.PhoneSessionHost;
import com.zenvitor.language.android.help_classes.attach_phone.RegistrationFlow;
import com.zenvitor.language.android.help_classes.endpoints.ApiEndpoints;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.help_classes.json.PhoneVerification;
import com.zenvitor.language.android.intents.LoginIntent;
import com.zenvitor.language.android.intents.SplashIntent;
import com.zenvitor.language.android.rest.ExecutableRequest;
import com.zenvitor.language.android.rest.request.CredentialsRequest;
import com.zenvitor.language.android.rest.request.LoginRequest;
import com.zenvitor.language.android.rest.request.LoginRequest2;
import com.zenvitor.language.android.rest.response.AuthResponse;
import com.zenvitor.language.android.rest.response.LoginResponse;
import com.zenvitor.language.android.servers.ServerRegistry;
import com.zenvitor.language.android.servers.central.CentralCallback;
import com.zenvitor.language.android.tasks.config.RequestResult;
import com.zenvitor.language.android.ui.activities.ActivityRegistrationFull;
import com.zenvitor.language.android.ui.grp_login.ActivityLogin;
import com.zenvitor.language.android.wxapi.WXEntryActivity;

/**
 * Runs the login screen's work: e-mail sign-in and registration, phone sign-in, registration and
 * password reset through a RegistrationFlow, and social sign-in through the authorizers. The
 * entered data is read from the view's LoginInfo; progress and screen changes go back to the
 * view. A successful answer opens the user's profile through SessionManager.
 */
public class LoginController implements AuthHost {

	public enum ProgressState {
		None,
		Ping,
		Normal,
		Social
	}

	private final ServerRegistry registry;
	private final ContextBase requestContext = new OfflineFacade();
	private final LoginActions loginActions = new LoginActions();
	private final EmailLogin emailLogin = new EmailLogin();
	private final PhoneLogin phoneLogin = new PhoneLogin();
	private final PhoneFlow phoneFlow = new PhoneFlow();
	private final StorageHelper storageHelper = new StorageHelper();
	private final SessionChecker sessionChecker = new SessionChecker();
	private LoginView view;
	private ProgressState progressState = ProgressState.None;
	private RegistrationFlow registrationFlow;
	private RegistrationFlow.RegistrationListener phoneListener;
	/**
	 * The request id a verified reset session answered with; it goes with the new password.
	 */
	private String resetRequestId;

	public LoginController(ServerRegistry registry) {
		this.registry = registry;
	}

	public void attachView(LoginView view) {
		this.view = view;
	}

	public ProgressState getLoginState() {
		return progressState;
	}

	public LoginActions getLoginActions() {
		return loginActions;
	}

	public EmailLogin getEmailLogin() {
		return emailLogin;
	}

	public PhoneLogin getPhoneLogin() {
		return phoneLogin;
	}

	public PhoneFlow getPhoneFlow() {
		return phoneFlow;
	}

	public StorageHelper getStorageHelper() {
		return storageHelper;
	}

	public SessionChecker getSessionChecker() {
		return sessionChecker;
	}

	/**
	 * True when no login is running and the server config and the language and country lists are
	 * there, so the screen may move on to the sign-in/register screen. Otherwise they are fetched
	 * (progress Ping) and the view is closed (asked to go on) once they have come.
	 */
	public boolean resumeSession(boolean proceed) {
		if (progressState != ProgressState.None)
			return false;
		if (ServerRegistry.getProfileSettings().isLoaded() && registry.getHelper().getAttemptCount() >= 2)
			return true;
		setProgress(ProgressState.Ping);
		registry.getTranslations().deliver(new CachedTask<RequestResult>() {
			@Override
			public void onValue(RequestResult result) {
				if (result == null || result.getData() == null || !result.getData().isValid()) {
					setProgress(ProgressState.None);
					toast(R.string.check_internet_connection);
					return;
				}
				registry.getHelper().load(3, new ResultGate(3) {
					@Override
					public void onComplete(boolean success) {
						setProgress(ProgressState.None);
						if (!success)
							toast(R.string.check_internet_connection);
						else if (view != null)
							view.close();
					}
				});
			}
		});
		return false;
	}

	/**
	 * Called when the password screen opens: a phone session left from an earlier attempt is
	 * dropped.
	 */
	public void prepare() {
		if (registrationFlow != null)
			registrationFlow.cancel();
		resetRequestId = null;
	}

	/**
	 * The platforms the central server allows, from the compatibilities of its config.
	 */
	public boolean isLoginPlatformEnabled(LoginPlatformFlags flag) {
		ApiEndpoints endpoints = ServerRegistry.getProfileSettings();
		ServerConfig config = endpoints == null ? null : endpoints.getConfig();
		return config != null && new LoginPlatformFlags(config.getCompatibilities()).hasFlagsOf(flag);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LoginInfo info = getLoginInfo();
		if (info == null)
			return;
		switch (info.getLoginType()) {
			case Facebook:
				AuthorizerProvider.getInstance().getFacebookAuthorizer().onActivityResult(requestCode, resultCode, data);
				break;
			case Google:
				AuthorizerProvider.getInstance().getGoogleAuthorizer().onActivityResult(requestCode, resultCode, data);
				break;
			default:
				break;
		}
	}

	//region AuthHost
	@Override
	public Activity getActivity() {
		return view == null ? null : view.getActivity();
	}

	/**
	 * The authorizers report through here: kind 1 carries the login request to send, kind 2 the
	 * outcome of the platform's own sign-in (1 success, 0 failure).
	 */
	@Override
	public void launchActivity(Class activityClass, int requestCode, Object result) {
		if (requestCode == 1 && result instanceof ExecutableRequest) {
			send((ExecutableRequest) result, false);
		} else if (requestCode == 2) {
			if (Integer.valueOf(1).equals(result))
				setProgress(ProgressState.Social);
			else
				setProgress(ProgressState.None);
		}
	}
	//endregion

	//region Internal Helpers
	private LoginInfo getLoginInfo() {
		return view == null ? null : view.getLoginData();
	}

	private void setProgress(ProgressState state) {
		progressState = state;
		if (view != null)
			view.onLoginResult(state);
	}

	private void showScreen(ActivityLogin.LoginScreen screen) {
		if (view != null)
			view.showLoginState(screen);
	}

	private void toast(int resId) {
		Toast.makeText(ProgramAccess.getContext(), ProgramAccess.getString(resId), Toast.LENGTH_SHORT).show();
	}

	private static String hashPassword(String login, String password) {
		return MessageUtils.sha1Salted(login, password);
	}

	private void send(ExecutableRequest request, final boolean viaPhone) {
		setProgress(ProgressState.Normal);
		SessionManager.sendRequest(request, new CentralCallback() {
			@Override
			public void onProfileResponse(AuthResponse response) {
				super.onProfileResponse(response);
				onAuthResult(response, viaPhone);
			}
		});
	}

	/**
	 * A null answer means the request failed; an answer with an error shows it. Otherwise the
	 * user's profile is opened.
	 */
	private void onAuthResult(AuthResponse response, boolean viaPhone) {
		setProgress(ProgressState.None);
		if (response == null) {
			toast(R.string.check_internet_connection);
			return;
		}
		if (!response.getError().isOk()) {
			Activity activity = getActivity();
			if (activity == null || !response.showError(activity, viaPhone))
				toast(R.string.oops_something_went_wrong);
			return;
		}
		ProfileInfo profile = response.getUserProfile();
		if (profile == null) {
			toast(R.string.oops_something_went_wrong);
			return;
		}
		// A new account whose profile the server does not hold complete (registration state 1) goes on
		// to the full registration steps.
		LoginInfo info = getLoginInfo();
		if (info != null && getActivity() != null && info.getSignMethod() == SignMethod.Register && profile.getProfileState() != 1)
			openScreen(new Intent(getActivity(), ActivityRegistrationFull.class));
		else
			openSession();
	}

	/**
	 * The signed-in session (made by the session service from the answer) is opened: the splash
	 * routes it to the main screen, in a task of its own.
	 */
	private void openSession() {
		Activity activity = getActivity();
		if (activity != null)
			openScreen(new SplashIntent(activity).getIntent());
	}

	private void openScreen(Intent intent) {
		Activity activity = getActivity();
		if (activity == null)
			return;
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
		activity.finish();
	}

	private RegistrationFlow getRegistrationFlow() {
		if (registrationFlow == null)
			registrationFlow = new RegistrationFlow(requestContext, new RegistrationFlow.RegistrationListener() {
				@Override
				public void onAuthResult(AuthResponse response) {
					LoginController.this.onAuthResult(response, true);
					if (phoneListener != null)
						phoneListener.onAuthResult(response);
				}

				@Override
				public void onCodeResult(String requestId) {
					// A verified reset session goes on to the new password screen.
					LoginInfo info = getLoginInfo();
					if (info != null && info.getPhoneState() == PhoneRequestBuilder.RequestType.ResetPassword) {
						resetRequestId = requestId;
						showScreen(ActivityLogin.LoginScreen.SignPhoneNewPassword);
					}
					if (phoneListener != null)
						phoneListener.onCodeResult(requestId);
				}

				@Override
				public void onErrorResult(String phone) {
					if (phoneListener != null)
						phoneListener.onErrorResult(phone);
				}
			}, LanguageHelper.getDeviceLanguage());
		return registrationFlow;
	}

	/**
	 * Fills a phone request from the entered number. The builder's fields are read by
	 * RegistrationFlow.startRegistration: country name (locTime), calling code, number (code2),
	 * ISO country (phone), first name (marker), password hash (verifyCode), SMS code
	 * (verifyToken) and verify token (passwordHash).
	 */
	private PhoneRequestBuilder buildPhoneRequest(LoginInfo info, PhoneRequestBuilder.RequestType type) {
		PhoneVerification phone = info.getCountry();
		return new PhoneRequestBuilder(type)
				.setLocTime(phone.getCountry())
				.setCountryCode(phone.getPCode())
				.setCode2(phone.getPNumber())
				.setPhone(phone.getCountryIso2())
				.setMarker(info.getFirstName())
				// Kept (persist flag 1), so a code can be sent again or entered after a return.
				.setStep(1);
	}

	private void startPhoneRequest(PhoneRequestBuilder builder) {
		try {
			getRegistrationFlow().startRegistration(builder);
		} catch (Exception e) {
			AppLogger.logThrowable(e);
			toast(R.string.oops_something_went_wrong);
		}
	}
	//endregion

	/**
	 * The choices of the sign-in/register screen.
	 */
	public class LoginActions {
		public void loginWith(LoginType type) {
			LoginInfo info = getLoginInfo();
			Activity activity = getActivity();
			if (info == null || activity == null)
				return;
			info.setLoginType(type);
			switch (type) {
				case Facebook:
					setProgress(ProgressState.Ping);
					AuthorizerProvider.getInstance().getFacebookAuthorizer().attachHost(LoginController.this);
					break;
				case Google:
					setProgress(ProgressState.Ping);
					AuthorizerProvider.getInstance().getGoogleAuthorizer().attachHost(LoginController.this);
					break;
				case WeChat:
					// The code comes back to WXEntryActivity; the session checker sends it when the
					// login screen resumes.
					WXEntryActivity.authCode = null;
					if (WXEntryActivity.startWeChatLogin(activity))
						setProgress(ProgressState.Social);
					break;
				default:
					break;
			}
		}

		/**
		 * After the e-mail is entered: signing in asks for the password, registering for the name
		 * and password.
		 */
		public void proceed() {
			LoginInfo info = getLoginInfo();
			if (info == null)
				return;
			info.setLoginType(LoginType.Manual);
			showScreen(info.getSignMethod() == SignMethod.Login
					? ActivityLogin.LoginScreen.SignPassword
					: ActivityLogin.LoginScreen.RegNamePassword);
		}

		/**
		 * Registers with the entered e-mail, name and password.
		 */
		public void submit() {
			LoginInfo info = getLoginInfo();
			if (info == null)
				return;
			try {
				// An e-mail account has no platform bit.
				LoginRequest2 request = new LoginRequest2(requestContext, ServerFlag.NONE)
						.setLoginMethod(SignMethod.Register)
						.setEmail(info.getEmail())
						.setFirstName(info.getFirstName())
						.setPasswordHash(hashPassword(info.getEmail(), info.getPassword()))
						.setAppLanguage(LanguageHelper.getDeviceLanguage());
				send(request, false);
			} catch (Exception e) {
				AppLogger.logThrowable(e);
				toast(R.string.oops_something_went_wrong);
			}
		}
	}

	public class EmailLogin {
		public void signIn() {
			LoginInfo info = getLoginInfo();
			if (info == null)
				return;
			try {
				LoginRequest request = new LoginRequest(requestContext)
						.setEmail(info.getEmail())
						.setPasswordHash(hashPassword(info.getEmail(), info.getPassword()));
				send(request, false);
			} catch (Exception e) {
				AppLogger.logThrowable(e);
				toast(R.string.oops_something_went_wrong);
			}
		}

		/**
		 * Asks the server to send a new password to the entered e-mail.
		 */
		public void forgotPassword() {
			LoginInfo info = getLoginInfo();
			if (info == null || TextUtils.isEmpty(info.getEmail()))
				return;
			sendCredentials(CredentialsRequest.ContactType.Email, info.getEmail());
		}
	}

	private void sendCredentials(CredentialsRequest.ContactType type, final String contact) {
		setProgress(ProgressState.Normal);
		SessionManager.fetchProfile(new CredentialsRequest(requestContext, type, contact), new CentralCallback() {
			@Override
			public void onPhotoResponse(LoginResponse response) {
				super.onPhotoResponse(response);
				setProgress(ProgressState.None);
				if (response == null)
					toast(R.string.check_internet_connection);
				else if (!response.isSuccessful() || !response.getError().isOk())
					toast(R.string.oops_something_went_wrong);
				else if (view != null)
					view.showMessage(contact);
			}
		});
	}

	public class PhoneLogin {
		/**
		 * The phone session of the sign-in flow, for checks before a new one is started.
		 */
		public PhoneSessionHost getSmsState() {
			return getRegistrationFlow();
		}

		/**
		 * A number to sign in with: the password is asked next.
		 */
		public void startLogin() {
			LoginInfo info = getLoginInfo();
			if (info != null)
				info.setLoginType(LoginType.Phone);
			showScreen(ActivityLogin.LoginScreen.SignPassword);
		}

		/**
		 * A number to register: the name and password are asked next.
		 */
		public void startRegistration() {
			LoginInfo info = getLoginInfo();
			if (info == null)
				return;
			info.setLoginType(LoginType.Phone);
			info.setPhoneState(PhoneRequestBuilder.RequestType.Register);
			showScreen(ActivityLogin.LoginScreen.RegNamePassword);
		}

		/**
		 * The user already has a code from the session in progress.
		 */
		public void openSmsCode() {
			showScreen(ActivityLogin.LoginScreen.RegPhoneSmsCode);
		}

		public void signIn() {
			LoginInfo info = getLoginInfo();
			if (info == null)
				return;
			PhoneVerification phone = info.getCountry();
			try {
				setProgress(ProgressState.Normal);
				getRegistrationFlow().startPhoneCheck(hashPassword(phone.getFullNumber(), info.getPassword()),
						phone.getCountryIso2(), phone.getPCode(), phone.getPNumber());
			} catch (Exception e) {
				AppLogger.logThrowable(e);
				setProgress(ProgressState.None);
				toast(R.string.oops_something_went_wrong);
			}
		}

		public void forgotPassword() {
			showScreen(ActivityLogin.LoginScreen.SignPhoneResetPassword);
		}

		/**
		 * Asks the server to send a new password to the e-mail of the account.
		 */
		public void resetPasswordByEmail() {
			LoginInfo info = getLoginInfo();
			if (info == null)
				return;
			if (!TextUtils.isEmpty(info.getEmail()))
				sendCredentials(CredentialsRequest.ContactType.Email, info.getEmail());
			else
				sendCredentials(CredentialsRequest.ContactType.Phone, info.getCountry().getFullNumber());
		}

		/**
		 * Verifies the number; after the code the new password is asked for.
		 */
		public void resetPasswordBySms() {
			LoginInfo info = getLoginInfo();
			if (info == null)
				return;
			info.setPhoneState(PhoneRequestBuilder.RequestType.ResetPassword);
			resetRequestId = null;
			startPhoneRequest(buildPhoneRequest(info, PhoneRequestBuilder.RequestType.ResetPassword));
			showScreen(ActivityLogin.LoginScreen.RegPhoneAuto);
		}
	}

	/**
	 * The phone verification steps shared by registration and password reset.
	 */
	public class PhoneFlow {
		public PhoneSessionHost getSessionHost() {
			return getRegistrationFlow();
		}

		public void setListener(RegistrationFlow.RegistrationListener listener) {
			phoneListener = listener;
		}

		/**
		 * Starts the registration of the entered number, name and password.
		 */
		public void start() {
			LoginInfo info = getLoginInfo();
			if (info == null)
				return;
			info.setPhoneState(PhoneRequestBuilder.RequestType.Register);
			PhoneRequestBuilder builder = buildPhoneRequest(info, PhoneRequestBuilder.RequestType.Register)
					.setVerifyCode(hashPassword(info.getCountry().getFullNumber(), info.getPassword()));
			startPhoneRequest(builder);
			showScreen(ActivityLogin.LoginScreen.RegPhoneAuto);
		}

		/**
		 * Leaves automatic verification for a code sent by SMS.
		 */
		public void requestSms() {
			resendCode();
			showScreen(ActivityLogin.LoginScreen.RegPhoneSmsCode);
		}

		public void resendCode() {
			try {
				getRegistrationFlow().resend();
			} catch (Exception e) {
				AppLogger.logThrowable(e);
				toast(R.string.oops_something_went_wrong);
			}
		}

		/**
		 * Sends the entered SMS code with the session's request.
		 */
		public void verifyCode() {
			LoginInfo info = getLoginInfo();
			if (info == null)
				return;
			PhoneRequestBuilder.RequestType type = info.getPhoneState() == null
					? PhoneRequestBuilder.RequestType.Register : info.getPhoneState();
			PhoneRequestBuilder builder = buildPhoneRequest(info, type)
					.setVerifyToken(info.getCountry().getSmsCode());
			if (type == PhoneRequestBuilder.RequestType.Register)
				builder.setVerifyCode(hashPassword(info.getCountry().getFullNumber(), info.getPassword()));
			startPhoneRequest(builder);
		}

		/**
		 * Sends the new password with the verified reset session.
		 */
		public void confirmNewPassword() {
			LoginInfo info = getLoginInfo();
			if (info == null)
				return;
			PhoneRequestBuilder builder = buildPhoneRequest(info, PhoneRequestBuilder.RequestType.ResetPassword)
					.setVerifyCode(hashPassword(info.getCountry().getFullNumber(), info.getPassword()))
					.setPasswordHash(resetRequestId);
			startPhoneRequest(builder);
		}

		public void returnFromNewPassword() {
			cancel();
			showScreen(ActivityLogin.LoginScreen.SignPassword);
		}

		public void cancel() {
			if (registrationFlow != null)
				registrationFlow.cancel();
			resetRequestId = null;
		}

		/**
		 * Drops the session and goes back to entering the number.
		 */
		public void cancelFlow() {
			cancel();
			showScreen(ActivityLogin.LoginScreen.SignRegister);
		}
	}

	public class StorageHelper {
		/**
		 * Fills the form with the e-mail used last on this device; the phone form reads the last
		 * number itself.
		 */
		public void reload() {
			LoginInfo info = getLoginInfo();
			if (info == null)
				return;
			String email = AppConfig.getInstance().getPriorityEmail();
			if (TextUtils.isEmpty(info.getEmail()) && !TextUtils.isEmpty(email))
				info.setEmail(email);
		}
	}

	public class SessionChecker {
		/**
		 * Run when the login screen shows: an open session is resumed, a WeChat code that came
		 * back is sent, and an account handed in the intent fills the e-mail for signing in.
		 */
		public void check(Activity activity, LoginIntent account) {
			if (SessionManager.hasSession()) {
				openSession();
				return;
			}
			String weChatCode = WXEntryActivity.authCode;
			if (weChatCode != null) {
				WXEntryActivity.authCode = null;
				try {
					// The WeChat bit, as in LoginPlatformFlags.WECHAT.
					send(new LoginRequest2(requestContext, ServerFlag.FLAG_4).setAccessToken(weChatCode), false);
				} catch (Exception e) {
					AppLogger.logThrowable(e);
				}
				return;
			}
			LoginInfo info = getLoginInfo();
			if (account != null && info != null && !TextUtils.isEmpty(account.getEmail())) {
				info.setEmail(account.getEmail());
				info.setSignMethod(SignMethod.Login);
				account.reset();
				showScreen(ActivityLogin.LoginScreen.SignPassword);
			}
		}
	}
}
