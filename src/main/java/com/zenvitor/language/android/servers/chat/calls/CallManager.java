/*
 * Keeps one ChatSession per chat room and connects it to the call screens through the shared
 * CallActivityLauncher. A busy flag allows one call at a time, and a call also needs audio focus
 * to be granted. Session callbacks (_sessionListener) drive the launcher and clear the flag when a
 * call retries or ends with a reason. Screen callbacks (_ringListener) reach a session only when
 * its call id matches, and they clear the flag on cancel, failure or a reported session end.
 * Messages a session produces are handed to the MessageSink given at construction.
 */
package com.zenvitor.language.android.servers.chat.calls;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.chat.conversation.ChatRoom;
import com.zenvitor.chat.message.ChatMessage2;
import com.zenvitor.chat.message.ChatMessage;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.agora.CallStateListener;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.servers.chat.ConversationItem;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CallManager {

    private final MessageSink _router;
    private final Map<Integer, ChatSession> _sessions;
    private ProfileSession _profile;
    /**
     * Set when a call starts and cleared by the callbacks. The callbacks run without the object
     * lock, which is why the field is volatile.
     */
    private volatile boolean _busy;
    private final CallActivityLauncher _launcher;
    /**
     * Bound to the main looper so the alert is shown on the UI thread whatever thread startCall
     * runs on.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    CallManager(Context context, MessageSink router, ProfileSession profile) {
        _router = router;
        _profile = profile;
        _sessions = new ConcurrentHashMap<>();
        // Field initializers run before the constructor body, so _ringListener is already set
        // here. The launcher is shared and keeps only one listener, so the CallManager built last
        // receives screen events.
        _launcher = CallActivityLauncher.getInstance(context).setListener(_ringListener);
    }

    /**
     * Creates and stores a session on first use of a room id. If the ChatSession constructor
     * throws, the error is logged, nothing is stored and null is returned, so the next call tries
     * again.
     */
    private synchronized ChatSession getSession(ChatRoom chatRoom) {
        ChatSession session = _sessions.get(chatRoom.getId());
        if (session == null)
            try {
                _sessions.put(chatRoom.getId(), session = new ChatSession(chatRoom, _sessionListener, _profile));
            } catch (Exception e) {
                AppLogger.logThrowable(e);
            }
        return session;
    }

    // Only one call at a time; without media access the user gets an alert instead.
    synchronized boolean startCall(int talkType, int friendTalkType, int chatId, ChatRoom chatRoom) {
        // Audio focus is requested before the busy check, so focus is requested even while a call
        // is in progress.
        boolean starting = false;
        boolean callShown = ProgramAccess.getProgramController().getAudioFocusManager().requestFocus();
        if (!_busy && callShown) {
            starting = true;
            // The flag is set before the session work and restored below if no session exists or
            // createMessage returns null.
            _busy = true;
            ChatSession session = getSession(chatRoom);
            // The assignment makes starting true only when there is a session and createMessage
            // returns non-null. The session supplies the chat id, and the caller's chatId is
            // passed as the launcher's last (friendTalkType) argument.
            if (starting = session != null && session.createMessage(session.getLabel(), talkType, friendTalkType, chatId) != null)
                _launcher.startRinging(false, talkType, session.getProfile(), session.getCallId(), session.getChatId(), chatId);
            if (!starting)
                _busy = false;
        }
        // The alert depends only on the focus refusal, so it is shown even when the manager was
        // also busy.
        if (!callShown)
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Activity currentActivity = ProgramAccess.getProgramController().getCurrentActivity();
                    if (currentActivity != null)
                        DialogHelper.showAlert(
                            currentActivity
                            , ProgramAccess.getStringById(R.string.cannot_start_call)
                            , ProgramAccess.getStringById(R.string.cant_acces_the_media_features)
                            , ProgramAccess.getStringById(R.string.ok)
                            , null, null, null, null, null);
                }
            });

        return starting;
    }

	/**
	 * Creates the room's session if needed and hands it the batch as new entries.
	 */
	public synchronized void addMessages(ChatRoom chatRoom, CallMessageRouter.MessageBatch results) {
        ChatSession session = getSession(chatRoom);
        if (session != null)
            session.onNewSessions(results);
    }

    /**
     * Hands the batch to the session as updates; a missing session is created here too.
     */
    public synchronized void removeMessages(ChatRoom chatRoom, CallMessageRouter.MessageBatch results) {
        ChatSession session = getSession(chatRoom);
        if (session != null)
            session.onUpdates(results);
    }

    private final ChatSession.Callback _sessionListener = new ChatSession.Callback() {
        @Override
        public boolean tryRing(int chatId, String callId, ProfileDetails details, int talkType, int friendTalkType) {
            if (!_busy && ProgramAccess.getProgramController().getAudioFocusManager().requestFocus()) {
                _busy = true;
                _launcher.startRinging(true, talkType, details, callId, chatId, friendTalkType);
                return true;
            }
            return false;
        }

        @Override
        public void onEnded(int state, String callId, int chatId) {
            _launcher.onCallEnded(state, callId, chatId);
        }

        @Override
        public void onRetry(int state, String callId, int chatId, int friendTalkType) {
            _launcher.updateCall(state, callId, chatId, friendTalkType);
            _busy = false;
        }

        @Override
        public void onEndedWithReason(int state, String callId, int chatId, int reason) {
            _launcher.updateCallIncoming(state, callId, chatId, reason);
            _busy = false;
        }

        @Override
        public void onEndedWithSession(int state, String callId, int chatId, int reason, ConversationItem sender, ChatMessage2 lastMessage) {
            _launcher.forwardCallEvent(state, callId, chatId, reason, sender, lastMessage);
            _busy = false;
        }

        @Override
        public void onSessionStarted(ChatMessage message) {
            if (_router != null)
                _router.onMessage(message);
        }

        @Override
        public void onCallState(CallStateListener.CallState state) {
            _launcher.sendAgoraEvent(state);
        }
    };

    // Events from the call screens apply only to the session whose call id matches.
    private final CallActivityLauncher.CallEventListener _ringListener = new CallActivityLauncher.CallEventListener() {
        @Override
        public void onRingCancelled(int state, String callId, int chatId) {
            ChatSession session = _sessions.get(chatId);
            if (session != null) {
                String sessionCallId = session.getCallId();
                // compareTo returning 0 means the strings are equal; sessions without a call id
                // are ignored.
                if (sessionCallId != null && sessionCallId.compareTo(callId) == 0) {
                    session.setState(state);
                    _busy = false;
                }
            }
        }

        @Override
        public void onSessionUpdate(int duration, long state, int chatId, String callId) {
            ChatSession session = _sessions.get(chatId);
            if (session != null) {
                String sessionCallId = session.getCallId();
                if (sessionCallId != null && sessionCallId.compareTo(callId) == 0) {
                    session.sendCallDuration(state, duration);
                    _busy = false;
                }
            }
        }

        @Override
        public void onRingStateChanged(int state, String callId, int chatId) {
            ChatSession session = _sessions.get(chatId);
            if (session != null) {
                String sessionCallId = session.getCallId();
                if (sessionCallId != null && sessionCallId.compareTo(callId) == 0) {
                    session.sendCallState(state);
                    _launcher.onCallError(state, chatId, callId);
                }
            }
        }

        @Override
        public void onRingMessage(int state, String callId, int chatId, String selectedState) {
            ChatSession session = _sessions.get(chatId);
            if (session != null) {
                String sessionCallId = session.getCallId();
                if (sessionCallId != null && sessionCallId.compareTo(selectedState) == 0) {
                    session.sendMessage(state, callId);
                    _busy = false;
                }
            }
        }

        @Override
        public boolean isCallAllowed(int chatId) {
            ChatSession session = _sessions.get(chatId);
            if (session != null)
                return session.hasSession();
            return false;
        }
    };

    /**
     * Implemented by CallMessageRouter, which posts each message to its handler.
     */
    public interface MessageSink {
        void onMessage(ChatMessage message);
    }
}
