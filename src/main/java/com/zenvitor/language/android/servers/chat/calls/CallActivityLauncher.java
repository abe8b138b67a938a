/*
 * Opens the ringing and talking call screens and relays events between those screens and one
 * registered listener. A single shared instance holds the context, one controller per screen kind
 * and the current phase. startRinging sets the phase to Ringing and startTalking sets it to
 * Talking. Later update calls go to the controller for that phase, and they do nothing before
 * either start has happened. Screens register through attachRinging and attachTalking, which also
 * install that controller's callback, so screen events reach the listener given to setListener.
 * Any forward to a screen is skipped while no screen is attached.
 */
package com.zenvitor.language.android.servers.chat.calls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zenvitor.chat.message.ChatMessage2;
import com.zenvitor.language.android.agora.ActivityRinging;
import com.zenvitor.language.android.agora.ActivityTalking;
import com.zenvitor.language.android.agora.CallStateListener;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.intents.RingingIntent;
import com.zenvitor.language.android.intents.TalkingIntent;
import com.zenvitor.language.android.intents.VoipClosingIntent;
import com.zenvitor.language.android.servers.chat.ConversationItem;

public class CallActivityLauncher {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static volatile CallActivityLauncher instance;
    private final Context context;
    private final RingingController ringingController;
    private final TalkingController talkingController;
    /**
     * Null until the first launch; while it is null, forwardCallEvent, updateCall and
     * updateCallIncoming do nothing. It is never reset, so it stays Talking until another ringing
     * launch.
     */
    private CallPhase phase;
    /**
     * May be null; each callback checks it first, and isCallAllowed answers true when it is
     * missing.
     */
    private CallEventListener listener;

    /**
     * The context given here is used only by the call that creates the instance; contexts passed
     * on later calls are ignored.
     */
    public static CallActivityLauncher getInstance(Context context) {
        if (instance == null)
            instance = new CallActivityLauncher(context);
        return instance;
    }

    private CallActivityLauncher(Context context) {
        this.context = context;
        ringingController = new RingingController();
        talkingController = new TalkingController();
    }

    /**
     * Returns this so the call can be chained after getInstance, as CallManager does.
     */
    public CallActivityLauncher setListener(CallEventListener listener) {
        this.listener = listener;
        return this;
    }

    public void startRinging(boolean fromOutside, int talkType, ProfileDetails details, String callId, int chatId, int friendTalkType) {
        ringingController.launchRinging(fromOutside, talkType, details, callId, chatId, friendTalkType);
    }

    public void startTalking(ActivityRinging ringingScreen, ProfileDetails user, int talkType, int friendTalkType, String callId, int chatId, boolean incomingCall, int ownerId) {
        talkingController.launchTalking(ringingScreen, user, talkType, friendTalkType, callId, chatId, incomingCall, ownerId);
    }

    public void attachRinging(ActivityRinging ringingScreen) {
        this.ringingController.attachScreen(ringingScreen);
    }

    public void attachTalking(ActivityTalking talkingScreen) {
        this.talkingController.attachScreen(talkingScreen);
    }

    public void sendAgoraEvent(CallStateListener.CallState state) {
        ringingController.sendAgoraEvent(state);
    }

    /**
     * endRinging passes only the state to the ringing screen's dismissCall; chatId and callId go
     * no further.
     */
    public void onCallError(int state, int chatId, String callId) {
        ringingController.endRinging(state, chatId, callId);
    }

    /**
     * Only chatId reaches the ringing screen, as the argument of endCall; state and callId are not
     * used.
     */
    public void onCallEnded(int state, String callId, int chatId) {
        ringingController.setRingState(chatId);
    }

    // Events go to whichever call screen was opened last.
    public void forwardCallEvent(int state, String callId, int chatId, int reason, ConversationItem sender, ChatMessage2 lastMessage) {
        if (phase == CallPhase.Ringing)
            ringingController.forwardCallEvent(state, callId, chatId, reason, sender, lastMessage);
        else if (phase == CallPhase.Talking)
            talkingController.updateTalking(state, callId, chatId, reason);
    }

