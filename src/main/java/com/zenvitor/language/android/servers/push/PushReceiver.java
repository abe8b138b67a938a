/*
 * Decodes a push payload and routes it by its ptype to a handler. Chat pieces are applied to the
 * local web data, text and localized text become notifications, and question or exercise moments
 * become notifications too. Each handler first checks that the payload's user is the last user id
 * in AppConfig and drops the payload otherwise. The origin tag, "G" from FirebaseIntentService or
 * "J" from JPushReceiver, only reaches the chat piece path.
 */
package com.zenvitor.language.android.servers.push;

import android.text.TextUtils;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.json.model.LocalizedText;
import com.zenvitor.language.android.entities.chat.ChatEntry;
import com.zenvitor.language.android.entities.chat.ChatEntryImpl;
import com.zenvitor.language.android.entities.profile.LessonProgress;
import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.entities.profile.ProfileInfo;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.servers.ServerRegistry;
import com.zenvitor.language.android.servers.notifications.NotificationChannelType;
import com.zenvitor.language.android.servers.notifications.NotificationRequest;
import com.zenvitor.language.android.servers.web.notify.QueryOptions;
import com.zenvitor.moment.model.info.MomentInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class PushReceiver {
	private static final String USER_ID = "user_id";
	private static final String PIECE = "p";
	private static final String MESSAGE = "m";
	private static final String REQWORK = "reqwork";
	private static final String PUSH_TYPE = "ptype";
	private static final String DLINK = "dlink";

	/**
	 * Types 0 and 1 both carry a chat piece: flat in the message for 0, and as JSON text under "p"
	 * for 1. Type 3 nests its localized text as JSON text under "m", while type 4 keeps plain text
	 * there. A missing ptype counts as 0, and unknown types are ignored.
	 */
	public void receive(String msgJson, String origin) {
		try {
			if (!StringUtils.isEmpty(msgJson)) {
				JSONObject msg = new JSONObject(msgJson);
				int type = msg.optInt(PUSH_TYPE, 0);
				switch (type) {
					case 0:
						receivePiece(msg, origin);
						break;
					case 4:
						receiveText(msg.optString(USER_ID), msg);
						break;
					case 1:
						receivePiece(new JSONObject(msg.optString(PIECE)), origin);
						break;
					case 3:
						receiveLocalizedText(msg.optString(USER_ID), new JSONObject(msg.optString(MESSAGE)));
						break;
					case 11:
						receiveEQ(msg);
						break;
				}
			}
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
	}

	/**
	 * The moment's owner id chooses the account, and nothing is shown when that profile's state is
	 * 0.
	 */
	private void receiveEQ(JSONObject msg) {
		try {
			MomentInfo moment = new MomentInfo(msg);
			String userId = moment.getOwnerId();

			if (!isLastUser(userId))
				return;

			ProfileContext profile = getAccountContext(userId);
			ProfileInfo pi = profile.getProfileInfo();
			if (pi.getState() == 0)
				return;
			int type = moment.getPtp();
			boolean should = true;
			LessonProgress lp = pi.getLessonProgress();
			// Questions (post type 3) and exercises (4) notify only when their matching setting
			// equals 1; any other post type always notifies.
			switch (type) {
				case 3: // question
					should = lp.getQuestionsNotifications() == 1;
					break;
				case 4: // exercise
					should = lp.getExercisesNotifications() == 1;
					break;
			}

			if (should)
				notify(new NotificationRequest(profile, NotificationChannelType.QUESTIONS_EXERCISES,
						ENotificationReason.MESSAGE_NEW).setMoment(moment));
		} catch (JSONException e) {
			AppLogger.logErrorOf(e);
		}
	}

	private static void notify(NotificationRequest request) {
		ServerRegistry.getInstance().getNotifications().showNotification(request);

	}

	private void receiveLocalizedText(String userId, JSONObject msg) {
		if (!isLastUser(userId))
			return;
		try {
			ProfileContext profile = getAccountContext(userId);
			// The profile's language picks the text. When the language is null or has no text, the
			// message's default text is used.
			final String login = LanguageHelper.resolveLanguage(profile);
			LocalizedText message = new LocalizedText(msg);
			String text = null;
			if(login != null)
				text = message.getText(login);

			if(TextUtils.isEmpty((text)))
				text = message.getDefaultText();

			notify(NotificationRequest.create(profile, NotificationChannelType.RAW_TEXT).setTextNotification(new TextNotification(text)));
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
	}

	private void receiveText(String userId, JSONObject msg) {
		if (!isLastUser(userId))
			return;
		String text = msg.optString(MESSAGE);
		ProfileContext profile = getAccountContext(userId);

		// Empty text skips both steps. Otherwise the request-work flag is stored on the profile
		// before notifying, with 0 stored when reqwork is missing, and a missing dlink becomes "".
		if (!TextUtils.isEmpty(text)) {
			try {
				profile.getWorkState().setRequestWork(msg.optInt(REQWORK, 0));
				notify(NotificationRequest.create(profile, NotificationChannelType.RAW_TEXT)
						.setTextNotification(new TextNotification(text).setDlink(msg.optString(DLINK))));
			} catch (Exception e) {
				AppLogger.logThrowable(e);
			}
		}
	}

	private void receivePiece(JSONObject msg, String origin) {
		ChatEntryImpl entry = ChatEntryImpl.fromJson(msg, origin);
		// The target user id comes from the entry's extra field.
		String userId = entry.getExtra();
		if (!isLastUser(userId))
			return;

		ProfileContext profile = getAccountContext(userId);

		// Only entries with a positive id, for a loaded and active profile, are applied. Each is
		// sent through the web layer as a one-item list flagged as coming from push.
		if (entry.getEntryId() > 0 && profile != null && !profile.isInactive()) {
			try {
				List<ChatEntry> pieces = new ArrayList<ChatEntry>(1);
				pieces.add(entry);

				QueryOptions options = new QueryOptions().setItems(pieces)
						.setFromPush(true);
				profile.getWebProvider().getWeb().applyChanges(options);

			} catch (Exception e) {
				AppLogger.logThrowable(e);
			}
		}
	}

	/**
	 * A null or empty id never matches.
	 */
	private static boolean isLastUser(String userID) {
		return !StringUtils.isEmpty(userID)
				&& userID.equals(AppConfig.getInstance().getLastUserId());
	}

	private ProfileContext getAccountContext(String userId) {
		return SessionManager.getProfileById(userId);
	}
}
