package com.zenvitor.language.android.agora;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.zenvitor.android.common.audio.AudioFocusManager;
import com.zenvitor.android.common.help_classes.AppInfo;
import com.zenvitor.android.common.help_classes.permissions.PermissionCallback;
import com.zenvitor.android.common.help_classes.permissions.PermissionType;
import com.zenvitor.chat.data.json.CallParams;
import com.zenvitor.chat.message.ChatMessage2;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.names.ProfileNameResolver;
import com.zenvitor.language.android.entities.profile.HasCount;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileHelper;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.VoipErrorMessages;
import com.zenvitor.language.android.intents.DialogIntent;
import com.zenvitor.language.android.intents.RingingIntent;
import com.zenvitor.language.android.media.AudioPlayer;
import com.zenvitor.language.android.servers.chat.ConversationItem;
import com.zenvitor.language.android.servers.chat.calls.CallActivityLauncher;
import com.zenvitor.language.android.servers.timing.CompositeTimer;
import com.zenvitor.language.android.servers.timing.ElapsedTimer;
import com.zenvitor.language.android.servers.timing.ServerTimer;
import com.zenvitor.language.android.servers.timing.Timer2;
import com.zenvitor.language.android.ui.activities.HPActivityBase;

/**
 * Full-screen ringing for one incoming or outgoing call. Outcomes are reported once, guarded by
 * resolved, to callListener and callNotifier.
 */
public class ActivityRinging extends HPActivityBase {

    /**
     * Holds the ringtone, vibration and per-call options shown by the fragments. It reads the
     * activity's peer, videoMode, incoming and resolved.
     */
    public class CallAudio {
        private AudioPlayer player;
        private final String outgoingSound = "outgoing_call.m4a";
        private final String incomingSound = "incoming_call.m4a";
        private final String busySound = "busy_call.m4a";
        private final String dropSound = "drop_call.m4a";
        private String currentSound;
        private boolean loop;
        private boolean ready = true;
        private CallStateListener.CallState state = CallStateListener.CallState.Initializing;
        private int endReason;
        public boolean opponentVideoDisabled;
        private boolean cameraEnabled = true;
        private boolean loudspeaker = true;
        private Vibrator vibrator;

        public int getVideoMode() {
            return videoMode;
        }

        public CharSequence getStatusText() {
            return ProgramAccess.getStringById(state == CallStateListener.CallState.Ringing ? R.string.ringing : R.string.initializing);
        }

        public String getPeerName() {
            return ProfileNameResolver.resolveDisplayName(peer, getProfileSession());
        }

        public String getPeerSubtitle() {
            return peer.getTextInfo().getAvatarUrl();
        }

        public ProfileDetails getPeer() {
            return peer;
        }

        public void toggleCamera() {
            cameraEnabled = !cameraEnabled;
        }

        public void toggleLoudspeaker() {
            loudspeaker = !loudspeaker;
            // Restarts the current sound on the new stream. It does nothing when nothing is
            // playing, since stopSound clears currentSound.
            playSound(currentSound, loop);
        }

        public boolean isCameraEnabled() {
            return cameraEnabled;
        }

        public boolean isLoudspeaker() {
            return loudspeaker;
        }

        public void setEndReason(int reason) {
            endReason = reason;
        }

        public void setState(CallStateListener.CallState state) {
            // Repeated notices of the same state do not restart the ringtone.
            if (this.state == state)
                return;
            this.state = state;
            playRingtone();
        }

        private void playRingtone() {
            // Incoming calls ring at once; outgoing calls stay silent until the Ringing state
            // arrives.
            if (incoming)
                playSound(incomingSound, true);
            else if (state == CallStateListener.CallState.Ringing)
                playSound(outgoingSound, true);
        }

        public void setReady(boolean ready) {
            this.ready = ready;
        }

        public boolean isReady() {
            return ready;
        }

        private void playBusyTone() {
            playSound(busySound, false);
        }

        public void playDropTone() {
            playSound(dropSound, false);
        }

