/*
 * Keeps one process-wide helper per Agora app id that creates, destroys and joins the RtcEngine.
 * createEngine() builds the engine with the private engineEventHandler, which relays its callbacks
 * to whatever listener was last passed to setEventHandler. Because of this relay, the listener can
 * be set or swapped after the engine exists. createEngine() destroys any previous engine first,
 * and joinChannel() expects an engine returned by it.
 */
package com.zenvitor.language.android.agora;

import android.content.Context;

import com.zenvitor.language.android.help_classes.AppLogger;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

public class AgoraEngineWrapper {
    /**
     * Shared singleton, replaced whenever getInstance is called with a different app id.
     */
    public static AgoraEngineWrapper instance;
    private final Context context;
    private final String appId;
    private IRtcEngineEventHandler eventHandler;

    private AgoraEngineWrapper(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }
    public static AgoraEngineWrapper getInstance(Context context, String appId) {
        // compareTo compares contents, so an equal app id held in a new String reuses the instance
        // and keeps the Context from the first call. A null appId throws NullPointerException here
        // once an instance exists.
        if (instance == null || instance.appId.compareTo(appId) != 0) {
            instance = new AgoraEngineWrapper(context, appId);
        }
        return instance;
    }

    public void setEventHandler(IRtcEngineEventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    public RtcEngine createEngine() {
        // RtcEngine.destroy() is static, so this releases whichever engine exists before the next
        // one is created.
        destroyEngine();
        try {
            // engineEventHandler is set by an instance field initializer, which runs before the
            // constructor body, so it is already non-null when this is called.
            return RtcEngine.create(context, appId, engineEventHandler);
        } catch (Exception e) {
            AppLogger.logThrowable(e);
            // Null signals that creation failed; callers must check for it before calling
            // joinChannel.
            return null;
        }
    }

    public void destroyEngine() {
        // Exceptions are swallowed, so createEngine goes on to create a new engine even if
        // destroying the old one fails.
        try {
            RtcEngine.destroy();
        } catch (Exception e) {
        }
    }

    public int joinChannel(RtcEngine agoraEngine, String channelName) {
        agoraEngine.setChannelProfile(0);
        agoraEngine.setVideoProfile(getVideoProfile(), true);
        // Returns the engine's result code to the caller unchanged.
        return agoraEngine.joinChannel(appId, channelName, "", 0); // Join Channel
    }

    private static int getVideoProfile() {
        return 37; // Video profile
    }

    /**
     * Each override first calls the default implementation, then forwards the same arguments to
     * eventHandler only when one is set; with none set, the event goes no further.
     */
    private final IRtcEngineEventHandler engineEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            super.onJoinChannelSuccess(channel, uid, elapsed);
            if (eventHandler != null)
                eventHandler.onJoinChannelSuccess(channel, uid, elapsed);
        }

        @Override
        public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
            super.onRejoinChannelSuccess(channel, uid, elapsed);
            if (eventHandler != null)
                eventHandler.onRejoinChannelSuccess(channel,uid,elapsed);
        }

        @Override
        public void onError(int err) {
            super.onError(err);
            if (eventHandler != null)
                eventHandler.onError(err);
        }

        @Override
        public void onUserOffline(final int uid, int reason) {
            super.onUserOffline(uid, reason);
            if (eventHandler != null)
                eventHandler.onUserOffline(uid, reason);
        }

        @Override
        public synchronized void onUserJoined(int uid, int elapsed) {
            super.onUserJoined(uid, elapsed);
            if (eventHandler != null)
                eventHandler.onUserJoined(uid, elapsed);
        }

        @Override
        public void onUserMuteVideo(int uid, boolean mute) {
            super.onUserMuteVideo(uid, mute);
            if (eventHandler != null)
                eventHandler.onUserMuteVideo(uid, mute);
        }

        @Override
        public synchronized void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
            super.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
            if (eventHandler != null)
                eventHandler.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
        }

        @Override
        public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
            super.onNetworkQuality(uid, txQuality, rxQuality);
            if (eventHandler != null)
                eventHandler.onNetworkQuality(uid, txQuality, rxQuality);
        }
    };

}
