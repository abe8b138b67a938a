// Stand-in for io.agora.rtc.IRtcEngineEventHandler of the Agora voice/video SDK (native, not usable
// on the JVM): the events the app listens to, all empty by default.
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {
	public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
	}

	public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
	}

	public void onError(int err) {
	}

	public void onUserJoined(int uid, int elapsed) {
	}

	public void onUserOffline(int uid, int reason) {
	}

	public void onUserMuteVideo(int uid, boolean muted) {
	}

	public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
	}

	public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
	}
}
