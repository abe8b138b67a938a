/*
 * Decides whether the current profile may post, chat, send photos or transfer from the wallet,
 * using limits from the server provider, bits in profile flags and feature flags. A blocking check
 * usually shows its own alert through DialogHelper and then returns a value telling the caller to
 * stop. Post permission runs in a fixed order: app version, profile completion, restriction flags,
 * verification or score, required update, then a rate limit. The rate limit uses a timestamp list
 * kept in AppConfig user settings. The chat check keeps its shown dialog in a static field until
 * that dialog is dismissed.
 */
package com.zenvitor.language.android.ui.grp_exercise_question;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenvitor.android.common.servers.request.ServerFlags;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.dialogs.DialogHolder;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.chat.conversation.CodeSets;
import com.zenvitor.chat.conversation.ChatRoom;
import com.zenvitor.chat.conversation.ListItem;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.FlagSet;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileHelper;
import com.zenvitor.language.android.entities.profile.ProfileInfo;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.ProfileUpdate;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.help_classes.AppInfo;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.FeatureFlags;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.VersionInfoHandler;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.help_classes.endpoints.AppPreferences;
import com.zenvitor.language.android.servers.BeProvider;
import com.zenvitor.language.android.servers.ServerRegistry;
import com.zenvitor.language.android.ui.activities.ActivityCompleteProfile;
import com.zenvitor.language.android.ui.activities.ActivitySettings;
import com.zenvitor.language.android.wallet.transfer.TransferBlockReason;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ChatRestrictions {
	/**
	 * Each limit is read from the provider ServerRegistry returns at call time, so nothing is
	 * cached in this class.
	 */
	public static int getFollowLimit() {
		return getServers().getBeItems().getFollowsLimit();
	}

	public static int getSendLimit() {
		return getServers().getBeLinks().getTextLimit();
	}

	static int getChatLimit() {
		return getServers().getBeLinks().getTagsLimit();
	}

	public static int getPalLimit() {
		return getServers().getBeLinks().getCommentLimit();
	}
	
	public static boolean canCreatePost(Context context, ProfileSession session) {
		return checkPostPermission(context, session, true);
	}
	
	public static boolean canCreatePostSilently(Context context, ProfileSession session) {
		return checkPostPermission(context, session, false);
	}
	
	/**
	 * When bThreshold is true, the check tests profile flag 65536 and also applies the ten-post
	 * rate check; when false, it tests flag 131072 and skips that check. It returns true only if
	 * every step passes, and the first failing step shows its alert and returns false, so later
	 * steps never run.
	 */
	private static boolean checkPostPermission(Context context, ProfileSession session, boolean bThreshold) {
		// verify if version is ok
		if (!VersionInfoHandler.INSTANCE.addListener(null)) {
			DialogHelper.showAlert(context, null, ProgramAccess.getStringById(R.string.sorry_cant_access_content_at_the_moment),
					ProgramAccess.getStringById(R.string.ok), null, null, null, null, null);
			return false;
		}
						
		// verify if profile was completed
		if (requireCompletedProfile(context, session))
			return false;
		
		String restrictionReason = null;
		// verify if profile has permission to create a post
		try {
			ProfileInfo profile = session.getProfile();
			int flag = bThreshold ? 65536 : 131072;
			if (profile.getFlags().hasFlag(flag)) 
				restrictionReason = ProgramAccess.getStringById(R.string.action_restricted_new_posts);
			else {
				// With feature flag 64 on, posting needs hasNonZeroFlags. Otherwise the score
				// threshold decides, and a miss opens the upgrade dialog and returns at once
				// instead of setting a reason.
				if (FeatureFlags.hasFlag64()) {
					if (!ProfileHelper.hasNonZeroFlags(profile))
						restrictionReason = ProgramAccess.getStringById(R.string.action_restricted_verify_create_posts);
				} else {
					if (!ProfileHelper.meetsScoreThreshold(profile)) {
						showUpgradeDialog(context);
						return false;
					}
				}
			}
		} catch (Exception e) {
			// A failure here, such as a null session or profile, is only logged; restrictionReason
			// keeps its value so far and the remaining checks still run.
			AppLogger.logThrowable(e);
		}
		
		if (restrictionReason != null) {
			DialogHelper.showAlert(context, ProgramAccess.getStringById(R.string.action_restricted),
					restrictionReason, ProgramAccess.getStringById(R.string.ok), null, null, null, null,
					null);
			return false;
		}
		
		// Feature flag 32768 blocks posting whatever the profile, and its Update button calls
		// AppInfo.Version.canShare().
		if (FeatureFlags.hasFlag32768()) {
			DialogHelper.showAlert(context, null, ProgramAccess.getStringById(R.string.feature_temporarily_unavailable_please_update_your_app),
					ProgramAccess.getStringById(R.string.ok),
					null, null, null, ProgramAccess.getStringById(R.string.update), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							AppInfo.Version.canShare();
						}
					});
			return false;
		}
		
		//exceeded post rate
		if (bThreshold && isPostRateExceeded()) {
			// isPostRateExceeded only reads the stored timestamps, so this attempt is not recorded
			// here.
			DialogHelper.showAlert(context, null, ProgramAccess.getStringById(R.string.posted_too_many_eqposts),
					ProgramAccess.getStringById(R.string.ok), null, null, null, null, null);
			return false;
		}
		
		return true;
	}
		
	public static DialogHolder buildFollowLimitDialog(Context context) {
		BeProvider servers = getServers();
		return DialogHelper.showAlert(context, null, String.format(ProgramAccess.getStringById(R.string.you_can_only_follow_a_maximum_of_mask_pals), servers.getBeItems().getFollowsLimit()), 
				ProgramAccess.getStringById(R.string.ok), null, null, null, null, null);
	}
	
	private static BeProvider getServers() {
		return ServerRegistry.getProvider();
	}
	
	/**
	 * The first matching check wins: the server must support version flag 256, feature flag 131072
	 * must be off, and only then does ProfileHelper decide for this session and mask.
	 */
	public static TransferBlockReason checkTransferPermission(ProfileSession session, ProfileDetails mask) {
		// verify server version
		if (!VersionInfoHandler.INSTANCE.hasSupportedFlag(256)) 
			return TransferBlockReason.NO_SERVER_FUTURE;
		
		if (FeatureFlags.hasFlag131072())
			return TransferBlockReason.DISABLE_WHALE_UPGRADE_RULE;
		
		return ProfileHelper.getWalletTransferPermission(session, mask);
	}
	
	/**
	 * Returns false for a null session, then applies only the version, completion and verification
	 * or score checks, skipping the restriction flags, update requirement and rate limit. With no
	 * try block, exceptions from the profile lookup reach the caller.
	 */
	public static boolean canPostNoPrompt(Context context, ProfileSession session) {
		if (session == null)
			return false;

		// verify if version is ok
		if (!VersionInfoHandler.INSTANCE.addListener(null)) {
			DialogHelper.showAlert(context, null, ProgramAccess.getStringById(R.string.sorry_cant_access_content_at_the_moment),
					ProgramAccess.getStringById(R.string.ok), null, null, null, null, null);	
			return false;
		}
				
		if (requireCompletedProfile(context, session))
			return false;
		
		String restrictionReason = null;
		// verify if profile has permission to create a post
		ProfileInfo profile = session.getProfile();
		if (FeatureFlags.hasFlag64()) {
			if (!ProfileHelper.hasNonZeroFlags(profile))
				restrictionReason= ProgramAccess.getStringById(R.string.action_restricted_verify_create_posts);
		} else {
			if (!ProfileHelper.meetsScoreThreshold(profile)) {
				showUpgradeDialog(context);
				return false;
			}
		}
		
		if (restrictionReason != null) {
			DialogHelper.showAlert(context, ProgramAccess.getStringById(R.string.action_restricted),
					restrictionReason, ProgramAccess.getStringById(R.string.ok), null, null, null, null,
					null);
			return false;
		}		
		
		return true;
	}
	
	/**
	 * OK only cancels; Update opens the trust-and-confirmation screen from ActivitySettings using
	 * the caller's context.
	 */
	private static void showUpgradeDialog(final Context context) {
		DialogHelper.showAlert(context, ProgramAccess.getStringById(R.string.action_restricted),
				ProgramAccess.getStringById(R.string.action_restricted_ts_verify_use_this_feature),
				ProgramAccess.getStringById(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}, null, null, ProgramAccess.getStringById(R.string.update), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(ActivitySettings.getTrustAndConfirmationIntent(context));
					}
				}
		);
	}
	
	/**
	 * checkAndRecordPostRate appends each timestamp at the end, so index size - 10 is the tenth
	 * newest post, and the limit trips when ten posts fall within ten minutes. Example: with size
	 * 12, index 2 holds 12:00 and the time is now 12:07; 12:00 plus 10 minutes is 12:10, which is
	 * after now, so the method returns true. At 12:11 it would return false.
	 */
	private static boolean isPostRateExceeded() {
		long currentTime = System.currentTimeMillis();
		List<Long> timestamps = AppConfig.getInstance().getUserSettings().getSessionToken();
		int size = timestamps.size();
		if (size >= 10) {
			Long tenthNewest = timestamps.get(size - 10);
			Long tenthOldest = timestamps.get(9);
			// check if system time or clock was changed since last post
			// if it was, reset the timestamps buffer
			if (tenthNewest > currentTime || tenthOldest > currentTime) {
				AppConfig.getInstance().getUserSettings().setPostTimestamps(new ArrayList<Long>());
				return false;
			}
			
			Calendar scheduled = Calendar.getInstance();
			scheduled.setTimeInMillis(tenthNewest);
			scheduled.add(Calendar.MINUTE, 10);
			Calendar current = Calendar.getInstance();
			current.setTimeInMillis(currentTime);
			if (scheduled.after(current)) 
				return true;
		}
		
		return false;
	}
	
	/**
	 * Returns true when the caller should stop, with five posts within five minutes as the limit;
	 * unlike isPostRateExceeded, it saves the list and shows a toast itself. With fewer than five
	 * entries it only appends. The attempt is stored even when the limit trips.
	 */
	static boolean checkAndRecordPostRate() {
		long currentTime = System.currentTimeMillis();
		List<Long> timestamps = AppConfig.getInstance().getUserSettings().getSessionToken();
		int size = timestamps.size();
		if (size >= 5) {
			Long fifthNewest = timestamps.get(size - 5);
			Long fifthOldest = timestamps.get(4);
			// check if system time or clock was changed since last post
			// if it was, reset the timestamps buffer
			if (fifthNewest > currentTime || fifthOldest > currentTime) {
				AppConfig.getInstance().getUserSettings().setPostTimestamps(new ArrayList<Long>());
				return false;
			}
			
			// Only the newest ten entries are kept before the append, so a list that came in at
			// ten or more is saved with eleven. fifthNewest was read before the trim, and the trim
			// keeps it.
			if (timestamps.size() >= 10)
				timestamps = new ArrayList<>(timestamps.subList(timestamps.size() - 10, timestamps.size()));
			timestamps.add(currentTime);
			AppConfig.getInstance().getUserSettings().setPostTimestamps(timestamps);
			
			// Example: the fifth newest post is at 9:00 and the time is now 9:03; 9:05 is after
			// now, so the toast shows and the method returns true.
			Calendar scheduled = Calendar.getInstance();
			scheduled.setTimeInMillis(fifthNewest);
			scheduled.add(Calendar.MINUTE, 5);
			Calendar current = Calendar.getInstance();
			current.setTimeInMillis(currentTime);
			if (scheduled.after(current)) {
				Toast.makeText(ProgramAccess.getContext(), ProgramAccess.getStringById(R.string.posted_too_many_eqposts), Toast.LENGTH_SHORT).show();
				return true;
			}
		} else {
			timestamps.add(currentTime);
			AppConfig.getInstance().getUserSettings().setPostTimestamps(timestamps);
		}
		
		return false;
	}

	/**
	 * Returns the dialog DialogHelper has already shown, or null when photos may be sent. Flag 32
	 * blocks outright. Flag 64 requires hasNonZeroFlags when feature flag 64 is on, or else the
	 * score threshold. A profile with neither flag passes.
	 */
	static DialogHolder buildSendPhotosDialog(Activity activity, ProfileDetails userMask) {
		FlagSet flagSet = userMask.getFlags();
		if (flagSet.hasFlag(32))
			return DialogHelper.showAlert(activity, ProgramAccess.getStringById(R.string.action_restricted),
					ProgramAccess.getStringById(R.string.action_restricted_send_photos),
					ProgramAccess.getStringById(R.string.ok), null, null, null, null, null);
		else if (flagSet.hasFlag(64))  {
			if (FeatureFlags.hasFlag64()) {
				if (!ProfileHelper.hasNonZeroFlags(userMask)) {
					return DialogHelper.showAlert(activity, ProgramAccess.getStringById(R.string.action_restricted),
							ProgramAccess.getStringById(R.string.action_restricted_verify_send_photos),
							ProgramAccess.getStringById(R.string.ok), null, null, null, null, null);
				}
			} else {
				if (!ProfileHelper.meetsScoreThreshold(userMask))
					return DialogHelper.showAlert(activity, ProgramAccess.getStringById(R.string.action_restricted),
							ProgramAccess.getStringById(R.string.action_restricted_ts_verify_send_photos),
							ProgramAccess.getStringById(R.string.ok), null, null, null, null, null);
			}
		}
		return null;
	}

	/**
	 * Set by showChatRestrictionIfNeeded and cleared by that dialog's dismiss listener; each call
	 * overwrites it.
	 */
	private static DialogHolder activeDialog;

	/**
	 * Shows the chat restriction dialog if one applies to the given profile.
	 * @param context
	 * @param profile
	 * @param roomType
	 * @return false if parent should not continue with its function (since something is preventing it), true otherwise
	 */
	public static boolean showChatRestrictionIfNeeded(Context context, ProfileDetails profile, int roomType) {
		if (context == null)
			return false;

		// The session always comes from SessionManager.currentProfile(); profile is the target
		// whose id, score and flags are checked against that session's user.
		activeDialog = buildChatRestrictionDialog(context, SessionManager.currentProfile(), profile, roomType);
		if (activeDialog != null) {
			activeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					activeDialog = null;
				}
			});
			return false;
		}

		return true;
	}

	/**
	 * Returns the alert it has shown, or null when the chat of roomType is allowed, and a CodeSets
	 * known id is never restricted. profileDetails must be non-null because its id is read before
	 * the try block. A failure inside the try is logged, and the result keeps whatever bRestricted
	 * held at that moment.
	 */
	public static DialogHolder buildChatRestrictionDialog(Context context, ProfileSession session, ProfileDetails profileDetails, int roomType) {
		boolean knownCode = CodeSets.isKnownCode(profileDetails.getProfileId());

		if (knownCode)
			return null;

		boolean bRestricted = false;
		String msg = "";
		try {
			ProfileDetails currentUserProfile = session.getProfile();

			if (currentUserProfile != null) {
				FlagSet setSender = currentUserProfile.getFlags();

				// Sender flag 2 restricts, with the generic title as the message. Flag 4, or five
				// or more rooms from countMatchingItems, requires verification or the score
				// threshold, depending on feature flag 64.
				if (setSender.hasFlag(2)) {
					bRestricted = true;
					msg = ProgramAccess.getStringById(R.string.action_restricted);
				} else if (setSender.hasFlag(4) || countMatchingItems(session, currentUserProfile.getProfileId(), roomType) >= 5) {
					if (FeatureFlags.hasFlag64()) {
						if (!ProfileHelper.hasNonZeroFlags(currentUserProfile)) {
							bRestricted = true;
							msg = ProgramAccess.getStringById(R.string.action_restricted_verify_hide_chat);
						}
					} else {
						if (!ProfileHelper.meetsScoreThreshold(currentUserProfile)) {
							bRestricted = true;
							msg = ProgramAccess.getStringById(R.string.action_restricted_ts_verify_hide_chat);
						}
					}
				}

				if (!bRestricted) {
					// This applies only if nothing has restricted yet, the server supports flag 16
					// and feature flag 64 is off: then a sender below the getTsGood score may not
					// contact a target at or above it. Example: with 50 required, a sender at 30
					// and a target at 60 is restricted, but a target at 40 is not.
					if (VersionInfoHandler.INSTANCE.hasSupportedFlag(16) && !FeatureFlags.hasFlag64()) {
						int requiredScore = getServers().getBeProfile().getTsGood();
						if (ProfileHelper.computeScore(currentUserProfile) < requiredScore &&
							ProfileHelper.computeScore(profileDetails) >= requiredScore) {
							bRestricted = true;
							msg = ProgramAccess.getStringById(R.string.you_can_only_chat_with_others_who_have_a_low_ts_increase_ts);
						}
					}
				}
			}

			// hasFlagsAs with 64 on the target lifts any restriction found above.
			if (bRestricted)
				if (ProfileHelper.hasFlagsAs(profileDetails, 64))
					bRestricted = false;

			// an existing room with this profile lifts the restriction
			if (bRestricted) {
				if (session.getDataAccess().getChatRoomDao().getByUserAndId(profileDetails.getProfileId(), roomType).size() > 0)
					bRestricted = false;
			}
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}

		if (bRestricted) {
			return DialogHelper.showAlert(context, ProgramAccess.getStringById(R.string.action_restricted), msg,
					ProgramAccess.getStringById(R.string.ok), null, null, null, null, null);
		}

		return null;
	}

	/**
	 * Counts the rooms found for the sender and roomType whose type matches again and that have a
	 * member for the session's user whose label is not a CodeSets known code. Rooms without such a
	 * member are skipped.
	 */
	private static int countMatchingItems(ProfileSession session, String senderProfileId, int roomType) {
		int nCount = 0;
		List<ChatRoom> itemsList = session.getDataAccess().getChatRoomDao().getByUserAndId(senderProfileId, roomType);
		for (ChatRoom item : itemsList) {
			if (item.getType() == roomType) {
				ListItem pToMe = item.getAnyMember(session.getUserId());
				if (pToMe != null && (!CodeSets.isKnownCode(pToMe.label)))
					nCount++;
			}
		}
		
		return nCount;
	}
	
	/**
	 * Returns true when the caller must stop: any completion state other than 1 shows a dialog
	 * offering to complete the profile now or later. The complete-profile button does nothing
	 * while isBlocked(true) holds.
	 */
	public static boolean requireCompletedProfile(final Context context, ProfileSession session) {
		int nProfileState = session.getProfile().getProfileCompletion();
		if (nProfileState != 1) {
			DialogHelper.showAlert(context, null, ProgramAccess.getStringById(R.string.you_must_complete_your_profile_before_access_feature),
					ProgramAccess.getStringById(R.string.complete_profile),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (ProgramAccess.getProgramController().isBlocked(true))
								return;
							context.startActivity(new Intent(context, ActivityCompleteProfile.class));
						}
					}, null, null,
					ProgramAccess.getStringById(R.string.do_later), null);
			return true;
		}
		return false;
	}

	/**
	 * If the long press hint has not yet been shown, this displays it. When the dialog is dismissed and the
	 * prefs counter is >= 2, the profile flag is set so the hint is not shown again.
	 * @param context
	 * @param session
	 * @param isOpenedFromSettings
	 */
	public static void showLongPressHint(final Context context, ProfileSession session, boolean isOpenedFromSettings) {
		if(session == null || !session.isEnabled())
			return;
		
		final ProfileInfo profile = session.getProfile();
		
		// The HINT_LONG_PRESS_SHOWN server flag ends this method, whether it was set by an earlier
		// dismiss or by the else branch below.
		if((profile.getServerFlags() & ServerFlags.HINT_LONG_PRESS_SHOWN) != 0)
			return; //already shown before, no need to show it
		
		final AppPreferences prefs = session.getPreferences();
		int ttMomentSmilesCount = prefs.getTtMomentSmilesCount();
		
		//Hint is shown at most two times.
		if(!isOpenedFromSettings && ttMomentSmilesCount < 2) {
			//this 'if' verifies that counter is less than 2.
			ttMomentSmilesCount++;
			// The counter is saved before the dialog is built, so the dismiss listener sees the
			// new value. Example: the first call moves it from 0 to 1 and dismissing leaves the
			// flag unset; the second moves it from 1 to 2 and dismissing sets the flag.
			prefs.setTtMomentSmilesCount(ttMomentSmilesCount);
			
			final ImageView img = new ImageView(ProgramAccess.getContext());
			img.setImageResource(R.drawable.hint_react_image);
			img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			DialogView dv = new DialogView(ProgramAccess.getContext());
			dv.setContentView(img);
			dv.addButton(2, ProgramAccess.getStringById(R.string.ok), null);
			dv.setTitle(ProgramAccess.getStringById(R.string.hint_long_press_for_more));
			dv.setColorScheme(DialogView.ColorScheme.Light);
			DialogHolder dh = DialogHelper.showDialogView(context, dv);
			dh.setCanceledOnTouchOutside(false);
			dh.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if(prefs.getTtMomentSmilesCount() >= 2){
						// The flag is OR-ed into the update built from the captured profile, which
						// keeps other server flags.
						ProfileUpdate update = SessionManager.createSession(profile);
						update.setServerFlags(update.getServerFlags() | ServerFlags.HINT_LONG_PRESS_SHOWN);
						SessionManager.saveSession(update);
					}
				}
			});
		}else{
			//Make sure server always knows this is shown
			ProfileUpdate update = SessionManager.createSession(profile);
			// This runs when the hint is opened from settings or has already been shown twice; the
			// flag is saved without showing the hint.
			update.setServerFlags(update.getServerFlags() | ServerFlags.HINT_LONG_PRESS_SHOWN);
			SessionManager.saveSession(update);
		}
	}
}
