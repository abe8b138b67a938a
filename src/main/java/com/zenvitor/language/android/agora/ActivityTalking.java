/*
 * Runs one Agora voice or video call screen. onSessionReady reads the call parameters from the
 * launch intent, builds the shared CallState, binds the voice and video panels to it and joins the
 * channel, retrying every 500 ms until the join returns 0. Engine callbacks arrive off the UI
 * thread and hop onto it to update CallState, the quality icon, the remote video surface and the
 * duration timer, while refreshCallView picks the video or voice panel from the two camera states.
 * Every way out ends with finished set, the chat screen opened with the formatted call length, and
 * cleanupCall stopping the timers, leaving the channel, dropping audio focus and finishing the
 * activity 200 ms later. Audio focus changes and headset broadcasts feed mute and speakerphone
 * settings through updateAudioMute and updateSpeakerphone.
 */
package com.zenvitor.language.android.agora;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.HasCount;
import com.zenvitor.language.android.entities.profile.HasCounter;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileHelper;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.DateUtils2;
import com.zenvitor.language.android.help_classes.FeatureFlags;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.intents.TalkingIntent;
import com.zenvitor.language.android.media.AudioPlayer;
import com.zenvitor.language.android.servers.ServerRegistry;
import com.zenvitor.language.android.servers.chat.calls.CallActivityLauncher;
import com.zenvitor.language.android.servers.timing.CompositeTimer;
import com.zenvitor.language.android.servers.timing.ElapsedTimer;
import com.zenvitor.language.android.servers.timing.ServerTimer;
import com.zenvitor.language.android.servers.timing.Timer2;
import com.zenvitor.language.android.ui.activities.HPActivityBase;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.io.File;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityTalking extends HPActivityBase {
	private String channelName;
	private ProfileDetails opponent;
	private int roomId;
	private CallMode mode;
	private VideoTalkingPanel videoView;
	private VoiceTalkingPanel voiceView;

	private RtcEngine rtcEngine;

	/**
	 * Written from engine callbacks, which run off the UI thread, hence volatile; onNetworkQuality
	 * compares against it to keep only the local user's report.
	 */
	private volatile int localUid;
	/**
	 * Stays -1 until onUserJoined stores the remote user's id; every remote video canvas is bound
	 * to this value, so a bind before the join uses -1.
	 */
	private volatile int remoteUid = -1;
	private volatile CallState callState;
	/**
	 * Whole seconds counted once per second on the UI thread after the remote user joins; every
	 * end path multiplies it by 1000 for the listener and for the end-of-call text.
	 */
	private volatile int durationSeconds = 0;
	private TimerTask durationTask;
	private Timer durationTimer;
	private View rootView;
	private HeadsetReceiver headsetReceiver = new HeadsetReceiver();
	/**
	 * Taken from the intent's incoming-call flag; when true the duration limit never ends the
	 * call, and with the local camera off the loudspeaker starts off.
	 */
	private boolean audioOnly;
	/**
	 * Call limit in seconds; onSessionReady replaces it with the intent's limit, or with 15
	 * minutes when that limit is zero or negative.
	 */
	private int maxDuration = 5 * 60;
	/**
	 * Time of the last back press that only showed the press-again toast; a second press within 3
	 * seconds of it ends the call.
	 */
	public long lastBackPressTime;
	/**
	 * Set by whichever path ends the call first; later timers and callbacks check it, and
	 * cleanupCall reports code 1 to the listener only when it is still false.
	 */
	private boolean finished;
	private CallEventListener callListener;

	/**
	 * The end code passed to onCallEnded depends on the path: 0 for the hang-up button, the
	 * duration limit and a double back press, 1 from cleanupCall, 3 when the remote user stays
	 * away, 4 on the background or focus timeout.
	 */
	public interface CallEventListener {
		void onCallEnded(int endCallCode, long callDuration, int chatId, String callId);
		boolean isCallAllowed(int roomId);
	}

	public void setCallListener(CallEventListener callListener) {
		this.callListener = callListener;
	}

	private CallActivityLauncher chatNotifier;
	/**
	 * True between onPause and onProfileReady; while true, focus changes leave the 15 second
	 * timeout alone, because onPause has already scheduled it.
	 */
	private boolean inBackground;

	/**
	 * On focus loss both audio directions are muted and, in the foreground, the 15 second timeout
	 * starts; on gain the call either resumes or ends, depending on whether the listener still
	 * allows the room.
	 */
	private com.zenvitor.android.common.audio.AudioFocusManager.FocusListener audioFocusListener = new com.zenvitor.android.common.audio.AudioFocusManager.FocusListener() {
		@Override
		public void onFocusChanged(com.zenvitor.android.common.audio.AudioFocusManager.FocusState focusState) {
			if (finished)
				return;
			if (focusState == com.zenvitor.android.common.audio.AudioFocusManager.FocusState.Loss || focusState == com.zenvitor.android.common.audio.AudioFocusManager.FocusState.LossTransient) {
				updateAudioMute();
				if (!inBackground) {
					scheduleTimeout(15000);
				}
			} else if (focusState == com.zenvitor.android.common.audio.AudioFocusManager.FocusState.Gain) {
				// With no listener set, the call counts as allowed.
				if (callListener != null ? callListener.isCallAllowed(roomId) : true) {
					if (!inBackground) {
						cancelTimeout();
					}
					refreshCallView();
					if (rootView != null) {
						// Speakerphone is applied again 200 ms later, after refreshCallView has
						// already set routing for the current mode.
						rootView.postDelayed(new Runnable() {
							@Override
							public void run() {
								updateSpeakerphone();
							}
						}, 200);
					}
				} else {
					// finished is set here before cleanupCall runs, so this path sends no
					// onCallEnded and only opens the chat screen.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!finished) {
								finished = true;
								chatNotifier.openCall(ActivityTalking.this, opponent, String.format(ProgramAccess.getString(R.string.end_call_mask), DateUtils2.formatDuration(durationSeconds * 1000, true)));
							}
							cleanupCall();
						}
					});
				}
			}
		}
	};

	private Handler finishHandler = new Handler();
	private Runnable finishRunnable = new Runnable() {
		@Override
		public void run() {
			// Leaves the channel once more and closes the activity; skipped when the activity is
			// already finishing.
			if (isFinishing())
				return;
			if (rtcEngine != null) {
				rtcEngine.leaveChannel();
			}
			finish();
		}
	};
	private Handler retryHandler = new Handler();
	private Runnable retryRunnable = new Runnable() {
		@Override
		public void run() {
			// Keeps rejoining every 500 ms while joinChannel returns nonzero; reload stops the
			// loop once the activity is finishing or the call has finished.
			reload();
		}
	};

	private Handler timeoutHandler = new Handler();
	/**
	 * Fires 15 s after a focus loss or onPause unless cancelled. It reports code 4 only if the
	 * call was still live, then cleans up. Exceptions are logged and not rethrown.
	 */
	private Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				if (!finished) {
					finished = true;
					if (callListener != null) {
						callListener.onCallEnded(4, durationSeconds * 1000, roomId, channelName);
					}
					chatNotifier.openCall(ActivityTalking.this, opponent, String.format(ProgramAccess.getString(R.string.end_call_mask), DateUtils2.formatDuration(durationSeconds * 1000, true)));
				}
				cleanupCall();
			} catch (Exception e) {
				AppLogger.logThrowable(e);
			}
		}
	};

	private Handler userOfflineHandler = new Handler();
	/**
	 * Armed for 20 s when the call opens and for 10 s after the remote user goes offline;
	 * onUserJoined cancels it, so it fires only if nobody joins or the remote user does not come
	 * back. Reports code 3.
	 */
	private Runnable userOfflineRunnable = new Runnable() {
		@Override
		public void run() {
			if (finished)
				return;
			finished = true;
			if (callListener != null) {
				callListener.onCallEnded(3, durationSeconds * 1000, roomId, channelName);
			}
			chatNotifier.openCall(ActivityTalking.this, opponent, String.format(ProgramAccess.getString(R.string.end_call_mask), DateUtils2.formatDuration(durationSeconds * 1000, true)));
			cleanupCall();
		}
	};

	private void reload() {
		if (isFinishing() || finished) {
			return;
		}
		// The wrapper joins the channel named by the intent's guid; a nonzero result queues
		// another attempt.
		int result = AgoraEngineWrapper.instance.joinChannel(rtcEngine, channelName);
		if (result != 0) {
			retryHandler.postDelayed(retryRunnable, 500);
		}
	}

	/**
	 * Resolves an avatar id to a URL through the session's data-scope lookup; the resolveAvatar
	 * method of both panel listeners delegates here.
	 */
	private String translate(String key) {
		return getProfileSession().getDataScopeLookup().getUrl(key);
	}

	/**
	 * Button handlers for the voice panel; the mic and speaker buttons flip CallState and push the
	 * new value to the engine at once.
	 */
	private final VoiceTalkingPanel.VoiceTalkingListener voiceListener = new VoiceTalkingPanel.VoiceTalkingListener() {
		@Override
		public void onMicClick() {
			callState.toggleMic();
			updateAudioMute();
		}

		@Override
		public void onDiscardClick() {
			endCallLocally();
		}

		@Override
		public void onSpeakerClick() {
			callState.toggleSpeaker();
			updateSpeakerphone();
		}

		@Override
		public void onCameraClick() {
			// Once camera permission is granted, the local camera state becomes 2 and
			// refreshCallView moves the call to video mode; if the opponent refuses incoming video
			// only a toast is shown.
			ProgramAccess.getManagers().getPermissions().request(ActivityTalking.this, com.zenvitor.android.common.help_classes.permissions.PermissionType.CAMERA, new com.zenvitor.android.common.help_classes.permissions.PermissionCallback() {
				@Override
				public void onPermissionResult(com.zenvitor.android.common.help_classes.permissions.PermissionType permission, boolean granted, boolean explicitlyDenied) {
					if (permission == com.zenvitor.android.common.help_classes.permissions.PermissionType.CAMERA && granted) {
						if(!callState.remoteVideoDisabled) {
							callState.localVideoState = 2;
							refreshCallView();
						}
						else
							Toast.makeText(ProgramAccess.getContext(), ProgramAccess.getString(R.string.opponent_disabled_incoming_video_calls), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}

		@Override
		protected String resolveAvatar(String id) {
			return translate(id);
		}
	};

	private final VideoTalkingPanel.VideoTalkingListener videoListener = new VideoTalkingPanel.VideoTalkingListener() {
		@Override
		public void onMicClick() {
			callState.toggleMic();
			updateAudioMute();
		}

		@Override
		public void onDiscardClick() {
			endCallLocally();
		}

		@Override
		public void onSwitchCameraClick() {
			rtcEngine.switchCamera();
		}

		@Override
		public void onCameraClick() {
			// Toggles the local camera between 2 and 1; turning it off while the remote state is
			// also not 2 makes refreshCallView fall back to voice mode.
			ProgramAccess.getManagers().getPermissions().request(ActivityTalking.this, com.zenvitor.android.common.help_classes.permissions.PermissionType.CAMERA, new com.zenvitor.android.common.help_classes.permissions.PermissionCallback() {
				@Override
				public void onPermissionResult(com.zenvitor.android.common.help_classes.permissions.PermissionType permission, boolean granted, boolean explicitlyDenied) {
					if (permission == com.zenvitor.android.common.help_classes.permissions.PermissionType.CAMERA && granted) {
						if (!callState.remoteVideoDisabled) {
							if (callState.localVideoState == 2) {
								callState.localVideoState = 1;
							} else {
								callState.localVideoState = 2;
							}
							refreshCallView();
						} else
							Toast.makeText(ProgramAccess.getContext(), ProgramAccess.getString(R.string.opponent_disabled_incoming_video_calls), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}

		@Override
		protected String resolveAvatar(String id) {
			return translate(id);
		}
	};

	/**
	 * Engine callbacks, delivered off the UI thread; anything that touches views or panels goes
	 * through runOnUiThread.
	 */
	private final IRtcEngineEventHandler rtcEventHandler = new IRtcEngineEventHandler() {
		@Override
		public void onError(int err) {
			super.onError(err);
			AppLogger.logInfoMessage(String.format(Locale.ENGLISH, "Agora error: %d", err));
		}

		@Override
		public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
			super.onJoinChannelSuccess(channel, uid, elapsed);
			localUid = uid;
		}

		@Override
		public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
			super.onRejoinChannelSuccess(channel, uid, elapsed);
			localUid = uid;
		}

		@Override
		public void onNetworkQuality(final int uid, final int txQuality, final int rxQuality) {
			super.onNetworkQuality(uid, txQuality, rxQuality);
			// Only the local user's report counts: uid 0 or the uid stored by the join callbacks.
			if (uid != 0 && localUid != uid)
				return;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The worse of uplink and downlink wins: tx 2 and rx 4 give 4, which
					// getQualityIcon shows as the bad icon. Panels redraw only when the level
					// changes.
					int num = Math.max(txQuality, rxQuality);
					if (num != callState.qualityLevel) {
						callState.qualityLevel = num;
						if (mode == CallMode.Voice) {
							voiceView.updateQuality();
						} else if (mode == CallMode.Video) {
							videoView.updateQuality();
						}
					}
				}
			});
		}

		@Override
		public void onUserOffline(final int uid, int reason) {
			super.onUserOffline(uid, reason);
			// The call is not ended at once; the remote user has 10 s to rejoin before
			// userOfflineRunnable ends it.
			scheduleUserOffline(10000);
		}

		@Override
		public synchronized void onUserJoined(int uid, int elapsed) {
			super.onUserJoined(uid, elapsed);
			// Cancels the offline timeout, restarts the per-second timer and enables the camera
			// buttons that setupLocalPreview disabled. durationSeconds is not reset, so a rejoin
			// keeps counting from the earlier value.
			cancelUserOffline();
			startDurationTimer();
			remoteUid = uid;
			callState.remoteJoined = true;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					videoView.setCameraEnabled(true);
					voiceView.setCameraEnabled(true);
					if (mode == CallMode.Video) {
						videoView.updateInfoText();
					} else {
						voiceView.updateInfoText();
					}
				}
			});
		}

		@Override
		public void onUserMuteVideo(int uid, final boolean muted) {
			super.onUserMuteVideo(uid, muted);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (callState == null)
						return;
					// Muted maps to state 1 (camera off) and unmuted to 2; an unchanged state
					// skips the view refresh.
					int num = muted ? 1 : 2;
					if (num == callState.remoteVideoState)
						return;
					callState.remoteVideoState = num;
					refreshCallView();
				}
			});
		}

		@Override
		public synchronized void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
			super.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
			if (finished)
				return;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A fresh remote surface is created for each first decoded frame and handed to
					// the video panel; if binding it returns a negative code, the bind is tried
					// once more 500 ms later.
					final SurfaceView remoteView = RtcEngine.CreateRendererView(getApplicationContext());
					videoView.setBigVideo(remoteView);
					rtcEngine.enableVideo();
					int result = rtcEngine.setupRemoteVideo(new VideoCanvas(remoteView, 3, remoteUid));
					if (result < 0) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								rtcEngine.setupRemoteVideo(new VideoCanvas(remoteView, 3, remoteUid));
								remoteView.invalidate();
							}
						}, 500);
					} else {
						remoteView.invalidate();
					}
					refreshCallView();
				}
			});
		}
	};

	@Override
	protected Timer2 createDataSource() {
		// Builds a composite from an ElapsedTimer and a ServerTimer, all on the same profile
		// session.
		return new CompositeTimer(getProfileSession(), new ElapsedTimer(getProfileSession()), new ServerTimer(getProfileSession()));
	}

	/**
	 * Order matters here: callState must exist before bindViews passes it to both panels, the
	 * panels before setupLocalPreview attaches surfaces and listeners, and the engine before any
	 * engine call.
	 */
	@Override
	protected void onSessionReady(Bundle savedInstanceState, ProfileSession session) {
		setContentView(R.layout.activity_talking);
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// Lets the call screen appear over the lock screen, wake the display and keep it on;
		// cleanupCall later clears only the keep-screen-on flag.
		params.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
		params.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
		params.flags |= WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
		params.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		window.setAttributes(params);
		finished = false;
		chatNotifier = CallActivityLauncher.getInstance((Context) this);
		chatNotifier.attachTalking(this);
		callState = new CallState();
		AgoraEngineWrapper engineWrapper = AgoraEngineWrapper.instance;
		engineWrapper.setEventHandler(rtcEventHandler);
		rtcEngine = engineWrapper.createEngine();
		rtcEngine.muteLocalVideoStream(false);
		rtcEngine.muteLocalAudioStream(false);
		rtcEngine.enableVideo();
		rtcEngine.muteLocalVideoStream(false);
		rtcEngine.muteLocalAudioStream(false);
		try {
			// The engine log goes to the app's external files directory when there is one; any
			// failure is only logged.
			File logDir = getExternalFilesDir(null);
			if (logDir != null) {
				rtcEngine.setLogFile(logDir.toString() + "/agorasdk.log");
			}
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
		TalkingIntent intent = new TalkingIntent(getIntent());
		channelName = intent.getGuid();
		roomId = intent.getChatId();
		opponent = intent.getUser();
		audioOnly = intent.isIncomingCall();
		maxDuration = intent.getLimit();
		if (maxDuration <= 0) {
			maxDuration = 15 * 60;
		}
		// A talk type of 0 is treated as 1 (camera off), on both sides.
		int localTalkType = intent.getTalkType();
		if (localTalkType == 0)
			localTalkType = 1;
		int remoteTalkType = intent.getFriendTalkType();
		if (remoteTalkType == 0)
			remoteTalkType = 1;
		callState.localVideoState = localTalkType;
		callState.remoteVideoState = remoteTalkType;
		callState.micOn = intent.isMicEnabled();
		callState.loudspeaker = intent.isSpeakerOut();
		if (audioOnly && localTalkType == 1) {
			callState.loudspeaker = false;
		}
		// Read from the opponent's profile flag 2; when true, camera requests only show a toast
		// and switchToVideo keeps local video muted.
		callState.remoteVideoDisabled = ProfileHelper.hasFlag((HasCounter) opponent, 2);
		// Ends the call with code 3 if the remote user has not joined within 20 s.
		scheduleUserOffline(20000);
		bindViews();
		setupLocalPreview();
		reload();
		com.zenvitor.android.common.audio.AudioFocusManager audioFocus = ProgramAccess.getManagers().getAudioFocus();
		audioFocus.addListener(audioFocusListener);
		// Without focus the call cannot proceed: a toast is shown, and cleanupCall reports code 1
		// and closes the screen.
		boolean focused = audioFocus.requestFocus();
		if (!focused) {
			Toast.makeText(ProgramAccess.getContext(), ProgramAccess.getString(R.string.cant_acces_the_media_features), Toast.LENGTH_SHORT).show();
		}
		if (!focused) {
			cleanupCall();
			return;
		}
		updateSpeakerphone();
		updateAudioMute();
		refreshCallView();
		if (!intent.isFacingCam()) {
			// The engine's default camera is used as is when facing-cam is requested; otherwise it
			// is switched once.
			rtcEngine.switchCamera();
		}
		// A listener that forbids the room ends the call with the generic error text; finished is
		// set first, so cleanupCall does not also report code 1.
		if (callListener != null ? !callListener.isCallAllowed(roomId) : false) {
			if (!finished) {
				finished = true;
				chatNotifier.openCall(this, opponent, ProgramAccess.getString(R.string.error));
			}
			cleanupCall();
		}
	}

	/**
	 * Returns the limit in seconds for a profile: 5 minutes whenever the feature flag is set,
	 * otherwise 10 minutes when the profile's score reaches the provider's level and 5 minutes
	 * below it. For example, a score of 120 against a level of 100 gives 600.
	 */
	public static int getCallLimit(ProfileDetails profile) {
		if (FeatureFlags.hasFlag64())
			return 5 * 60;
		int points = ProfileHelper.computeScore((HasCounter) profile);
		int gold = ServerRegistry.getProvider().getBeLevel();
		return points >= gold ? 10 * 60 : 5 * 60;
	}

	private void bindViews() {
		rootView = findViewById(R.id.pnlRoot);
		videoView = new VideoTalkingPanel(this, findViewById(R.id.pnlVideoTalk), callState);
		voiceView = new VoiceTalkingPanel(this, findViewById(R.id.pnlVoiceTalk), callState);
	}

	private void setupLocalPreview() {
		// The local preview is layered above the remote surface. Camera buttons stay disabled
		// until onUserJoined enables them.
		final SurfaceView preview = RtcEngine.CreateRendererView(getApplicationContext());
		videoView.setSmallVideo(preview);
		preview.setZOrderOnTop(true);
		preview.setZOrderMediaOverlay(true);
		rtcEngine.setupLocalVideo(new VideoCanvas(preview));
		videoView.setListener(videoListener);
		voiceView.setListener(voiceListener);
		videoView.setCameraEnabled(false);
		voiceView.setCameraEnabled(false);
	}

	/**
	 * Ticks 1 s after the start and then every second on a java.util.Timer thread, but every
	 * update runs on the UI thread. With a 300 s limit the text turns red at 271 s (271 + 30 >
	 * 300), and unless audioOnly is set the call ends at 300 s.
	 */
	private void startDurationTimer() {
		stopTimer();
		callState.durationText = DateUtils2.formatDuration(0, true);
		durationTask = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						durationSeconds++;
						callState.durationText = DateUtils2.formatDuration(durationSeconds * 1000, true);
						if (durationSeconds + 30 > maxDuration) {
							callState.durationColor = ProgramAccess.getColor(R.color.lrp_red2);
						} else {
							callState.durationColor = ProgramAccess.getColor(R.color.lrp_white);
						}
						if (mode == CallMode.Voice) {
							voiceView.updateTimeText();
						} else {
							videoView.updateTimeText();
						}
						if (!audioOnly && durationSeconds >= maxDuration && !finished) {
							stopTimer();
							endCallLocally();
						}
					}
				});
			}
		};
		durationTimer = new Timer();
		durationTimer.schedule(durationTask, 1000, 1000);
	}

	private void stopTimer() {
		// Can be called when nothing runs: null fields are skipped, and both fields are cleared so
		// startDurationTimer always begins with a new Timer.
		try {
			if (durationTimer != null) {
				durationTimer.cancel();
				durationTimer = null;
			}
			if (durationTask != null) {
				durationTask.cancel();
				durationTask = null;
			}
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
	}

	/**
	 * Local video stays muted while the opponent refuses video or the local camera is off.
	 * Speakerphone is forced on when no headset is recorded, and the remote surface is bound again
	 * 500 ms later.
	 */
	private void switchToVideo() {
		mode = CallMode.Video;
		rtcEngine.enableVideo();
		rtcEngine.muteLocalVideoStream(callState.remoteVideoDisabled || callState.localVideoState != 2 ? true : false);
		rtcEngine.muteAllRemoteVideoStreams(false);
		if (!callState.isSpeakerOn()) {
			rtcEngine.setEnableSpeakerphone(true);
		}
		updateAudioMute();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				attachRemoteVideo();
			}
		}, 500);
		voiceView.hide();
		videoView.show();
	}

	/**
	 * Stops video in both directions, keeps remote audio playing and restores speaker routing from
	 * loudspeaker.
	 */
	private void switchToVoice() {
		mode = CallMode.Voice;
		rtcEngine.muteLocalVideoStream(true);
		rtcEngine.muteAllRemoteVideoStreams(true);
		rtcEngine.muteAllRemoteAudioStreams(false);
		rtcEngine.disableVideo();
		updateSpeakerphone();
		updateAudioMute();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				attachRemoteVideo();
			}
		}, 500);
		voiceView.show();
		videoView.hide();
	}

	/**
	 * Binds the panel's existing remote surface to remoteUid again and raises it in z order;
	 * before the first remote frame there is no surface, so nothing happens.
	 */
	private void attachRemoteVideo() {
		SurfaceView bigVideo = videoView.getBigVideo();
		if (bigVideo != null) {
			bigVideo.setZOrderOnTop(true);
			bigVideo.setZOrderMediaOverlay(true);
			rtcEngine.setupRemoteVideo(new VideoCanvas(bigVideo, 3, remoteUid));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: a press at 10000 ms followed by one at 12000 ms ends the call, since 10000
			// + 3000 > 12000; a press after 13000 ms only shows the toast again.
			if ((lastBackPressTime + 3 * 1000) > System.currentTimeMillis()) {
				callState.playEndCallSound();
				finished = true;
				if (callListener != null) {
					callListener.onCallEnded(0, durationSeconds * 1000, roomId, channelName);
				}
				chatNotifier.openCall(this, opponent, String.format(ProgramAccess.getString(R.string.end_call_mask), DateUtils2.formatDuration(durationSeconds * 1000, true)));
				cleanupCall();
			} else {
				lastBackPressTime = System.currentTimeMillis();
				Toast.makeText(this, ProgramAccess.getString(R.string.press_again_to_exit), Toast.LENGTH_SHORT).show();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Pairs with onPause: registers the headset receiver and clears inBackground. The pending
	 * timeout is cancelled only if focus is currently held, so a call that lost focus still times
	 * out.
	 */
	@Override
	protected void onProfileReady(ProfileSession session) {
		super.onProfileReady(session);
		registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
		inBackground = false;
		if (ProgramAccess.getManagers().getAudioFocus().getFocusState() == com.zenvitor.android.common.audio.AudioFocusManager.FocusState.Gain) {
			cancelTimeout();
		}
	}

	/**
	 * A finished call is cleaned up at once; a live one gets 15 s to come back to the foreground
	 * before timeoutRunnable ends it.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(headsetReceiver);
		inBackground = true;
		if (!finished) {
			scheduleTimeout(15000);
		} else {
			cleanupCall();
		}
	}

	/**
	 * Final teardown shared by every end path. It reports code 1 and opens the chat screen only if
	 * no earlier path did, shuts video down, stops the timers, leaves the channel and schedules
	 * finish, then gives up audio focus and detaches from the listener and launcher.
	 */
	private void cleanupCall() {
		if (!finished) {
			finished = true;
			if (callListener != null) {
				callListener.onCallEnded(1, durationSeconds * 1000, roomId, channelName);
			}
			chatNotifier.openCall(this, opponent, String.format(ProgramAccess.getString(R.string.end_call_mask), DateUtils2.formatDuration(durationSeconds * 1000, true)));
		}
		try {
			// Video is shut down only if either side had its camera on.
			if (callState.localVideoState == 2 || callState.remoteVideoState == 2) {
				rtcEngine.disableVideo();
				rtcEngine.muteLocalVideoStream(true);
				rtcEngine.muteAllRemoteVideoStreams(true);
			}
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
		try {
			stopTimer();
			cancelUserOffline();
			cancelTimeout();
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			rtcEngine.leaveChannel();
			if (!isFinishing()) {
				scheduleFinish(200);
			}
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
		ProgramAccess.getManagers().getAudioFocus().removeListener(audioFocusListener);
		ProgramAccess.getManagers().getAudioFocus().abandonFocus();
		// With the listener cleared and the launcher detached, later timers or callbacks have
		// nothing left to report to.
		callListener = null;
		chatNotifier.attachTalking((ActivityTalking) null);
	}

	/**
	 * Can be called from any thread, since the work is posted to the UI thread. finished is set
	 * before cleanupCall, so this path sends no onCallEnded.
	 */
	public void hangUp(final boolean playSound) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (playSound) {
					callState.playEndCallSound();
				}
				finished = true;
				chatNotifier.openCall(ActivityTalking.this, opponent, String.format(ProgramAccess.getString(R.string.end_call_mask), DateUtils2.formatDuration(durationSeconds * 1000, true)));
				cleanupCall();
			}
		});
	}

	private void endCallLocally() {
		// The duration is captured before the end sound and the teardown start; code 0 goes to the
		// listener.
		int callDuration = durationSeconds * 1000;
		callState.playEndCallSound();
		finished = true;
		if (callListener != null) {
			callListener.onCallEnded(0, callDuration, roomId, channelName);
		}
		chatNotifier.openCall(ActivityTalking.this, opponent, String.format(ProgramAccess.getString(R.string.end_call_mask), DateUtils2.formatDuration(durationSeconds * 1000, true)));
		cleanupCall();
	}

	private void refreshCallView() {
		// Video mode applies whenever either side's state is 2; for example, local 1 and remote 2
		// still gives video.
		if (callState.localVideoState == 2 || callState.remoteVideoState == 2) {
			switchToVideo();
		} else {
			switchToVoice();
		}
	}

	/**
	 * On Gain remote audio plays and the mic follows micOn; on Loss or LossTransient both
	 * directions are muted; any other state leaves the engine unchanged.
	 */
	private void updateAudioMute() {
		com.zenvitor.android.common.audio.AudioFocusManager.FocusState focusState = ProgramAccess.getManagers().getAudioFocus().getFocusState();
		if (focusState == com.zenvitor.android.common.audio.AudioFocusManager.FocusState.Gain) {
			rtcEngine.muteAllRemoteAudioStreams(false);
			rtcEngine.muteLocalAudioStream(!callState.isMicOn());
		} else if (focusState == com.zenvitor.android.common.audio.AudioFocusManager.FocusState.LossTransient || focusState == com.zenvitor.android.common.audio.AudioFocusManager.FocusState.Loss) {
			rtcEngine.muteAllRemoteAudioStreams(true);
			rtcEngine.muteLocalAudioStream(true);
		}
	}

	private void updateSpeakerphone() {
		// Sets the engine's speakerphone to loudspeaker, flips it, then sets it again, so the last
		// call always carries the stored value.
		boolean speakerOn = callState.isLoudspeaker();
		rtcEngine.setEnableSpeakerphone(speakerOn);
		rtcEngine.setEnableSpeakerphone(!speakerOn);
		rtcEngine.setEnableSpeakerphone(speakerOn);
	}

	private void scheduleFinish(int delayMs) {
		finishHandler.removeCallbacks(finishRunnable);
		finishHandler.postDelayed(finishRunnable, delayMs);
	}

	private void scheduleTimeout(int delayMs) {
		// Posts without removing earlier posts, so several can be pending at once; cancelTimeout
		// removes all of them.
		timeoutHandler.postDelayed(timeoutRunnable, delayMs);
	}

	private void cancelTimeout() {
		timeoutHandler.removeCallbacks(timeoutRunnable);
	}

	private void scheduleUserOffline(int delayMs) {
		// Like scheduleTimeout, this stacks posts; cancelUserOffline removes every pending one.
		userOfflineHandler.postDelayed(userOfflineRunnable, delayMs);
	}

	private void cancelUserOffline() {
		userOfflineHandler.removeCallbacks(userOfflineRunnable);
	}

	private enum CallMode {
		Video,
		Voice
	}

	/**
	 * Handles headset plug broadcasts 200 ms after they arrive, on the root view's thread; before
	 * bindViews sets rootView, the broadcast is dropped.
	 */
	private class HeadsetReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			if (rootView != null) {
				rootView.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							handleHeadsetIntent(intent);
						} catch (Exception e) {
							AppLogger.logThrowable(e);
						}
					}
				}, 200);
			}
		}

		/**
		 * Plug state 1 stores true in speakerOn and state 0 stores false. Plugging in turns the
		 * loudspeaker off; unplugging turns it back on only in video mode, and voice mode keeps
		 * the earlier choice.
		 */
		private void handleHeadsetIntent(Intent intent) throws Exception {
			if (callState != null) {
				switch (intent.getIntExtra("state", -1)) {
					case 0:
						callState.setSpeakerOn(false);
						break;
					case 1:
						callState.setSpeakerOn(true);
						break;
					default:
						break;
				}
			}
			if (!finished && rtcEngine != null && intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
				if (callState.isSpeakerOn()) {
					callState.loudspeaker = false;
				} else if (mode == CallMode.Video) {
					callState.loudspeaker = true;
				}
				updateSpeakerphone();
				if (mode == CallMode.Voice) {
					voiceView.updateSpeakerButton();
				}
			}
		}
	}

	/**
	 * Shared by the activity and both panels: the activity writes it on the UI thread, and the
	 * panels read it through package-private getters when told to update. It is an inner class, so
	 * the opponent getters read the activity's fields.
	 */
	public class CallState {
		// Video states: 1 - camera off, 2 - camera on
		private int localVideoState;
		private int remoteVideoState;
		private boolean remoteVideoDisabled;
		/**
		 * Written only by the headset receiver from the plug state; the speaker button flips
		 * loudspeaker instead.
		 */
		private boolean speakerOn;
		private boolean remoteJoined;
		/**
		 * Worse of the engine's uplink and downlink quality values; 0 until the first report,
		 * which getQualityIcon shows as the down icon.
		 */
		private int qualityLevel = 0;
		private boolean micOn = true;
		private boolean loudspeaker = true;
		private String durationText = "00:00";
		private int durationColor = ProgramAccess.getColor(R.color.lrp_white);
		private AudioPlayer player;

		boolean isSpeakerOn() {
			return speakerOn;
		}

		private void setSpeakerOn(boolean speakerOn) {
			this.speakerOn = speakerOn;
		}

		ProfileDetails getOpponent() {
			return opponent;
		}

		String getOpponentName() {
			return com.zenvitor.language.android.chatitem.names.ProfileNameResolver.resolveDisplayName(opponent, getProfileSession());
		}

		int getLocalVideoState() {
			return localVideoState;
		}

		int getRemoteVideoState() {
			return remoteVideoState;
		}

		boolean isRemoteVideoDisabled() {
			return remoteVideoDisabled;
		}

		boolean isMicOn() {
			return micOn;
		}

		boolean isLoudspeaker() {
			return loudspeaker;
		}

		void toggleMic() {
			micOn = !micOn;
		}

		void toggleSpeaker() {
			loudspeaker = !loudspeaker;
		}

		String getDurationText() {
			return durationText;
		}

		public int getDurationColor() {
			return durationColor;
		}

		/**
		 * Levels 1 to 5 map to five icons from excellent to very bad; 0 or any other value gives
		 * the down icon.
		 */
		int getQualityIcon() {
			switch (qualityLevel) {
				case 1:
					return R.drawable.agora_rtc_quality_excellent;
				case 2:
					return R.drawable.agora_rtc_quality_good;
				case 3:
					return R.drawable.agora_rtc_quality_poor;
				case 4:
					return R.drawable.agora_rtc_quality_bad;
				case 5:
					return R.drawable.agora_rtc_quality_v_bad;
				default:
					return R.drawable.agora_rtc_quality_down;
			}
		}

		boolean isRemoteJoined() {
			return remoteJoined;
		}

		/**
		 * Does nothing while a sound is already loaded; the completion listener stops, releases
		 * and clears the player, so a later call can play again. With the loudspeaker on the sound
		 * uses the music stream, otherwise the voice-call stream.
		 */
		private void playEndCallSound() {
			if (player != null)
				return;
			try {
				player = new AudioPlayer();
				if (isLoudspeaker()) {
					player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				} else {
					player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
				}
				player.load("end_call.m4a", false);
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						if (player != null) {
							try {
								player.stop();
								player.release();
							} catch (Exception e) {
								AppLogger.logThrowable(e);
							}
							player = null;
						}
					}
				});
				player.startPlayback();
			} catch (Exception e) {
				AppLogger.logThrowable(e);
			}
		}
	}
}
