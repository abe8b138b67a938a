/*
 * Builds back stacks of activity intents for deep-link URLs, shares and notification taps. Each
 * entry method appends intents to one private list in order, so the first becomes the bottom of
 * the stack. The list is then either started at once or wrapped in a PendingIntent. It is cleared
 * only after a failed URL parse, so reusing a handler leaves intents from earlier calls under the
 * new ones. Failures come back as DeepLinksException codes: 1 when the link's owner isn't the
 * account user, 2 when no chat or share target can be built.
 */
package com.zenvitor.language.android.servers.notifications;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.help_classes.PhotoPicker;
import com.zenvitor.language.android.ui.activities.ActivityAttachEmail;
import com.zenvitor.language.android.ui.activities.ActivityCompleteProfile;
import com.zenvitor.language.android.ui.activities.ActivityConversation;
import com.zenvitor.language.android.ui.activities.ActivitySettings;
import com.zenvitor.language.android.ui.activities.ActivityShareNew;
import com.zenvitor.language.android.ui.activities.ActivityVerifyDocument;
import com.zenvitor.language.android.ui.activities.ActivityVerifyPhone;
import com.zenvitor.language.android.ui.activities.FragmentArgs;
import com.zenvitor.language.android.ui.activities.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

// Collects a stack of activity intents (from deep links, shares or notifications)
// and either starts it or wraps it into a PendingIntent.
public class DeepLinkHandler {
	private final ProfileContext account;
	private final List<Intent> intents = new ArrayList<>();

	public DeepLinkHandler(ProfileContext account) {
		this.account = account;
	}

	public ProfileContext getAccount() {
		return account;
	}

	private void addIntent(Intent intent) {
		intents.add(intent);
	}

	/**
	 * Appends the role-based main tab and starts the stack; on a fresh handler that is just the
	 * main screen.
	 */
	public void launchStack(Context context)
	{
		addMainIntent(context);
		startStack(context);
	}

	public int handleUri(Context context, Uri uri) {
		return handleUrl(context, uriToString(uri));
	}

	private static String uriToString(Uri uri) {
		return uri == null ? null : uri.toString();
	}

	/**
	 * Returns 0 once the stack is started. On failure it returns the exception's code and starts
	 * nothing.
	 */
	public int handleUrl(Context context, String uri) {
		try {
			parseDeepLink(context, uri);
			startStack(context);
		} catch (DeepLinksException e) {
			return e.getCode();
		}
		return 0;
	}

	/**
	 * Same contract as handleUrl, with the share failure code.
	 */
	public int handleShare(Context context, Intent intent, File tempDir) {
		try {
			addShareIntent(context, intent, tempDir);
			startStack(context);
		} catch (DeepLinksException e) {
			return e.getCode();
		}
		return 0;
	}

	private void handleSettings(Context context, UrlQuerySanitizer sanitizer)
	{
		handleSettingsSubaction(context, sanitizer, sanitizer.getValue("subaction"));
	}

	private void handleSettingsSubaction(Context context, UrlQuerySanitizer sanitizer, String subaction)
	{
		// The role's main tab always goes at the bottom. An empty subaction adds the settings tab
		// above it; an unrecognized one leaves only the main tab.
		addMainIntent(context);

		if (StringUtils.isEmpty(subaction)) {
			addMainTab(context, "tabMainSettings");
			return;
		}

		switch (subaction) {
			case "profile_settings" :
				addProfileSettings(context, sanitizer);
				break;
			case "trustandcconfirm" :
				addVerification(context, sanitizer);
				break;
			case "manageaccount" :
				addManageAccount(context, sanitizer);
				break;
			case "language" :
				addLanguageSettings(context);
				break;
			case "notifications" :
				addNotificationSettings(context);
				break;
			case "ignored_list" :
				addIgnoredList(context);
				break;
			case "trash_settings" :
				addTrashSettings(context);
				break;
			case "invite" :
				addMainTab(context, "tabMainSettings");
				break;
			case "about" :
				addAboutIntent(context,sanitizer);
				break;
		}
	}

	/**
	 * Only the first subaction1 parameter counts, because of the break after the switch. A missing
	 * or unknown value falls back to the About screen.
	 */
	private void addAboutIntent(Context context, UrlQuerySanitizer sanitizer)
	{
		Intent intent = null;
		for(UrlQuerySanitizer.ParameterValuePair param : sanitizer.getParameterList()) {
			if (!param.mParameter.equals("subaction1"))
				continue;

			switch (param.mValue) {
				case "license":
					intent = ActivitySettings.getLicenseAgreementIntent(context);
					break;
			}
			break;
		}

		if(intent == null){
			intent = ActivitySettings.getAboutIntent(context);
		}
		addIntent(intent);
	}

	private void addTrashSettings(Context context)
	{
		addIntent(ActivitySettings.getChatSettingsIntent(context));
	}

