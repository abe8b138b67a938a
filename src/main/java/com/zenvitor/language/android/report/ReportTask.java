/*
 * Sends a report in the background and shows a thank-you toast when sending succeeds. Type 0
 * reports go through the profile's chat module as a ReportBuilder. Every other type is treated as
 * a CommentReport and submitted through the schedule of the moment chat connection. Any exception
 * is logged and makes the task return null, so onPostExecute shows nothing.
 */
package com.zenvitor.language.android.report;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.servers.report.ReportBuilder;

public class ReportTask extends AsyncTask<Void, Void, String> {

	private final ProfileSession profile;
	private final ReportBase report;

	@Override
	protected String doInBackground(Void... voids) {
		return sendReport(voids);
	}

	public ReportTask(ProfileSession profile, ReportBase report) {
		this.profile = profile;
		this.report = report;
	}

	protected String sendReport(Void... voids) {
		try {
			if (report.getType() == 0) {
				return profile.getChatModule().describeTask(new ReportBuilder(profile)
						.setAction(report.getReason())
						.setDetails(report.getReasonSource())
						.setSource(report.getSource())
						.setUserId(report.getOpponentId())
						.setMyGender(report.getCurrentGender())
						.setOpponentGender(report.getOpponentGender())
				);
			} else {
				// A report of nonzero type that is not a CommentReport fails this cast; the catch
				// below logs the error and returns null.
				CommentReport cr = (CommentReport) report;
				// Comment report types 1 and 2 are sent as 0 and 1
				int type;
				if (cr.getType() == 1) {
					type = 0;
				} else if (cr.getType() == 2) {
					type = 1;
				} else {
					// Any other comment type is passed on as -1.
					type = -1;
				}
				profile.getMomentChatConnection().getSchedule().submitReport(cr.getCommentId(), cr.getPostId(), type, report.getReason(), report.getCurrentGender(), report.getOpponentGender(), report.getOpponentId());
			}
		} catch (Exception ex) {
			// Failures are logged, and no thank-you text is returned.
			AppLogger.logThrowable(ex);
			return null;
		}
		// Both paths reach this line on success, so either kind of report gets the same thank-you
		// text.
		return ProgramAccess.getString(R.string.thank_you_for_reporting_this_user);
	}

	@Override
	protected void onPostExecute(String message) {
		super.onPostExecute(message);
		if (!TextUtils.isEmpty(message))
			ProgramAccess.showToast(message, Toast.LENGTH_SHORT);
	}
}