        private void playSound(String fileName, boolean loop) {
            // Nothing new starts once the call is resolved.
            if (resolved)
                return;
            if (TextUtils.isEmpty(fileName))
                return;

            // Any earlier sound or vibration is stopped first, so only one runs at a time.
            stopSound();
            AppInfo.DeviceInfo.RingerMode ringerMode = AppInfo.DeviceInfo.getRingerMode(ProgramAccess.getAppContext());
            // Incoming calls respect the ringer mode: vibrate instead of sound, or stay silent
            if (!incoming || ringerMode == AppInfo.DeviceInfo.RingerMode.Normal) {
                currentSound = fileName;
                this.loop = loop;
                try {
                    player = new AudioPlayer();
                    if (isLoudspeaker())
                        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    else
                        player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);

                    player.load(fileName, false);
                    player.enableLoop(loop);
                    player.startPlayback();
                } catch (Exception e) {
                    AppLogger.logThrowable(e);
                }
            } else if (ringerMode == AppInfo.DeviceInfo.RingerMode.Vibrate) {
                try {
                    vibrator = (Vibrator) ProgramAccess.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
                    // Millisecond off/on pairs starting at once: three 200 ms pulses 300 ms apart,
                    // then a 1000 ms pause. One cycle is 2200 ms.
                    long[] pattern = {0, 200, 300, 200, 300, 200, 1000};
                    // Repeat index 0 loops the whole pattern for the incoming ring, and -1
                    // vibrates a single cycle.
                    if (fileName.compareTo(incomingSound) == 0) {
                        vibrator.vibrate(pattern, 0);
                    } else {
                        vibrator.vibrate(pattern, -1);
                    }
                } catch (Exception e) {
                    AppLogger.logThrowable(e);
                }
            }
        }

