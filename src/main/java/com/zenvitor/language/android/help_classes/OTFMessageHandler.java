/*
 * Singleton receiver that queues one-time messages sent by the server and shows them one at a time
 * as dialogs. addMessages parses a JSON array, sorts it by ascending priority and queues each new
 * reference name. showNext is called directly or when a matching local broadcast arrives; it takes
 * the next name and opens that message's dialog. Dismissing the dialog records the name in the
 * profile preferences, removes it from the map and calls showNext again, so the queue drains one
 * dialog at a time.
 */
package com.zenvitor.language.android.help_classes;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.android.common.json.model.LocalizedText;
import com.zenvitor.android.common.json.models.OtfMessage;
import com.zenvitor.android.common.ui.dialogs.DialogCounter;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.dialogs.DialogHolder;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.chat.dispatch.ListItem;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.authorize.AuthorizationManager;
import com.zenvitor.language.android.controllers.VoicePlayer;
import com.zenvitor.language.android.entities.profile.ProfileHolder;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.ui.activities.HPActivityBase;
import com.zenvitor.language.android.ui.activities.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONObject;

public class OTFMessageHandler extends BroadcastReceiver {
	public static final OTFMessageHandler INSTANCE = new OTFMessageHandler();

	private final Comparator<OtfMessage> comparator = new Comparator<OtfMessage>() {
		@Override
		public int compare(OtfMessage lhs, OtfMessage rhs) {
			return comparePriority(lhs, rhs);
		}

		public int comparePriority(OtfMessage lhs, OtfMessage rhs) {
			// Lower priority values sort first; for example, priorities 3, 1, 2 come out as 1, 2,
			// 3.
			return lhs.getPriority() - rhs.getPriority();
		}
	};

	private DialogHolder dialog;
	private final Queue<String> pendingQueue = new ConcurrentLinkedQueue<>();
	private final Map<String, OtfMessage> messagesByRef = new HashMap<>();
	private final OtfMessageFactory messageFactory = new OtfMessageFactory();
	/**
	 * Class names of the activities that may host a dialog; the constructor adds only
	 * MainActivity.
	 */
	private final Set<String> allowedActivities = new HashSet<>();

	private OTFMessageHandler() {
		allowedActivities.add(MainActivity.class.getName());
	}

	public void register(LocalBroadcastManager instance) {
		// Only broadcasts with action ChatOtf sent through this local manager reach onReceive.
		instance.registerReceiver(this, new IntentFilter("ChatOtf"));
	}

	private static class OtfMessageFactory implements JsonWrapper.ListFactory {

		@Override
		public Object build(String key, JSONObject json) {
			return parseMessage(key, json);
		}

		@Override
		public List<OtfMessage> create() {
			return new ArrayList<>();
		}

		public OtfMessage parseMessage(String key, JSONObject json) {
			return new OtfMessage(json);
		}
	}

	public void addMessages(ProfileSession profile, JSONArray data) {

		if (data == null || profile == null)
			return;

		try {
			List<OtfMessage> messages = parseMessages(data);
			if (messages != null && messages.size() > 0) {
				Set<String> dismiss = profile.getPreferences().getOtfGuidSet();
				messageAdded:
				for (OtfMessage msg : messages) {
					// A message is skipped if it has no reference name, if its name is already in
					// the map (queued or showing), or if the profile dismissed it earlier.
					if (TextUtils.isEmpty(msg.getRefName())
							|| messagesByRef.containsKey(msg.getRefName())
							|| dismiss.contains(msg.getRefName()))
						continue messageAdded;

					AppLogger.logInfoMessage("Added = " + msg.getRefName());
					messagesByRef.put(msg.getRefName(), msg);
					pendingQueue.add(msg.getRefName());
				}
			}
		} catch (Exception e) {
			// Any parse or preference failure is logged and ends the batch; messages added before
			// the failure stay queued.
			AppLogger.logThrowable(e);
		}
	}

	public boolean hasPending() {
		return !pendingQueue.isEmpty();
	}