	private void addIgnoredList(Context context)
	{
		addIntent(ActivitySettings.getArchivedChatsIntent(context));
	}

	private void addLanguageSettings(Context context)
	{
		addIntent(ActivitySettings.getLanguagesIntent(context));
	}

	private void addNotificationSettings(Context context)
	{
		addIntent(ActivitySettings.getNotificationsIntent(context));
	}

	/**
	 * Same first-subaction1 rule as addAboutIntent, with account management as the fallback.
	 */
	private void addManageAccount(Context context, UrlQuerySanitizer sanitizer)
	{
		Intent intent = null;
		for(UrlQuerySanitizer.ParameterValuePair param : sanitizer.getParameterList()) {
			if (!param.mParameter.equals("subaction1"))
				continue;

			switch (param.mValue) {
				case "changemail":
					intent = new Intent(context, ActivityAttachEmail.class);
					break;
				case "changepassword":
					intent = ActivitySettings.getChangePasswordIntent(context);
					break;
			}
			break;
		}

		if(intent == null){
			intent = ActivitySettings.getAccountManagementIntent(context);
		}
		addIntent(intent);
	}

	private void addProfileSettings(Context context, UrlQuerySanitizer sanitizer)
	{
		addMainTab(context, "tabMainSettings");
	}

	private void addVerification(Context context, UrlQuerySanitizer sanitizer)
	{
		Intent intent = null;
		for(UrlQuerySanitizer.ParameterValuePair param : sanitizer.getParameterList()) {
			if(!param.mParameter.equals("subaction1"))
				continue;

			switch (param.mValue) {
				case "phoneverification":
					intent = new Intent(context, ActivityVerifyPhone.class);
					break;
				case "emailverification":
					intent = new Intent(context, ActivityAttachEmail.class);
					break;
				case "docverification":
					intent = new Intent(context, ActivityVerifyDocument.class);
					break;
			}
			break;
		}

		if (intent == null) {
			intent = ActivitySettings.getTrustAndConfirmationIntent(context);
		}
		addIntent(intent);
	}

	private static DeepLinksException createException(int code) {
		return new DeepLinksException(code);
	}

	/**
	 * Unknown actions map like chat, since default shares its case.
	 */
	private static int contentActionToType(String action) {
		switch (action) {
			default:
			case "chat":
				return 0;
			case "lesson":
				return 7;
			case "game":
				return 4;
		}
	}

	/**
	 * The chat tab is added before the owner check, so a throw leaves it in the list.
	 * buildUrlPendingIntent clears it, and handleUrl starts nothing.
	 */
	private void addContentIntent(Context context, UrlQuerySanitizer sanitizer, String action) throws DeepLinksException {
		addMainTab(context, "tabMainChat");

		String ownerId = sanitizer.getValue("owner");
		// A missing owner parameter gives null, which never equals the user id, so it also fails
		// with code 1.
		if (!getAccount().getUserId().equals(ownerId))
			throw createException(1);

		int type = contentActionToType(action);
		String value = sanitizer.getValue("id");

		Intent chatIntent = null;
		// An id parameter opens the content by id and type. A chatid tag is used only when id is
		// empty; if neither is present the result is code 2.
		if (StringUtils.isEmpty(value)) {
			String tag = sanitizer.getValue("chatid");
			if (!StringUtils.isEmpty(tag))
				chatIntent = ActivityConversation.createIntentForTag(context, tag);
		} else
			chatIntent = ActivityConversation.createIntent(context, value, type);

		if (chatIntent == null)
			throw createException(2);
		addIntent(chatIntent);
	}

	private DeepLinkHandler addMainIntent(Context context)
	{
		return addMainTab(context,MainActivity.tagForRole(getAccount().getRole()));
	}