        private void stopSound() {
            if (player != null) {
                try {
                    player.clearSource();
                } catch (Exception e) {
                    AppLogger.logThrowable(e);
                }
                player = null;
            }
            if (vibrator != null) {
                try {
                    vibrator.cancel();
                } catch (Exception e) {
                    AppLogger.logThrowable(e);
                }
                vibrator = null;
            }
            // Cleared so a later loudspeaker toggle does not restart a stopped sound.
            currentSound = null;
        }
    }

    private enum CallScreen {
        VoipIncoming,
        VoipOutgoing
    }

    /**
     * Receives each call outcome. It is set by startActivityFromFactory and may be null.
     */
    public interface CallEventListener {
        void onCallAccepted(int videoMode, String callGuid, int chatId);

        void onCallFailed(int reason, String errorDescription, int chatId, String callGuid);

        void onCallCanceled(int reason, String callGuid, int chatId);
    }

    private ProfileDetails peer;
    private CallScreen currentScreen;
    private boolean incoming;
    private int callType;
    private CallAudio callAudio;
    private int callNumber;
    private Handler finishHandler = new Handler();
    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            // The isFinishing check keeps a late post from calling finish again.
            if (!isFinishing())
                finish();
        }
    };
    private String callId;
    private int videoMode;
    private boolean resolved;

    private CallActivityLauncher callNotifier;

    private Handler ringHandler = new Handler();
    /**
     * Fallback for outgoing calls: after the delay set in onSessionReady, the screen moves to
     * Ringing even with no state from the call side.
     */
    private Runnable ringTimeout = new Runnable() {
        @Override
        public void run() {
            if (!isFinishing())
                onStateChanged(CallStateListener.CallState.Ringing);
        }
    };
    /**
     * Time of the last back press in milliseconds, used for the double-press exit.
     */
    public long lastBackPress;
    private CallEventListener callListener;

    public CallAudio getCallAudio() {
        return callAudio;
    }

    public void setCallListener(CallEventListener listener) {
        callListener = listener;
    }

    @Override
    protected void onSessionReady(Bundle savedInstanceState, ProfileSession session) {
        resolved = false;
        setContentView(R.layout.activity_ringing);

        Window window = this.getWindow();
        WindowManager.LayoutParams layout = window.getAttributes();
        // These flags let the screen show over the keyguard, turn the display on and keep it on
        // while ringing.
        layout.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        layout.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        layout.flags |= WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
        layout.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        window.setAttributes(layout);

        callNotifier = CallActivityLauncher.getInstance((Context) this);
        // Registers with the launcher; finishCall detaches again.
        callNotifier.attachRinging(this);

        callAudio = new CallAudio();

        RingingIntent intentRinging = new RingingIntent(getIntent());
        peer = intentRinging.getUser();
        videoMode = intentRinging.getTalkType();
        callId = intentRinging.getGuid();
        callType = intentRinging.getLimit();
        callNumber = intentRinging.getChatId();
        incoming = intentRinging.isIncoming();
        callAudio.opponentVideoDisabled = ProfileHelper.hasFlags((HasCount) peer, 2);
        // The loudspeaker starts on for incoming calls and when videoMode is 2, the value a video
        // accept passes. Otherwise the voice call stream is used.
        callAudio.loudspeaker = incoming || videoMode == 2;

        AudioFocusManager audioFocus = ProgramAccess.getProgramController().getAudioFocusManager();

        audioFocus.addListener(focusListener);
        // This local holds the focus result; the field of the same name is not touched here.
        boolean resolved = audioFocus.requestFocus();
        if (!resolved)
            Toast.makeText(ProgramAccess.getAppContext(), ProgramAccess.getStringById(R.string.cant_acces_the_media_features), Toast.LENGTH_SHORT).show();

        final int wait = 5000;
        if (!resolved) {
            // Without focus the call ends at once and is reported as canceled, since nothing has
            // resolved it yet.
            finishCall();
        } else if (incoming) {
            setCallState(CallScreen.VoipIncoming);
        } else {
            // Unless a Ringing state arrives first, the outgoing screen switches to Ringing after
            // 5000 ms.
            scheduleRingTimeout(wait);
            setCallState(CallScreen.VoipOutgoing);
        }
    }

    private void scheduleRingTimeout(int duration) {
        ringHandler.postDelayed(ringTimeout, duration);
    }

    private void reload() {
        // Cancels the pending Ringing fallback and has no effect when none is pending.
        ringHandler.removeCallbacks(ringTimeout);
    }

    private void setCallState(CallScreen screen) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A fragment already held under this tag is reused instead of creating a new one.
        Fragment fragment = fragmentManager.findFragmentByTag(screen.toString());

        if (fragment == null)
            switch (screen) {
                case VoipIncoming:
                    fragment = new FragmentVoipIncoming();
                    break;
                case VoipOutgoing:
                    fragment = new FragmentVoipOutgoing();
                    break;
            }

        // Callbacks are set on every call, so a reused fragment also reports to this activity.
        configureFragment(screen, fragment);

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, fragment, screen.toString());
        fragmentTransaction.show(fragment);
        fragmentTransaction.commitAllowingStateLoss();
        currentScreen = screen;

        // Starts the ringtone that fits the new screen.
        callAudio.playRingtone();
    }

    private void configureFragment(CallScreen screen, Fragment fragment) {
        switch (screen) {
            case VoipIncoming:
                ((FragmentVoipIncoming) fragment)
                        .setCallInfo(callAudio)
                        .setListener(new FragmentVoipIncoming.IncomingListener() {
                            @Override
                            public void onVideoAccepted() {
                                // Each callback checks the screen and resolved, so a stale
                                // fragment or a second tap does nothing.
                                if (currentScreen == CallScreen.VoipIncoming) {
                                    if (resolved)
                                        return;
                                    // A video accept is refused with a notice when
                                    // opponentVideoDisabled, which was read from the peer at
                                    // start.
                                    if (callAudio.opponentVideoDisabled)
                                        Toast.makeText(ProgramAccess.getAppContext(), ProgramAccess.getStringById(R.string.opponent_disabled_incoming_video_calls), Toast.LENGTH_SHORT).show();
                                    else
                                        acceptCall(2);
                                }
                            }

                            @Override
                            public void onVoiceAccepted() {
                                if (currentScreen == CallScreen.VoipIncoming) {
                                    if (resolved)
                                        return;

                                    acceptCall(1);
                                }
                            }

                            @Override
                            public void onDiscarded() {
                                if (currentScreen == CallScreen.VoipIncoming) {
                                    if (resolved)
                                        return;

                                    // resolved is set before reporting, so callbacks arriving
                                    // meanwhile are ignored.
                                    resolved = true;
                                    if (callListener != null)
                                        callListener.onCallCanceled(0, callId, callNumber);
                                    callNotifier.openCall(ActivityRinging.this, peer, ProgramAccess.getStringById(R.string.canceled));
                                    finishCall();
                                }
                            }

                            @Override
                            public void onDemoSelected(int error, String errorDescription) {
                                if (currentScreen == CallScreen.VoipIncoming) {
                                    if (resolved)
                                        return;

                                    resolved = true;
                                    if (callListener != null)
                                        callListener.onCallFailed(error, errorDescription, callNumber, callId);

                                    callNotifier.openCall(ActivityRinging.this, peer, "DECLINED WITH DEMO SERVER ERROR");
                                    finishCall();
                                }
                            }
                        });
                break;
            case VoipOutgoing:
                ((FragmentVoipOutgoing) fragment).setCallInfo(callAudio).setListener(new FragmentVoipOutgoing.OutgoingHangUpListener() {
                    @Override
                    public void onHangUp() {
                        if (currentScreen == CallScreen.VoipOutgoing) {
                            if (resolved)
                                return;

                            resolved = true;

                            if (callListener != null)
                                callListener.onCallCanceled(0, callId, callNumber);
                            callNotifier.openCall(ActivityRinging.this, peer, ProgramAccess.getStringById(R.string.canceled));
                            finishCall();
                        }
                    }
                });
                break;
        }
    }

    private void acceptCall(final int mode) {
        // Camera access is asked even for voice, then audio. A denial leaves the call ringing and
        // unresolved, so the user can accept again.
        ProgramAccess.getProgramController().getAppServices().requestPermission(ActivityRinging.this, PermissionType.CAMERA, new PermissionCallback() {
            @Override
            public void onPermissionResult(PermissionType type, boolean granted, boolean permanent) {
                if (type == PermissionType.CAMERA && granted) {
                    ProgramAccess.getProgramController().getAppServices().requestPermission(ActivityRinging.this, PermissionType.RECORD_AUDIO, new PermissionCallback() {
                        @Override
                        public void onPermissionResult(PermissionType type, boolean granted, boolean permanent) {
                            if (type == PermissionType.RECORD_AUDIO && granted) {
                                // The sound stops and the call counts as resolved only once both
                                // permissions are granted.
                                callAudio.stopSound();
                                resolved = true;

                                if (callListener != null)
                                    callListener.onCallAccepted(mode, callId, callNumber);
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back has to be pressed twice within three seconds to leave
            if (lastBackPress + 3000 > System.currentTimeMillis()) {
                finishCall();
            } else {
                lastBackPress = System.currentTimeMillis();
                Toast.makeText(this, ProgramAccess.getStringById(R.string.press_again_to_exit), Toast.LENGTH_SHORT).show();
            }
            // Back is consumed so the first press does not close the screen. Presses 2500 ms apart
            // exit; presses 3500 ms apart only show the notice again.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Ends the screen and reports a cancel only when nothing else resolved the call.
     */
    private void finishCall() {
        // Stops the Ringing fallback and any sound before anything else.
        reload();
        callAudio.stopSound();

        if (!resolved) {
            resolved = true;
            if (callListener != null)
                callListener.onCallCanceled(0, callId, callNumber);
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ProgramAccess.getProgramController().getAudioFocusManager().removeListener(focusListener);
        ProgramAccess.getProgramController().getAudioFocusManager().abandonFocus();
        if (callNotifier != null)
            callNotifier.attachRinging((ActivityRinging) null);

        // The activity closes 200 ms later rather than at once.
        final int timeout = 200;
        if (!isFinishing())
            finishActivityDelayed(timeout);
        // After this, callListener calls are skipped by their null checks.
        callNotifier = null;
        callListener = null;
    }

    /**
     * Returns the fragment of the current screen, or null before any screen was set.
     */
    private Fragment onSettings() {
        return currentScreen != null ? getSupportFragmentManager().findFragmentByTag(currentScreen.toString()) : null;
    }

    public void onStateChanged(final CallStateListener.CallState state) {
        // Callers may be off the UI thread, so all state changes run on it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing())
                    return;

                // A real Ringing state cancels the five-second fallback so it cannot fire later.
                if (state == CallStateListener.CallState.Ringing)
                    reload();
                callAudio.setState(state);
                Fragment fragment = onSettings();
                if (fragment instanceof CallStateListener)
                    ((CallStateListener) fragment).onStateChanged(state);
            }
        });
    }

    private void finishActivityDelayed(int timeout) {
        // Only one finish stays pending, and each call restarts the delay.
        finishHandler.removeCallbacks(finishRunnable);
        finishHandler.postDelayed(finishRunnable, timeout);
    }

    public void endCall(final int reason) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Ignored once resolved, so the hand-over to the launcher happens at most once
                // here.
                if (resolved)
                    return;

                resolved = true;
                callNotifier.startTalking(ActivityRinging.this, peer, callAudio.endReason, reason, callId, callNumber, incoming, callType);
                finishCall();
            }
        });
    }

    public void dismissCall(final int errCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callNotifier.startTalking(ActivityRinging.this, peer, errCode, videoMode != 1 ? 2 : 1, callId, callNumber, incoming, callType);
                finishCall();
            }
        });
    }

    private void openChatWith(ChatMessage2 message) {
        if (message != null) {
            CallParams callParams = message.getAttachment(false).getCallParams();
            String response;
            // With error code 4 the text comes from the message itself. Other codes map to fixed
            // texts, and an empty result falls back to the default.
            if (callParams.getErrCode() == 4) {
                response = callParams.getErrMsg();
            } else {
                response = VoipErrorMessages.getErrorMessage(callParams.getErrCode());
            }
            if (TextUtils.isEmpty(response)) {
                response = VoipErrorMessages.getDefaultErrorMessage();
            }

            DialogIntent dlg = new DialogIntent(this);
            dlg.setMessage(response);
            startActivity(dlg.getIntent());
        }
    }

    /**
     * The callType parameter hides the field of the same name inside this method.
     */
    public void onCallTerminated(final int reason, String errMsg, final int sender, final int callType, final ConversationItem conv, final ChatMessage2 message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Marked resolved unconditionally, so no later outcome is reported for this call.
                resolved = true;
                // Only sender 2 with callType 3 and a known conversation opens anything; every
                // case finishes.
                if (sender == 2) {
                    if (callType == 3) {
                        if (conv != null) {
                            if (!conv.isDeleted()) {
                                openChatWith(message);
                                callNotifier.openCall(ActivityRinging.this, peer, ProgramAccess.getStringById(R.string.error));
                            }
                            else
                                callNotifier.openCall(ActivityRinging.this, peer, ProgramAccess.getStringById(R.string.call_canceled));
                        }
                    }
                }

                finishCall();
                callAudio.playDropTone();
            }
        });
    }

    public void handleCallResult(final boolean canceled, final int type, final int errCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (resolved)
                    return;

                resolved = true;
                boolean dropped = false;
                boolean busy = false;
                // For type 2, errCode 1 on an outgoing, uncanceled call shows no answer, errCode 2
                // opens nothing, and other codes count as dropped. Type 3 opens the busy result,
                // and other types only finish.
                if (type == 2) {
                    if ((errCode == 1) && !incoming && !canceled) {
                        callNotifier.openCall(ActivityRinging.this, peer, ProgramAccess.getStringById(R.string.no_answer));
                    } else if (errCode != 2) {
                        dropped = true;
                        callNotifier.openCall(ActivityRinging.this, peer, ProgramAccess.getStringById(R.string.call_canceled));
                    }
                } else if (type == 3) {
                    busy = true;
                    callNotifier.openCall(ActivityRinging.this, peer, ProgramAccess.getStringById(R.string.busy_call));
                }

                finishCall();
                if (busy)
                    callAudio.playBusyTone();
                else if (dropped)
                    callAudio.playDropTone();
            }
        });
    }

    private final AudioFocusManager.FocusListener focusListener = new AudioFocusManager.FocusListener() {
        @Override
        public void onFocusChanged(AudioFocusManager.FocusState focusState) {
            // Transient or full loss silences the ringtone; regaining focus restarts it while the
            // call is unresolved.
            switch (focusState) {
                case Loss:
                case LossTransient:
                    callAudio.stopSound();
                    break;
                case Gain:
                    if (!resolved)
                        callAudio.playRingtone();
                    break;
            }
        }
    };

    @Override
    protected Timer2 createDataSource() {
        return new CompositeTimer(getProfileSession(), new ElapsedTimer(getProfileSession()), new ServerTimer(getProfileSession()));
    }
}
