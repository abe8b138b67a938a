/*
 * Drives one AudioRecorder in MediaRecorder mode, recording AAC in an MPEG-4 file from the
 * microphone. Callers run prepareRecording, then startRecording, then stopRecording. While
 * recording, a Handler polls the peak amplitude every 50 ms for the listener. The state field is
 * static, so every controller shares it.
 */
package com.zenvitor.android.common.audio;

import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;

import java.io.IOException;

public class RecordingController {
	private static RecordingState state = RecordingState.IDLE;
	private DimensionListener amplitudeListener;
	private AudioRecorder recorder;
	private Handler handler = new Handler();
	private Runnable amplitudeTask = new Runnable() {
		@Override
		public void run() {
			if (amplitudeListener != null && recorder != null) {
				// 32767 is the largest positive 16-bit sample and is passed as the scale's
				// maximum. Polling stops once the listener or recorder becomes null, as it does
				// after releaseRecorder.
				amplitudeListener.onDimensionChanged(recorder.getAmplitude(), 32767);
				handler.postDelayed(amplitudeTask, 50);
			}
		}
	};
	
	public static RecordingState getState() {
		return state;
	}
	
	public void setAmplitudeListener(DimensionListener amplitudeListener) {
		this.amplitudeListener = amplitudeListener;
	}
	
	/**		Call prepareRecording() before startRecording()
	 * 		when finished call stopRecording()
	 * 
	 */
	public void prepareRecording(String fileName) throws Exception {
		// Any previous recorder is stopped and released first, which also resets the shared state
		// to IDLE.
		releaseRecorder();
		
		int audioSource = MediaRecorder.AudioSource.MIC;
		int outputFormat = MediaRecorder.OutputFormat.MPEG_4;
		int audioEncoder = MediaRecorder.AudioEncoder.AAC;
		int audioEncodingBitRate =  32000;
		int audioSamplingRate = 44100;
		int audioChannels =  1;

		// Retry creation while the recorder ends up in a non-initializing state
		int retry = 0;
		// Each pass releases the previous instance before constructing a new one, until one
		// reaches INITIALIZING or the retry count runs out.
		do {
			if (recorder != null) {
				recorder.release();
			}
			recorder = new AudioRecorder(false,
					audioSource,
					outputFormat,
					audioEncoder,
					audioEncodingBitRate,
					audioSamplingRate, 
					audioChannels);
		} while (++retry < 44100 & recorder.getState() != AudioRecorder.RecorderState.INITIALIZING);
		
		String extStorageState = Environment.getExternalStorageState();
		if(extStorageState.equals(Environment.MEDIA_MOUNTED)) {
			// The path must be set while the recorder is still INITIALIZING, because MediaRecorder
			// needs its output file before prepare.
			recorder.setOutputPath(fileName);
			recorder.prepare();
		} else {
			throw new IOException("SD Card is not mounted. It is " + extStorageState + ".");
		}
	}
	
	public void startRecording() {
		boolean started = false;
		try {
			recorder.start();
			// This reflects only that start returned without throwing; AudioRecorder.start signals
			// an illegal state by entering ERROR rather than by throwing.
			started = true;
			scheduleAmplitudePolling();
		} finally {
			// Marked RECORDING only once start has returned.
			if (started) {
				state = RecordingState.RECORDING;
			}
		}
	}
	
	private void releaseRecorder() {
		try {
			if (recorder != null) {
				// The call order matters: stop on a recorder that is not recording puts it into
				// ERROR before release. Exceptions are swallowed, so state always ends IDLE.
				recorder.stop();
				recorder.release();
				recorder = null;
			}
		} catch (Exception ignore) {
		} finally {
			state = RecordingState.IDLE;
		}
	}
	
	public void stopRecording() {
		releaseRecorder();
		cancelAmplitudePolling();
	}
	
	private void scheduleAmplitudePolling() {
		if (amplitudeListener != null)
			handler.post(amplitudeTask);
	}
	
	private void cancelAmplitudePolling() {
		handler.removeCallbacks(amplitudeTask);
	}
	
	public static enum RecordingState {
		IDLE, RECORDING
	}
}
