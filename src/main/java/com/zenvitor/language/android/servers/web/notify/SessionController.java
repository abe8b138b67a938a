/*
 * Connects the session interface to a ProfileManager and a ServerHub. Profile lookups and updates
 * go straight to the manager. sendRequest runs a web request and logs the profile in from a good
 * response. setProfile clears the current user's state and then opens a session for a new profile.
 * The busy counter is shared by setProfile and stop(), and both sendRequest and setProfile may
 * call clearCachedStorage to blank the token kept in FileStore.
 */
package com.zenvitor.language.android.servers.web.notify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.zenvitor.android.common.http.response.ApiError;
import com.zenvitor.android.common.help_classes.AppUtils;
import com.zenvitor.android.common.help_classes.permissions.PermissionType;
import com.zenvitor.android.common.servers.central.download.FlaggedDownloadItem;
import com.zenvitor.android.common.session.FileStore;
import com.zenvitor.android.common.session.Session;
import com.zenvitor.language.android.ProgramController;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.cache.DataScopeLookup;
import com.zenvitor.language.android.data_access_layer.phrases.ResourceLoader;
import com.zenvitor.language.android.entities.profile.ProfileHelper2;
import com.zenvitor.language.android.entities.profile.ProfileHolder;
import com.zenvitor.language.android.entities.profile.ProfileInfo;
import com.zenvitor.language.android.entities.profile.ProfileManager;
import com.zenvitor.language.android.entities.profile.ProfileUpdate;
import com.zenvitor.language.android.entities.profile.ResultBundle;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.help_classes.endpoints.AppPreferences;
import com.zenvitor.language.android.rest.ExecutableRequest;
import com.zenvitor.language.android.rest.response.AuthResponse;
import com.zenvitor.language.android.servers.ServerHub;
import com.zenvitor.language.android.servers.TimeListener;
import com.zenvitor.language.android.servers.session.connection.SessionBroadcaster;
import com.zenvitor.language.android.ui.activities.ActivityAutomatedTests;
import com.zenvitor.language.android.ui.activities.ActivityProgress;
import com.zenvitor.language.android.ui.grp_login.ActivityLogin;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implements servers.session.SessionController on top of a ProfileManager. setProfile runs at most once until
 * stop() resets the busy flag.
 */
public class SessionController implements com.zenvitor.language.android.servers.session.SessionController {

	/**
	 * setProfile casts this to ProgramController, so the object passed in must be that application
	 * class.
	 */
	private Context context;
	private ServerHub serverSession;
	private ProfileManager profileStore;
	private TimeListener timeReceiver;
	/**
	 * 0 means setProfile may run and 1 means it has started; only setProfile's compareAndSet and
	 * stop() change it.
	 */
	private final AtomicInteger busy = new AtomicInteger(0);

	/**
	 * Builds its own ProfileManager, so profile state lives only in this controller.
	 */
	public SessionController(Context context, ServerHub serverSession) {
		this.context = context;
		this.serverSession = serverSession;
		this.profileStore = new ProfileManager();

		this.timeReceiver = new TimeListener();
		IntentFilter timeFilter = new IntentFilter(Intent.ACTION_TIME_CHANGED);
		timeFilter.addAction(Intent.ACTION_TIME_TICK);
		timeFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		// The TimeListener receives clock changes, the system's once-a-minute tick and time-zone
		// changes for as long as the context keeps it registered.
		context.registerReceiver(timeReceiver, timeFilter);
	}

	@Override
	public ProfileHolder findProfile(String tag) {
		return profileStore.loadProfile(tag);
	}

	@Override
	public void setCurrent(ProfileUpdate pu) {
		profileStore.submitProfileUpdate(pu);
	}

	@Override
	public boolean isValid(ProfileUpdate pu) {
		// The boolean is whatever updateLocalProfile reports.
		return profileStore.updateLocalProfile(pu);
	}

	@Override
	public boolean isActive(ProfileUpdate pu) {
		// The boolean is whatever updateProfile reports.
		return profileStore.updateProfile(pu);
	}

	@Override
	public void clear() {
		profileStore.refreshCurrent();
	}

	@Override
	public void stop() {
		busy.set(0);
	}

