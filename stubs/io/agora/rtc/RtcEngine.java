// Stand-in for io.agora.rtc.RtcEngine of the Agora voice/video SDK (native, not usable on the
// JVM). It joins no network channel and carries no audio or video. It keeps the call's state and
// calls back what the app waits for, on a thread of its own as the SDK does: joinChannel reports
// onJoinChannelSuccess, then the other side of the call joining (onUserJoined, and
// onFirstRemoteVideoDecoded while or once video is on) and a good network quality; leaveChannel reports
// that side offline. The other side has uid REMOTE_UID. As no media flows, the camera, mute,
// speaker and log calls only answer success (0).
package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class RtcEngine {
	public static final int REMOTE_UID = 2;
	private static final int QUALITY_GOOD = 2;
	private static RtcEngine instance;

	private final IRtcEngineEventHandler handler;
	private final ExecutorService events = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "rtc-events");
			thread.setDaemon(true);
			return thread;
		}
	});
	private String channel;
	private int localUid;
	private boolean videoEnabled;

	private RtcEngine(IRtcEngineEventHandler handler) {
		this.handler = handler;
	}

	public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
		if (instance == null)
			instance = new RtcEngine(handler);
		return instance;
	}

	public static synchronized void destroy() {
		if (instance != null) {
			instance.events.shutdown();
			instance = null;
		}
	}

	public static SurfaceView CreateRendererView(Context context) {
		return new SurfaceView(context);
	}

	public int setChannelProfile(int profile) {
		return 0;
	}

	public int setVideoProfile(int profile, boolean swapWidthAndHeight) {
		return 0;
	}

	public int setLogFile(String path) {
		return 0;
	}

	public synchronized int joinChannel(String key, final String channelName, String info, int uid) {
		if (channel != null)
			return -17; // already in a channel
		channel = channelName;
		localUid = uid != 0 ? uid : 1;
		final int joinedUid = localUid;
		post(new Runnable() {
			@Override
			public void run() {
				handler.onJoinChannelSuccess(channelName, joinedUid, 0);
				handler.onNetworkQuality(0, QUALITY_GOOD, QUALITY_GOOD);
				handler.onUserJoined(REMOTE_UID, 0);
				if (isVideoEnabled())
					handler.onFirstRemoteVideoDecoded(REMOTE_UID, 640, 480, 0);
			}
		});
		return 0;
	}

	public synchronized int leaveChannel() {
		if (channel == null)
			return 0;
		channel = null;
		post(new Runnable() {
			@Override
			public void run() {
				handler.onUserOffline(REMOTE_UID, 0);
			}
		});
		return 0;
	}

	/** Turned on in a channel, the other side's video starts (onFirstRemoteVideoDecoded). */
	public synchronized int enableVideo() {
		if (!videoEnabled && channel != null) {
			post(new Runnable() {
				@Override
				public void run() {
					handler.onFirstRemoteVideoDecoded(REMOTE_UID, 640, 480, 0);
				}
			});
		}
		videoEnabled = true;
		return 0;
	}

	public synchronized int disableVideo() {
		videoEnabled = false;
		return 0;
	}

	private synchronized boolean isVideoEnabled() {
		return videoEnabled;
	}

	public int switchCamera() {
		return 0;
	}

	public int setupLocalVideo(VideoCanvas canvas) {
		return canvas == null ? -2 : 0;
	}

	public int setupRemoteVideo(VideoCanvas canvas) {
		return canvas == null ? -2 : 0;
	}

	public int muteLocalVideoStream(boolean muted) {
		return 0;
	}

	public int muteLocalAudioStream(boolean muted) {
		return 0;
	}

	public int muteAllRemoteVideoStreams(boolean muted) {
		return 0;
	}

	public int muteAllRemoteAudioStreams(boolean muted) {
		return 0;
	}

	public int setEnableSpeakerphone(boolean enabled) {
		return 0;
	}

	private void post(Runnable event) {
		if (!events.isShutdown())
			events.execute(event);
	}
}