	public void showNext(HPActivityBase activity) {

		// Returning before the poll leaves the message in the queue for a later call.
		if (activity == null || !hasPending() || !activity.equals(ProgramAccess.getProgramController().getCurrentActivity()))
			return;

		if (DialogCounter.instance.getCount() != 0 || VoicePlayer.playing || AuthorizationManager.isMaintenance()) // block multiple dialogs
			return;

		if (!allowedActivities.contains(activity.getClass().getName()))
			return;

		ProfileHolder profile = activity.getSession();
		String ref = pendingQueue.poll();
		final OtfMessage msg = messagesByRef.get(ref);

		// A name with no stored message is discarded, and the next one is tried by recursion.
		if (msg == null) {
			showNext(activity);
			return;
		}

		{
			Map<String, String> params = new HashMap<>();
			params.put("RefName", msg.getRefName());
			Analytics.logEventWithParams("Show OTF", params);
		}

		String lng = getUserKey();
		String title = resolveText(msg.getTitle(), lng);
		String text = resolveText(msg.getText(), lng);
		// Button labels come from a localized JSON text; an empty buttons field gives no extra
		// buttons.
		List<Pair<String, String>> buttons = msg.getButtons().isEmpty() ? null : parseButtons(msg.getButtons().getLocalized(), lng);
		showDialog(profile, activity, msg.getRefName(), title, text, buttons);
	}

	private String getUserKey() {
		return LanguageHelper.getProfileLanguage();
	}

	private void showDialog(final ProfileHolder profile, final HPActivityBase activity, final String ref, String title, String text, final List<Pair<String, String>> buttons) {

		// Only one message dialog is open at a time; the dismiss listener clears this field.
		if (dialog != null)
			return;

		DialogView dialogView = new DialogView(activity);
		dialogView.setButtonsOrientation(DialogView.ButtonsOrientation.Vertical);
		dialogView.setTitle(title);

		// content
		View context = LayoutInflater.from(activity).inflate(R.layout.layout_otf_text, null);
		TextView txt = (TextView) context.findViewById(R.id.txt);
		txt.setText(text);
		dialogView.setContentView(context);

		// buttons
		if (buttons != null && !buttons.isEmpty()) {
			for (final Pair<String, String> button : buttons) {
				// Each button shares its value through AppInfo.ShareHelper, logs any failure and
				// then dismisses, which runs the dismiss listener below.
				dialogView.addButton(3, button.first, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							AppInfo.ShareHelper.share(activity, button.second);
						} catch (Exception e) {
							AppLogger.logThrowable(e);
						}
						dialog.dismiss();
					}
				});
			}
		}

		dialogView.addButton(2, ProgramAccess.getString(R.string.ok), null);

		dialog = DialogHelper.showDialogView(activity, dialogView);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Storing the name in preferences makes later addMessages calls skip it, and clear
				// does not undo this.
				profile.getProfileSession().getPreferences().addOtfGuid(ref);
				messagesByRef.remove(ref);
				// Cleared before showNext so that the open-dialog check in showDialog does not
				// block the next message.
				OTFMessageHandler.this.dialog = null;
				showNext(activity);
			}
		});
	}

	private String resolveText(LocalizedText txt, String lng) {
		if (txt == null)
			return null;
		String text = txt.getText(lng);
		// An empty translation for lng falls back to the default text.
		return TextUtils.isEmpty(text) ? txt.getDefaultText() : text;
	}

	private List<Pair<String, String>> parseButtons(LocalizedText data, String lng) {
		List<Pair<String, String>> list = new ArrayList<>();
		try {
			String text = data.getText(lng);
			if (TextUtils.isEmpty(text))
				text = data.getDefaultText();
			if (!TextUtils.isEmpty(text)) {
				// The text must be a JSON object whose keys are button labels and whose values are
				// what each button shares; one key gives one button.
				JSONObject json = new JSONObject(text);
				for (Iterator<String> it = json.keys(); it.hasNext(); ) {
					String key = it.next();
					list.add(new Pair<>(key, json.optString(key)));
				}
			}
		} catch (Exception e) {
			// Malformed JSON yields null, which showDialog treats the same as having no buttons.
			list = null;
			AppLogger.logThrowable(e);
		}
		return list;
	}

	private List<OtfMessage> parseMessages(JSONArray data) {
		List<OtfMessage> list = JsonUtils.toList(data, messageFactory);
		Collections.sort(list, comparator);
		return list;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle == null)
			return;
		// What is read as an int, defaulting to 0, and only a ListItem that reports has(32)
		// triggers a show.
		ListItem item = new ListItem(bundle.getInt("What", 0));
		if (!item.has(32))
			return;

		Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
		// Only activities derived from HPActivityBase can show messages; broadcasts arriving
		// during any other activity are ignored.
		if (activity instanceof HPActivityBase)
			showNext((HPActivityBase) activity);
	}

	public void clear() {
		// Dismissed names stored in preferences are kept.
		pendingQueue.clear();
		messagesByRef.clear();
	}
}