	/**
	 * Вызов веб-запроса. Из ответа WEB сервера загружается профиль. В случае ошибки
	 * в ответе сервера, возвращаемый результат будет иметь статус Ошибка
	 * @param req запрос, для выполнения
	 * @return возвращает ответ от сервера в виде структуры AuthResponse
	 */
	@Override
	public AuthResponse sendRequest(ExecutableRequest req) {
		AuthResponse resp = null;
		try {
			// If fetchResponse throws, the outer catch logs the error and leaves resp unchanged,
			// since nothing was assigned.
			resp = req.fetchResponse();
			// Если операция не прошла, сообщаем о техработах или ставим ошибку
			if (resp == null || !resp.isSuccessful()) {
				// A maintenance notice is broadcast and the response is returned without the
				// generic error, so callers can tell maintenance apart from failure.
				if (resp.getMaintenance() != null) {
					SessionBroadcaster.sendMaintenance(context, resp.getMaintenance());
					return resp;
				}
				// Code 8 with the contact-support text is the generic failure used all through
				// this method.
				resp.setError(ApiError.of(
						8,
						AppUtils.getStringById(R.string.oops_something_broke_contact_support)));
				return resp;
			}

			// The transport worked but the API reported an error, so the response is returned as
			// it came and no login is tried.
			if (!resp.getError().isOk())
				return resp;

			try {
				ProfileHolder ph = profileStore.login(resp);
				if (ph != null) {
					ProfileInfo pi = ph.getProfileInfo();
					if (pi != null) {
						String fileName;
						// Status 1 or 2 marks the response as pending. If the profile has a file
						// name, its image is queued for download when missing and an
						// "ActionProfileImage" broadcast carries the profile tag. An image failure
						// is only logged.
						if (pi.getAccountStatus() == 1
								|| pi.getAccountStatus() == 2) {
							resp.setPending(true);
							fileName = pi.getFileName();
							if (!TextUtils.isEmpty(fileName)) {
								try {
									DataScopeLookup globals = ph.getSession().getDataScopeLookup();
									String profileImgUrl = globals.getUrl(fileName);
									ResourceLoader.downloadIfMissing(new FlaggedDownloadItem(profileImgUrl));
									Bundle bndl = new Bundle();
									bndl.putString("Tag", pi.getTag());
									Intent intent = new Intent().setAction("ActionProfileImage").putExtras(bndl);
									LocalBroadcastManager.getInstance(AppUtils.getAppContext()).sendBroadcast(intent);
								} catch (Exception err) {
									AppLogger.logThrowable(err);
								}
								return resp;
							}
						}
						else if (pi.getAccountStatus() == 0 && AppConfig.getInstance().getAlreadyBan() >= 2) {
							// При наличии прежних блокировок отказываем в доступе
							resp.setError(ApiError.of(8, AppUtils.getStringById(R.string.already_have_bans)));
							clearCachedStorage();
						}
					}
				}
			} catch (Exception err) {
				AppLogger.logThrowable(err);
				// Any failure while logging in turns a successful response into the generic code 8
				// error.
				resp.setError(ApiError.of(
						8,
						AppUtils.getStringById(R.string.oops_something_broke_contact_support)));
			}
		} catch (Exception err) {
            AppLogger.logThrowable(err);
            if (resp != null)
	            resp.setError(ApiError.of(
			            8,
			            AppUtils.getStringById(R.string.oops_something_broke_contact_support)));
		}
		return resp;
	}

	/**
	 * Формирование сессии для профайла
	 * @param prof Профайл
	 */
	@Override
	public void setProfile(final ResultBundle prof) {
		// Если вызов уже произошел, повторно не выполняем
		if (!busy.compareAndSet(0, 1))
			return;

		ProgramController app = (ProgramController)context;
		// Marks the application inactive before the current user's state is cleared.
		app.setActive(false);
		// При необходимости отображаем прогресс авторизации
		Activity cur = app.getCurrentActivity();

		boolean hasActivity = (cur != null);

		// Прогресс не показываем при автотестах, без активности и на экране входа
		boolean needProgress = !ActivityAutomatedTests.running.get() &&
									cur != null &&
									!(cur instanceof ActivityLogin);
		if (needProgress) {
			Intent progress = new Intent(cur, ActivityProgress.class);
			// Starts the progress screen in a new task with the back stack cleared, then closes
			// the current activity.
			progress.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			cur.startActivity(progress);
			cur.finish();
		}

		try {
			// Each clean-up step has its own try, so one failure does not skip the steps after it.
			serverSession.getNotifications().cancelAll();
		}catch(Exception err){
			AppLogger.logThrowable(err);
		}

		try{
			AppPreferences pref = ProfileHelper2.createSessionKey(prof.getUser());
			// Builds the session key for the new user; it is only changed if it is in admin mode.
			clearPendingFlag(pref);
		}catch(Exception err){
			AppLogger.logThrowable(err);
		}

		try {
			clearCachedStorage();
		} catch (Exception err) {
			AppLogger.logThrowable(err);
		}

		final boolean callFromActivity = hasActivity;
		if (!needProgress){
			profileStore.openProfile(context, prof, callFromActivity);
		} else{
			// With a progress screen, openProfile runs on the main thread 500 ms after that screen
			// is started. Without one, it runs at once on the calling thread.
			Handler h = new Handler(context.getMainLooper());
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					profileStore.openProfile(context, prof, callFromActivity);
				}
			}, 500);
		}
	}

	// Сбрасывает пользователя в файловом хранилище, если доступ к нему разрешен
	private static void clearCachedStorage(){
		// Needs both the STORAGE permission and FileStore.hasCounter(); otherwise nothing is
		// touched. Errors are printed but not rethrown.
		if (((ProgramController)AppUtils.getApplication()).getAppServices().isGranted(PermissionType.STORAGE) &&
				FileStore.hasCounter()){
			try {
				Session sd = FileStore.load();
				sd.getAccount().setToken("");
				FileStore.save(sd);
			}catch(Exception err){
				err.printStackTrace();
			}
		}
	}

	/**
	 * Blanks the auth token only in admin mode; other preferences are left as they are.
	 */
	private static void clearPendingFlag(AppPreferences p){
		if (p.isAdminMode()){
			p.setAuthToken("");
		}
	}

}
