package com.zenvitor.android.common.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records audio through MediaRecorder, which encodes into the caller's chosen format, or through
 * AudioRecord, which writes raw PCM into a WAV file whose header sizes are filled in on stop. A
 * call made in the wrong state moves the recorder to ERROR.
 */
public class AudioRecorder {
	
	public static enum RecorderState { INITIALIZING, READY, RECORDING, ERROR, STOPPED };
	
	private final static String TAG = "RehearsalAudioRecorder"; 

	private int sampleRate;
	private short channels;
	private short bitsPerSample;
	private int bufferFrames;
	
	private boolean useAudioRecord;
	private int audioSource;
	private int outputFormat;
	private int audioEncoding;
	private int bitRate;
    private AudioRecord audioRecord = null;
    private MediaRecorder mediaRecorder = null;
    private RandomAccessFile outputFile;
    private int dataBytes;
    private byte[] buffer;

    
    private RecorderState state;
    private int peakAmplitude = 0;
    private String outputPath = null;
    private RecorderListener listener;

    /**
     * Contructor only initializes internal variables. Third-party classes must call 
     * prepare() method in order to prepare the recorder for actual capture.
     */
    public AudioRecorder( 
    		boolean useAudioRecord, 
    		int audioSource, 
    		int outputFormat, 
    		int audioEncoding, 
    		int bitRate, 
    		int sampleRate, 
    		int channels) {
        try {
        	this.useAudioRecord = useAudioRecord;
        	this.audioSource = audioSource;
        	this.outputFormat = outputFormat;
        	this.audioEncoding = audioEncoding;
        	this.bitRate = bitRate;
        	this.sampleRate = sampleRate;
        	this.channels = (short) channels;

        	// Initialize MediaRecorder object (created regardless of useAudioRecord)
            mediaRecorder = new MediaRecorder();
            configureMediaRecorder();

            if (useAudioRecord) {
            	// audioEncoding is an AudioFormat PCM encoding and channels a count (1 or 2). One
            	// read and one position notification hold the platform's minimum buffer; the
            	// AudioRecord itself buffers twice that.
            	bitsPerSample = (short) (audioEncoding == AudioFormat.ENCODING_PCM_8BIT ? 8 : 16);
            	int channelConfig = channels == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
            	int minBytes = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioEncoding);
            	bufferFrames = minBytes * 8 / (bitsPerSample * channels);
            	audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig, audioEncoding, minBytes * 2);
            	audioRecord.setRecordPositionUpdateListener(positionListener);
            	audioRecord.setPositionNotificationPeriod(bufferFrames);
            }

            peakAmplitude = 0;
            outputPath = null;