    /**
     * Passes false as the incoming flag in the ringing phase. In the talking phase, chatId and
     * talkType become updateTalking's ownerId and chatRole.
     */
    public void updateCall(int state, String callId, int chatId, int talkType) {
        if (phase == CallPhase.Ringing)
            ringingController.updateRinging(false, state, callId, chatId, talkType);
        else if (phase == CallPhase.Talking)
            talkingController.updateTalking(state, callId, chatId, talkType);
    }

    /**
     * Same routing as updateCall, except the ringing update is marked as incoming (true).
     */
    public void updateCallIncoming(int state, String callId, int chatId, int talkType) {
        if (phase == CallPhase.Ringing)
            ringingController.updateRinging(true, state, callId, chatId, talkType);
        else if (phase == CallPhase.Talking)
            talkingController.updateTalking(state, callId, chatId, talkType);
    }

    /**
     * Does nothing when the activity is null. Otherwise it starts the closing screen from that
     * activity, with the call id carried as the intent's text.
     */
    public void openCall(Activity context, ProfileDetails user, String callId) {
        if (context != null) {
            VoipClosingIntent callIntent = new VoipClosingIntent(context);
            callIntent.setUser(user);
            callIntent.setText(callId);
            context.startActivity(callIntent.getIntent());
        }
    }

    /**
     * Holds the ringing screen that was attached last; attaching null clears it, and every later
     * forward is then dropped.
     */
    private class RingingController {
        private ActivityRinging ringingScreen;

        private void attachScreen(ActivityRinging ringingScreen) {
            this.ringingScreen = ringingScreen;
            // Only a non-null screen gets the callback, so screen events reach the listener only
            // after attachRinging.
            if (this.ringingScreen != null)
                this.ringingScreen.setCallListener(ringingCallback);
        }

        public void sendAgoraEvent(CallStateListener.CallState state) {
            if (ringingScreen != null)
                ringingScreen.onStateChanged(state);
        }

        public void setRingState(int reason) {
            if (ringingScreen != null) {
                ringingScreen.endCall(reason);
            }
        }

        public void endRinging(int state, int chatId, String callId) {
            if (ringingScreen != null)
                ringingScreen.dismissCall(state);
        }

        /**
         * Builds the intent from the launcher's stored context rather than from an activity.
         * friendTalkType is stored as the intent's limit and fromOutside as its incoming flag.
         */
        public void launchRinging(boolean fromOutside, int talkType, ProfileDetails details, String callId, int chatId, int friendTalkType) {
            RingingIntent ringingIntent = new RingingIntent(context);
            ringingIntent.setChatId(chatId);
            ringingIntent.setGuid(callId);
            ringingIntent.setUser(details);
            ringingIntent.setIncoming(fromOutside);
            ringingIntent.setLimit(friendTalkType);
            ringingIntent.setTalkType(talkType);
            // Android requires this flag to start an activity from a Context that is not an
            // Activity, and the stored context need not be one.
            ringingIntent.withFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(ringingIntent.getIntent());
            phase = CallPhase.Ringing;
        }

        /**
         * state and callId are unused; fromOutside, chatId and the last int are passed to
         * handleCallResult.
         */
        public void updateRinging(boolean fromOutside, int state, String callId, int chatId, int friendTalkType) {
            if (ringingScreen != null)
                ringingScreen.handleCallResult(fromOutside, chatId, friendTalkType);
        }

        public void forwardCallEvent(int state, String callId, int chatId, int reason, ConversationItem sender, ChatMessage2 lastMessage) {
            if (ringingScreen != null)
                ringingScreen.onCallTerminated(state, callId, chatId, reason, sender, lastMessage);
        }

