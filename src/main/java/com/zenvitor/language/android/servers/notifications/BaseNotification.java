/*
 * Shared base for the notification builders. Each subclass is bound to one NotificationChannelType
 * when it is constructed, so the dispatcher can pick it with isForChannel, call buildNotification
 * and post the result under getNotificationId. Subclasses start from createBuilder, fill in their
 * content and then call applySoundAndVibration. That method decides sound, vibration and lights
 * from the ringer mode, the recording state and the user's profile settings. loadAvatar supplies a
 * large-icon bitmap from the user's image cache, downloading it if needed.
 */
package com.zenvitor.language.android.servers.notifications;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.zenvitor.android.common.audio.RecordingController;
import com.zenvitor.android.common.servers.central.download.FlaggedDownloadItem;
import com.zenvitor.language.android.ProgramController;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.entities.profile.ProfileInfo;
import com.zenvitor.language.android.data_access_layer.phrases.ResourceLoader;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.SoundPlayer;
import com.zenvitor.language.android.servers.ServerHub;
import com.zenvitor.language.android.servers.push.ENotificationReason;

import java.util.Locale;

public abstract class BaseNotification {
	private NotificationChannelType channel;
	private Context context;
	private ServerHub server;

	BaseNotification(Context context, ServerHub server, NotificationChannelType channel) {
		this.channel = channel;
		this.context = context;
		this.server = server;
	}

	public ServerHub getServer() {
		return server;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Compares the enum values by identity, so a handler claims only requests whose type is
	 * exactly its own channel.
	 */
	boolean isForChannel(NotificationRequest request) {
		return (request.getType() == channel);
	}

	/**
	 * Throwing NotificationResetException makes the dispatcher cancel the ids it carries instead
	 * of posting anything.
	 */
	abstract Notification buildNotification(NotificationRequest request) throws NotificationResetException;

	protected abstract int getNotificationId();

	/**
	 * Every handler's notification is auto-cancelled on tap, uses high priority and is stamped
	 * with the current time.
	 */
	NotificationCompat.Builder createBuilder() {
		return new NotificationCompat.Builder(getContext())
				.setAutoCancel(true)
				.setSmallIcon(R.drawable.status_bar_icon)
				.setWhen(System.currentTimeMillis())
				.setPriority(Notification.PRIORITY_HIGH);
	}

	String getString(int rId) {
		return context.getString(rId);
	}

	/**
	 * Only MESSAGE_NEW requests get any sound, vibration or lights, because other reasons return
	 * before anything is set. Any exception is logged, and the builder keeps whatever was applied
	 * before the failure.
	 */
	void applySoundAndVibration(NotificationCompat.Builder builder, NotificationRequest request) {
		try {
			if (!(request.getReason() == ENotificationReason.MESSAGE_NEW))
				return;
			Context context = getContext();
			// The context must be a ProgramController. Any other context throws here, and the
			// catch leaves the builder without sound, vibration or lights.
			ProgramController program = (ProgramController) getContext();
			ProfileInfo profileInfo = request.getUser().getProfileInfo();
			AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			int ringerMode = am.getRingerMode();
			if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
				if (RecordingController.getState() == RecordingController.RecordingState.IDLE) {
					// With no current activity the sound goes to the notification stream;
					// otherwise it goes to the music stream.
					boolean isUserOffline = (program.getCurrentActivity() == null);
					// Without profile settings the default sound and a 500 ms vibration are used.
					if (profileInfo == null) {
						if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
							//noinspection deprecation
							builder.setSound(buildDefaultSoundUri(), isUserOffline ? AudioManager.STREAM_NOTIFICATION : AudioManager.STREAM_MUSIC);
						}
						else {
							builder.setSound(buildDefaultSoundUri(), isUserOffline ? AudioManager.STREAM_NOTIFICATION : AudioManager.STREAM_MUSIC);
						}
						builder.setVibrate(new long[]{0, 500});
					} else {
						// Sound is added unless the profile melody is "slt".
						if ((getSoundFlag(profileInfo) & 1) != 0) {
							if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
								//noinspection deprecation
								builder.setSound(getSoundUri(profileInfo), isUserOffline ? AudioManager.STREAM_NOTIFICATION : AudioManager.STREAM_MUSIC);
							}
							else {
								builder.setSound(getSoundUri(profileInfo), isUserOffline ? AudioManager.STREAM_NOTIFICATION : AudioManager.STREAM_MUSIC);
							}
						}
						// Only bit 0 of the vibration setting is checked, so a value of 2 gives no
						// vibration and 3 does.
						if ((profileInfo.getVibration() & 1) != 0) {
							builder.setVibrate(new long[]{0, 500});
						}
					}
				}
			} else if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
				// Vibrate
				if (RecordingController.getState() == RecordingController.RecordingState.IDLE && ((profileInfo == null) || ((profileInfo.getVibration() & 1) != 0))) {
					// In vibrate mode the phone vibrates when nothing is being recorded and the
					// profile allows it or there is no profile.
					builder.setVibrate(new long[]{0, 500});
				}
			}
			// Lights are set in every ringer mode that reaches this line, including silent: ARGB
			// colour, on for 3000 ms and off for 1000 ms.
			builder.setLights(0xff0000ff, 3000, 1000);
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
	}

	/**
	 * Returns 0 only for the melody "slt". A null melody throws here, and the caller's catch
	 * handles it.
	 */
	private static int getSoundFlag(ProfileInfo chatSession) {
		return !chatSession.getSoundMelody().equals("slt") ? 1 : 0;
	}
	
	private Uri getSoundUri(ProfileInfo chatSession) {
		String strPreferenceSound = null;
		if(chatSession != null)
			strPreferenceSound = chatSession.getSoundMelody();
		return Uri.parse(String.format(Locale.ENGLISH, "android.resource://%s/%d", getContext().getPackageName(), SoundPlayer.instance.getSoundOrDefault(strPreferenceSound).getResId()));
	}
	
	private Uri buildDefaultSoundUri() {
		return Uri.parse(String.format(Locale.ENGLISH, "android.resource://%s/%d", getContext().getPackageName(), SoundPlayer.instance.getSoundOrDefault(null).getResId()));
	}

	/**
	 * Returns null when photoUrl is empty or an error is logged. The placeholder is used only when
	 * a URL is given but neither the cached file nor the fresh download gives a bitmap.
	 */
	protected Bitmap loadAvatar(ProfileContext currentUser, String photoUrl) {
		Bitmap avatarBmp = null;
		if (!TextUtils.isEmpty(photoUrl)) {
			try {
				FlaggedDownloadItem item = new FlaggedDownloadItem(currentUser.getImageCache().resolve(photoUrl));
				if (item.isDownloaded()) {
					avatarBmp = ImageLoaderHelper.loadFileBitmap(item.getFile());
				}
				if (avatarBmp == null) {
					// Second attempt: fetch the file if it is missing, then decode it again. This
					// runs on the calling thread.
					ResourceLoader.downloadIfMissing(item);
					if (item.isDownloaded()) {
						avatarBmp = ImageLoaderHelper.loadFileBitmap(item.getFile());
					}
					if (avatarBmp == null) {
						avatarBmp = ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_head_portrait_placeholder_figure);
					}
				}
			} catch (Exception e) {
				AppLogger.logThrowable(e);
			}
		}
		return avatarBmp;
	}
}
