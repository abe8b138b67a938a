/*
 * Sends a report about another user and records it in analytics. run looks up the reporter's
 * profile and logs an "Action Report" event with the action, source, score and both genders. It
 * then posts a ReportUserRequest synchronously and remembers whether the request succeeded.
 * getName runs the report itself and returns a thank-you or failure string, so each call repeats
 * the request on the calling thread.
 */
package com.zenvitor.language.android.servers.report;

import com.zenvitor.chat.callbacks.tasks.NamedTask;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.core.ServiceBase;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.profile.HasCounter;
import com.zenvitor.language.android.entities.profile.ProfileHelper;
import com.zenvitor.language.android.entities.profile.ProfileInfo;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.rest.request.ReportUserRequest;
import com.zenvitor.language.android.rest.response.SimpleResponse;
import com.zenvitor.language.android.servers.ServerRegistry;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UserReport extends ServiceBase implements NamedTask, Runnable {
	/**
	 * Set through setName and sent as the request's content type.
	 */
	private String name;
	private boolean reported;
	private String action;
	private String details;
	private String userId;
	private String source;
	private int myGender;
	private int opponentGender;

	UserReport(ProfileSession session, String action, String details, String source,
			String userId, int myGender, int opponentGender) {
		super(session);
		this.action = action;
		this.details = details;
		this.source = source;
		this.userId = userId;
		this.myGender = myGender;
		this.opponentGender = opponentGender;
	}

	@Override
	public String getName() {
		run();
		return ProgramAccess.getStringById(reported ? R.string.thank_you_for_reporting_this_user : R.string.report_sending_failed);
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public void run() {
		ProfileInfo profileInfo = getProfile().getInfo();
		// Without profile info, nothing is logged or sent and reported keeps its value, which is
		// false for a new report.
		if (profileInfo == null) {
			return;
		}
		String myGenderStr = ChatEnums.Gender.getGenderName(myGender);
		String opponentGenderStr = ChatEnums.Gender.getGenderName(opponentGender);
		int score = ProfileHelper.computeScore((HasCounter) profileInfo);
		ServerRegistry.getInstance();
		int scoreThreshold = ServerRegistry.getProvider().getBeLevel();
		// 1 when the reporter's score reaches the provider's threshold, else 0. For example, score
		// 40 with threshold 30 gives 1. This flag is sent as the request version.
		int userScore = score >= scoreThreshold ? 1 : 0;
		Map<String, String> event = new HashMap<String, String>();
		event.put("Action", action);
		event.put("Source", source);
		event.put("User score", String.format(Locale.US, "%d", score));
		event.put("My gender", myGenderStr);
		event.put("Opponent gender", opponentGenderStr);
		// The event is logged before the request, so it is recorded even when sending fails.
		Analytics.logEventWithParams("Action Report", event);
		try {
			ReportUserRequest request = new ReportUserRequest(getProfile().getAuth());
			request.setContentType(name);
			request.setVersion(userScore);
			request.setUserId(userId);
			// Joins both fields, so action spam with details links gives "spam (links)". Null
			// details show as "null".
			request.setReason(String.format("%s (%s)", action, details));
			request.setMySex(myGender);
			request.setUserSex(opponentGender);
			SimpleResponse result = (SimpleResponse) request.execute();
			reported = result != null && result.isSuccessful();
		}
		catch (Exception ex) {
			// A failed request is only logged, and reported keeps its previous value.
			AppLogger.logThrowable(ex);
		}
	}
}