	/**
	 * CLEAR_TOP brings an existing MainActivity back and finishes the activities above it. It
	 * returns this for chaining.
	 */
	private DeepLinkHandler addMainTab(Context context, String tag)
	{
		Intent intent = new Intent(context, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		FragmentArgs.putIntentFragment(intent, tag);
		addIntent(intent);
		return this;
	}

	public PendingIntent buildTabPendingIntent(Context context, String tabTag)
	{
		addMainTab(context, tabTag);
		return buildPendingIntent(context, PendingIntent.FLAG_CANCEL_CURRENT);
	}

	/**
	 * The chat tab sits under the conversation, so Back from the chat returns to MainActivity. The
	 * given extras are merged into the conversation intent.
	 */
	public PendingIntent buildChatPendingIntent(Context context, String tag,Bundle extra)
	{
		addMainTab(context, "tabMainChat");
		Intent intent = ActivityConversation.createIntentForTag(context, tag);
		intent.putExtras(extra);
		addIntent(intent);
		return buildPendingIntent(context, PendingIntent.FLAG_CANCEL_CURRENT);
	}

	/**
	 * On a parse failure the partial stack is dropped and replaced by the role's main tab, so a
	 * PendingIntent is still returned.
	 */
	public PendingIntent buildUrlPendingIntent(Context context, String url, int flags) {
		try {
			parseDeepLink(context, url);
		} catch (DeepLinksException e) {
			intents.clear();
			addMainIntent(context);
		}
		return buildPendingIntents(context,intents,0,flags,null);
	}

	public void addProfileCompletion(Context context)
	{
		addMainIntent(context);
		addIntent(ActivityCompleteProfile.createIntent(context));
		startStack(context);
	}

	/**
	 * The do-while(false) lets each break jump to the final fallback. An empty value, a link
	 * without an action, or an unknown action all end with just the role's main tab.
	 */
	private void parseDeepLink(Context context, final String value) throws DeepLinksException
	{
		do {
			if (StringUtils.isEmpty(value)) {
				addMainIntent(context);
				break;
			}

			UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(value);
			String action = null;
			// The name is matched case-insensitively, the first action wins and its value is
			// lowercased, so CHAT and chat behave alike.
			for(UrlQuerySanitizer.ParameterValuePair param : sanitizer.getParameterList()) {
				if ("action".equals(param.mParameter.toLowerCase()))
				{
					action = param.mValue.toLowerCase();
					break;
				}
			}

			if(action == null)
				break;

			switch (action) {
				case "settings":
					handleSettings(context,sanitizer);
					break;
				case "lesson":
				case "chat":
				case "game":
					addContentIntent(context,sanitizer,action);
					break;
			}
		} while(false);

		if(intents.isEmpty())
			addMainIntent(context);
	}

	private static int getShareMessageType(Intent intent) {
		return intent.getType().startsWith("text/plain") ? 1 : 0;
	}

	/**
	 * A text/plain type becomes type 1 with EXTRA_TEXT, regardless of action. SEND_MULTIPLE copies
	 * each stream into cacheDir as type 3, and a single SEND copies one as type 2. Anything else
	 * stays type 0 and fails with code 2 before the share activity is added, with the chat tab
	 * already queued.
	 */
	private void addShareIntent(Context context, Intent sharedIntent, File cacheDir) throws DeepLinksException
	{
		addMainTab(context, "tabMainChat");
		Intent shareIntent = new Intent(context, ActivityShareNew.class);

		int shareType = 0;
		if (getShareMessageType(sharedIntent) == 1) {
			shareType = 1;
			shareIntent.putExtra("ShareData", sharedIntent.getStringExtra(Intent.EXTRA_TEXT));
		} else if (Intent.ACTION_SEND_MULTIPLE.equals(sharedIntent.getAction())) {
			shareType = 3;
			ArrayList<Uri> imageUris = sharedIntent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
			ArrayList<String> imageFiles = new ArrayList<>(imageUris.size());
			for (Uri imageUri : imageUris) {
				String imagePath = PhotoPicker.copyUriToFile(imageUri, cacheDir);
				imageFiles.add(imagePath);
			}
			shareIntent.putStringArrayListExtra("ShareData", imageFiles);
		} else if (Intent.ACTION_SEND.equals(sharedIntent.getAction())) {
			shareType = 2;
			Uri imageUri = sharedIntent.getParcelableExtra(Intent.EXTRA_STREAM);
			String imagePath = PhotoPicker.copyUriToFile(imageUri, cacheDir);
			shareIntent.putExtra("ShareData", imagePath);
		}
		shareIntent.putExtra("ShareType", shareType);
		if (shareType == 0)
			throw createException(2);
		addIntent(shareIntent);
	}

	private void startStack(Context context)
	{
		startIntents(context, intents, null);
	}

	/**
	 * Starts the whole stack. If ContextCompat reports it couldn't start them together, only a
	 * copy of the top intent is started.
	 */
	private static void startIntents(Context context, List<Intent> intents, Bundle extra) {
		if (intents == null || intents.isEmpty())
			return;

		Intent[] stackIntents = intents.toArray(new Intent[intents.size()]);
		if (!ContextCompat.startActivities(context, stackIntents, extra)) {
			Intent endIntent = new Intent(stackIntents[stackIntents.length - 1]);
			context.startActivity(endIntent);
		}
	}

	private PendingIntent buildPendingIntent(Context context, int flags) {
		return buildPendingIntents(context,intents,0,flags,null);
	}

	/**
	 * Returns null for an empty list; otherwise the given request code and flags apply to the
	 * whole array.
	 */
	private static PendingIntent buildPendingIntents(Context context, List<Intent> intents, int requestCode, int flags, Bundle extra)
	{
		if (intents == null || intents.isEmpty())
			return null;

 		return PendingIntent.getActivities(context, requestCode, intents.toArray(new Intent[intents.size()]), flags, extra);
	}
}