            state = RecorderState.INITIALIZING;
        } catch (IllegalStateException e) {
            if (e.getMessage() != null) {
        		Log.e(TAG, e.getMessage());
            } else {
            	Log.e(TAG, "Unknown error occured while initializing recording");
            }

            state = RecorderState.ERROR;
        } 
    }

    /**
     * @return the peak amplitude since the last call while recording, 0 otherwise.
     */
    public int getAmplitude() {
        // In AudioRecord mode the peak is cleared on each read, so every call reports the peak
        // since the previous call. MediaRecorder's getMaxAmplitude also reports since its last
        // call.
        if (state == RecorderState.RECORDING ) {
        	if (useAudioRecord) {
            	int amplitude = peakAmplitude;
            	peakAmplitude = 0;
        		return amplitude;
        	} else {
                try {
                    return mediaRecorder.getMaxAmplitude();
                } catch (IllegalStateException e) {
                    return 0;
                }
        	}
        } else {
            return 0;
        }
    }

    /**
     * Returns the state of the recorder.
     * @return recorder's state
     */
    public RecorderState getState() {
        return state;
    }
   
    /**
     * Prepares the recording for actual capture. If outputPath has not yet been set, 
     * prepare() will fail and leave the recorder in ERROR state.
     * @throws IOException if the output cannot be prepared
     */
    public void prepare() throws IOException {
        // Prepare the recorder object for capture
        try {
            if (state == RecorderState.INITIALIZING) {
            	if (useAudioRecord) {
            		// Openinig output file
            		
                    boolean audioInitialized = audioRecord.getState() == AudioRecord.STATE_INITIALIZED;

                    if (audioInitialized & outputPath != null) {
                        outputFile = new RandomAccessFile(outputPath, "rw");
                        outputFile.setLength(0); // Truncate any existing file
                        outputFile.writeBytes("RIFF");
                        outputFile.writeInt(0); // Final file size not known yet, write 0 
                        outputFile.writeBytes("WAVE");
                        outputFile.writeBytes("fmt ");
                        // WAV numeric fields are little-endian but RandomAccessFile writes
                        // big-endian, so each number is byte-reversed. The zero placeholders need
                        // no reversal.
                        outputFile.writeInt(Integer.reverseBytes(16)); // Sub-chunk size, 16 for PCM
                        outputFile.writeShort(Short.reverseBytes((short) 1)); // AudioFormat, 1 for PCM
                        outputFile.writeShort(Short.reverseBytes((short) channels));
                        outputFile.writeInt(Integer.reverseBytes(sampleRate));
                        // Bytes per second of audio, e.g. 44100 Hz, 16 bits, 1 channel gives 44100
                        // * 16 * 1 / 8 = 88200.
                        outputFile.writeInt(Integer.reverseBytes(sampleRate * bitsPerSample * channels / 8)); // Byte rate
                        // Bytes per frame, e.g. 1 channel of 16 bits gives 2.
                        outputFile.writeShort(Short.reverseBytes((short) (channels * bitsPerSample / 8))); // Block align
                        outputFile.writeShort(Short.reverseBytes((short) bitsPerSample));
                        outputFile.writeBytes("data");
                        // This size field sits at offset 40 and the header ends at 44, where PCM
                        // data starts.
                        outputFile.writeInt(0); // Final data size not known yet, write 0
                        // One read holds bufferFrames frames, e.g. 1024 frames of 16-bit stereo
                        // gives 1024 * 2 * 2 = 4096 bytes.
                        buffer = new byte[bufferFrames * bitsPerSample / 8 * channels];
                        state = RecorderState.READY;
                    } else {
                    	Log.e(TAG, "prepare() method called on uninitialized recorder");
                    	state = RecorderState.ERROR;
                    }
            	} else {
                    mediaRecorder.prepare();
                    state = RecorderState.READY;
            	}
            } else {
            	Log.e(TAG, "prepare() method called on illegal state");
            	// The native recorder is released before entering ERROR, so this instance cannot
            	// record again.
            	release();
            	state = RecorderState.ERROR;
            }
        } catch(IOException e) {
            if (e.getMessage() != null) {
                Log.e(TAG, e.getMessage());
            } else {
            	Log.e(TAG, "Unknown error occured in prepare()");
            }
            if (outputFile != null) {
                try {
                    outputFile.close();
                } catch (IOException ignored) {
                }
            }
            state = RecorderState.ERROR;
            
            // Rethrowing skips onPrepared. Other failures above end in ERROR without throwing and
            // still reach onPrepared, so listeners should check getState().
            throw e;
        } 

        // Dispatch prepared event
        dispatcher.onPrepared();
    }

    /**
     * Releases the resources associated with this class, and removes the unnecessary files, 
     * when necessary
     */
    public void release() {
        if (state == RecorderState.RECORDING) {
        	// A running recording is stopped and finalized, so its file is kept.
        	stop();
        } else {
            // In READY the file holds only a header with no audio, so it is closed and deleted.
            if (state == RecorderState.READY & useAudioRecord) {
                try {
                    outputFile.close(); // Remove prepared file
                } catch (IOException e) {
                    Log.e(TAG, "I/O exception occured while closing output file");
                }
                (new File(outputPath)).delete();
            }
        }

        // The native objects of both backends are released here.
        if (audioRecord != null) audioRecord.release();
        if (mediaRecorder != null) mediaRecorder.release();
    }

    /**
     * Resets the recorder to the INITIALIZING state and clears the output path
     * and the peak amplitude. In case of exceptions, the class is set to the ERROR state.
     */
    public void reset() {
        try {
            if (state != RecorderState.ERROR) {
            	outputPath = null;
            	peakAmplitude = 0;
            	if (!useAudioRecord) {
            		mediaRecorder.reset();
            		configureMediaRecorder();
            	}
            	state = RecorderState.INITIALIZING;
            } 
        } catch (IllegalStateException e) {
            Log.e(TAG, e.getMessage());
            state = RecorderState.ERROR;
        }
    }

    /**
     * Sets the output path. Only takes effect in INITIALIZING state; if the path
     * cannot be applied, the recorder enters the ERROR state.
     */
    public void setOutputPath(final String outputPath) {
        try {
            if (state == RecorderState.INITIALIZING) {
                this.outputPath = outputPath;  
                // MediaRecorder needs its output file before prepare(). In AudioRecord mode
                // prepare opens the file itself.
                if (!useAudioRecord) mediaRecorder.setOutputFile(this.outputPath);
            }
        } catch (IllegalStateException ex) {
            if (ex.getMessage() != null) {
                Log.e(TAG, ex.getMessage());
            } else {
            	Log.e(TAG,  "Unknown error occured while setting output path");
            }

            state = RecorderState.ERROR;
        }
    }

    /**
     * Starts the recording. If the class is in READY state, it will capture the source of
     * the device and save the result into the file specified as output path. If an illegal
     * state is detected, the recorder enters the ERROR state.
     */
    public void start() {
        // onStart fires before the state check, so listeners also get it when starting fails.
        dispatcher.onStart();

        if (state == RecorderState.READY) {
        	if (useAudioRecord) {
            	// Cleared so the header sizes written on stop count only this recording.
            	dataBytes = 0;
            	
                Log.i("RehearsalAudioRecorder", "before recording");
                try{
                audioRecord.startRecording();
                } catch(Exception ex)
                {
                	Log.e("RehearsalAudioRecorder", "recording start error: " + ex.getMessage());
                	state = RecorderState.ERROR;
                	return;
                }
                Log.i("RehearsalAudioRecorder", "after recording");
                audioRecord.read(buffer, 0, buffer.length);
        	}
        	else {
                mediaRecorder.start();
        	}
            state = RecorderState.RECORDING;
        } else {
        	Log.e(TAG, "start() called on illegal state");
            state = RecorderState.ERROR;
        }
    }

    /**
     * Stops capture, writes the final sizes into the WAV header when recording raw audio,
     * and resets the recorder.
     */
    public void stop() {
        // onStop fires before the state check, so it is also sent when stopping from a wrong
        // state.
        dispatcher.onStop();

        if (state == RecorderState.RECORDING) {
        	if (useAudioRecord) {
                Log.d(TAG, "stop legal");
                audioRecord.stop();
                Log.d(TAG, "stop legal after");
                
                try {
                	// Final file preparation
                	
                    outputFile.seek(4); // Write size to RIFF header
                    // RIFF size is the file size minus the 8-byte RIFF id and size field: 36 +
                    // dataBytes, e.g. 88200 data bytes gives 88236.
                    outputFile.writeInt(Integer.reverseBytes(36 + dataBytes));

                    // Offset 40 follows 36 bytes of RIFF and fmt chunks plus the 4-byte "data" id.
                    outputFile.seek(40); // Write size to Subchunk2Size field
                    outputFile.writeInt(Integer.reverseBytes(dataBytes));

                    outputFile.close();
                } catch (IOException e) {
                    Log.e(TAG, "I/O exception occured while closing output file");
                    state = RecorderState.ERROR;
                    try {
                        outputFile.close();
                    } catch (IOException ignored) {
                    }
                }
        	}
        	else {
                mediaRecorder.stop();
    		}
            if (state == RecorderState.RECORDING) state = RecorderState.STOPPED;
        } else {
        	Log.e(TAG, "stop() called on illegal state" + state);
            state = RecorderState.ERROR;
        }
        
        // After reset the output path is cleared, so setOutputPath must be called again before the
        // next prepare.
        reset();
    }
    
    private void configureMediaRecorder() {
        mediaRecorder.setAudioSource(audioSource);
        mediaRecorder.setOutputFormat(outputFormat);
        mediaRecorder.setAudioEncoder(audioEncoding);
        mediaRecorder.setAudioEncodingBitRate(bitRate);
        mediaRecorder.setAudioSamplingRate(sampleRate);
        mediaRecorder.setAudioChannels(channels);
    }

    // Combines a little-endian byte pair into a 16-bit sample
    private short combineBytes(byte b1, byte b2) {
   	 // The low byte is masked to stop sign extension. The high byte stays signed, so the result
   	 // keeps its sign: b1 = 0x10, b2 = 0xFF gives 0xFF10 = -240.
   	 return (short)(((b2 << 8) | (b1 & 0xFF)));
   }
    
	/**
	 * Forwards each event only when a listener is set, so internal code can fire events
	 * unconditionally.
	 */
	private RecorderListener dispatcher = new RecorderListener() {
		// Dispatch prepared event
		@Override
		public void onPrepared() {
			if (listener != null)
				listener.onPrepared();
		}
		
		@Override
		public void onStart() { 
			if (listener != null)
				listener.onStart();
		}

	    @Override
	    public void onStop() {
			if (listener != null)
				listener.onStop();
		}

	    @Override
	    public void onBuffer(byte[] buffer) {
			if (listener != null)
				listener.onBuffer(buffer);
		}
	};
    
    private final AudioRecord.OnRecordPositionUpdateListener positionListener = new AudioRecord.OnRecordPositionUpdateListener() {
		
		@Override
		public void onPeriodicNotification(AudioRecord recorder) {
			Log.i(TAG, "onPeriodicNotification");
			int bytesRead = audioRecord.read(buffer, 0, buffer.length);
			if (bytesRead <= 0) return;
			
			Log.i(TAG, "on buffer: " + bytesRead + " orig: " + buffer.length);
			
			// Listeners receive the shared buffer, which the next notification overwrites, so they
			// must copy it to keep it.
			dispatcher.onBuffer(buffer);
			try {

				outputFile.write(buffer, 0, bytesRead);
				dataBytes += bytesRead;

                // Only positive sample values can raise the peak. Negative half-waves never count.
                if (bitsPerSample == 16) {
                    for (int i = 0; i < bytesRead / 2; i++) {
                        short value = combineBytes(buffer[i*2], buffer[i*2+1]);
 
                        if (value > peakAmplitude) {
                        	peakAmplitude = value;
                        }
                    }
                } 
                else {
                    for (int i = 0; i < bytesRead; i++) {
                        if (buffer[i] > peakAmplitude) {
                        	peakAmplitude = buffer[i];
                        }
                    }
                }
                
                Log.i(TAG, "onPeriodicNotification end");
			} catch (IOException e) {
				Log.e(TAG, "Error occured in updateListener, recording is aborted");
				
				// Stops and finalizes the header using only the data counted before the failed
				// write.
				stop();
			}
		}
		@Override
		public void onMarkerReached(AudioRecord recorder) {
		}
	};
	
	public static interface RecorderListener {
		public void onStart();
		public void onPrepared();
	    public void onStop();
	    public void onBuffer(byte[] buffer);
	}

}