        /**
         * Turns the ringing screen's three outcomes into listener calls: failed becomes
         * onRingMessage with callId as the fourth argument, accepted becomes onRingStateChanged,
         * and canceled becomes onRingCancelled. activityId fills the listener's callId slot and
         * ownerId fills its chatId slot.
         */
        private final ActivityRinging.CallEventListener ringingCallback = new ActivityRinging.CallEventListener() {

            @Override
            public void onCallFailed(int state, String activityId, int ownerId, String callId) {
                if (listener != null)
                    listener.onRingMessage(state, activityId, ownerId, callId);
            }

            @Override
            public void onCallAccepted(int state, String activityId, int ownerId) {
                if (listener != null)
                    listener.onRingStateChanged(state, activityId, ownerId);
            }

            @Override
            public void onCallCanceled(int state, String activityId, int ownerId) {
                if (listener != null)
                    listener.onRingCancelled(state, activityId, ownerId);
            }
        };
    }

    private class TalkingController {
        private ActivityTalking talkingScreen;

        private void attachScreen(ActivityTalking talkingScreen) {
            this.talkingScreen = talkingScreen;
            if (this.talkingScreen != null)
                this.talkingScreen.setCallListener(talkingCallback);
        }

        /**
         * Starts the talking screen from the ringing activity, so no new-task flag is set.
         * ringingScreen must be non-null because its audio state is read. That state is copied
         * into the intent: isCameraEnabled goes in as mic enabled, isReady as facing camera and
         * isLoudspeaker as speaker output. ownerId is stored as the limit.
         */
        public void launchTalking(ActivityRinging ringingScreen, ProfileDetails user, int talkType, int friendTalkType, String callId, int chatId, boolean incomingCall, int ownerId) {
            TalkingIntent talkingIntent = new TalkingIntent(ringingScreen);
            talkingIntent.setChatId(chatId);
            talkingIntent.setGuid(callId);
            talkingIntent.setUser(user);
            talkingIntent.setLimit(ownerId);
            ActivityRinging.CallAudio state = ringingScreen.getCallAudio();
            talkingIntent.setFriendTalkType(friendTalkType);
            talkingIntent.setTalkType(talkType);
            talkingIntent.setMicEnabled(state.isCameraEnabled());
            talkingIntent.setFacingCam(state.isReady());
            talkingIntent.setIncomingCall(incomingCall);
            talkingIntent.setSpeakerOut(state.isLoudspeaker());
            ringingScreen.startActivity(talkingIntent.getIntent());
            phase = CallPhase.Talking;
        }

        /**
         * Hangs up with failure only when ownerId is 4 and chatRole is 0 or 4. For example, (4,0)
         * gives true, (4,2) gives false and (3,0) gives false. state and callId are not used.
         */
        public void updateTalking(int state, String callId, int ownerId, int chatRole) {
            if (talkingScreen != null) {
                boolean fail = ownerId == 4;
                fail = fail && (chatRole == 0 || chatRole == 4);
                talkingScreen.hangUp(fail);
            }
        }

        private final ActivityTalking.CallEventListener talkingCallback = new ActivityTalking.CallEventListener() {
            @Override
            public void onCallEnded(int state, long terminate, int chatId, String callId) {
                if (listener != null)
                    listener.onSessionUpdate(state, terminate, chatId, callId);
            }

            // With no listener registered, every call is allowed.
            @Override
            public boolean isCallAllowed(int chatId) {
                if (listener != null)
                    return listener.isCallAllowed(chatId);
                return true;
            }
        };
    }

    /**
     * Implemented by CallManager. The ringing callback fills callId and chatId with the screen's
     * activityId and ownerId.
     */
    public interface CallEventListener {
        void onRingStateChanged(int state, String callId, int chatId);
        void onRingCancelled(int state, String callId, int chatId);
        void onRingMessage(int state, String callId, int chatId, String selectedState);
        void onSessionUpdate(int reason, long state, int chatId, String callId);
        boolean isCallAllowed(int chatId);
    }

    private enum CallPhase {
        Ringing,
        Talking
    }
}
