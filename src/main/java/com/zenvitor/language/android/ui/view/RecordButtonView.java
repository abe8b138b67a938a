/*
 * Switches a recording panel between an idle look and a recording look, and turns touches on its
 * button into start, hint and stop calls on the controller. ACTION_DOWN requests the audio
 * permission. The permission callback starts recording only if the finger is still down and the
 * controller allows a start. Moving beyond the slop area swaps the hint text, and lifting or
 * cancelling resets the panel and stops the controller. The controller pushes progress back
 * through the RecordViewListener methods, and starts and stops go to the optional
 * RecordStateListener.
 */
package com.zenvitor.language.android.ui.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.common.help_classes.AppInfo;
import com.zenvitor.android.common.help_classes.permissions.PermissionCallback;
import com.zenvitor.android.common.help_classes.permissions.PermissionType;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.core.ServiceBase;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.RecordController;
import com.zenvitor.language.android.ui.custom.ControlRecordProgress;

/**
 * Hold-to-record control over a layout found in rootView. Recording begins only after RECORD_AUDIO
 * is granted and the controller reports it can start. The RecordController arrives through
 * attach and must be set before the first touch.
 */
public class RecordButtonView extends ServiceBase implements View.OnClickListener, RecordController.RecordViewListener {

	private final TextView recordButton;
	private final View phrasebookButton;
	private final View phrasebookPanel;
	private final TextView recordingText;
	private final ControlRecordProgress recordProgress;
	private final View backMicPanel;
	private final View rootView;
	private final View delayView;
	private boolean recording;
	/**
	 * The slop is a tenth of the screen width, read once at construction; a 1080-pixel-wide screen
	 * gives 108 pixels of leeway around the button.
	 */
	private float touchSlop = AppInfo.DeviceInfo.getScreenWidth() * 0.1f;
	
	private PhraseActionListener phraseListener;
	private RecordStateListener stateListener;
	private RecordController recorder;
	
	public RecordButtonView (ProfileSession profile, View rootView, PhraseActionListener phraseListener, RecordStateListener stateListener){
		super(profile);
		
		this.rootView = rootView;
		this.stateListener = stateListener;
		this.phraseListener = phraseListener;
		
		recordButton = (TextView)this.rootView.findViewById(R.id.btnRecord);
		phrasebookButton = this.rootView.findViewById(R.id.btnRecordPhrasebook);
		phrasebookPanel = this.rootView.findViewById(R.id.pnlRecordPhrasebook);
		recordingText = (TextView)this.rootView.findViewById(R.id.txtRecording);
		recordProgress = (ControlRecordProgress)this.rootView.findViewById(R.id.recordProgress);
		backMicPanel = this.rootView.findViewById(R.id.pnlBackMic);
		delayView = this.rootView.findViewById(R.id.progressDelay);
		recordProgress.setColor(R.color.lrp_pink4);
		
		phrasebookButton.setOnClickListener(this);
		// Record-button touches go to the listener below, which keeps the permission and finger
		// state for each gesture.
		recordButton.setOnTouchListener(touchListener);
	}

	@Override
	public void attach(RecordController recorder){
		this.recorder = recorder;
	}

	public void setVisible(boolean isVisible) {
		this.rootView.setVisibility(isVisible ? View.VISIBLE : View.GONE);		
	}
	
	private void setCancelHint(boolean cancel){
		if(cancel)
			recordingText.setText(ProgramAccess.getString(R.string.release_to_cancel));
		else
			recordingText.setText(ProgramAccess.getString(R.string.release_when_done));
	}
	
	private Context getContext(){
		return ProgramAccess.getContext();
	}
	
	/**
	 * Acts only while recording, so a second call does nothing.
	 */
	public void cancelRecording(){
		if (recording) {
			setRecordingState(false);
			recorder.stop();

			if(stateListener != null)
				stateListener.onRecordStopped();
		}
	}
	
	private void setRecordingState(boolean isRecord){
		// The start callback fires before the flag and the panel change, so a listener still sees
		// recording as false.
		if(isRecord && stateListener != null)
			stateListener.onRecordStarted();
	
		recording = isRecord;

		if(isRecord) {
			backMicPanel.setBackgroundResource(R.drawable.skin_record_border);
			rootView.setBackgroundColor(ProgramAccess.getColor(R.color.lrp_back_record));
			recordingText.setVisibility(View.VISIBLE);
			phrasebookPanel.setVisibility(View.GONE);
			recordButton.setTextColor(ProgramAccess.getColor(R.color.white));
			recordButton.setBackgroundResource(R.drawable.btn_oval_red);
		}
		else {
			// Leaving recording resets the hint, so the next session starts with the
			// release-when-done text.
			setCancelHint(false);
			backMicPanel.setBackgroundResource(R.drawable.skin_record_aqua);
			rootView.setBackgroundColor(ProgramAccess.getColor(R.color.transparent));
			recordingText.setVisibility(View.GONE);
			phrasebookPanel.setVisibility(View.VISIBLE);
			recordButton.setTextColor(ProgramAccess.getColor(R.color.lrp_black5));
			recordButton.setBackgroundResource(R.drawable.btn_oval_gray);
			recordProgress.setVisibility(View.GONE);
			delayView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Only the phrasebook button registers this listener; the id check ignores any other view.
		if(v.getId() == phrasebookButton.getId()){
			if(phraseListener != null)
				phraseListener.onRecordClick();
		}
	}

	@Override
	public void onRecordStarted() {
		// The progress starts at 25 of 100 when the controller reports a start, before any level
		// update.
		recordProgress.setProgress(25, 100);
		recordProgress.invalidate();
	}

	@Override
	public void onLevelChanged(int timeInMilisec, int max) {
		recordProgress.setProgress(timeInMilisec, max);
		recordProgress.invalidate();
		
	}

	@Override
	public void onMaxDurationReached() {
		// Hides the hint and the progress and shows the delay view; onRecordStopped reverses all
		// three views.
		recordingText.setVisibility(View.INVISIBLE);
		recordProgress.setVisibility(View.GONE);
		delayView.setVisibility(View.VISIBLE);
		
	}

	@Override
	public void onRecordStopped() {
		recordingText.setVisibility(View.VISIBLE);
		recordProgress.setVisibility(View.VISIBLE);
		delayView.setVisibility(View.INVISIBLE);
		
	}
	
	private final View.OnTouchListener touchListener = new View.OnTouchListener() {
		// Both flags are reset on ACTION_DOWN. The asynchronous permission callback sets
		// permissionGranted, and fingerDown tells it whether the finger was lifted before the
		// answer arrived.
		private boolean permissionGranted;
		private boolean fingerDown;

		private boolean isTouchInside(View view, MotionEvent event){
			// Converts the view-relative event point into parent coordinates and tests it against
			// the view's bounds, widened by touchSlop on every side. For example, with left 100,
			// right 300 and slop 108, x from -8 to 408 counts as inside.
			final int x = (int)(view.getLeft() + event.getX());
			final int y = (int) (view.getTop() + event.getY());
			boolean bInside = x >= (view.getLeft() - touchSlop) &&
					y >= (view.getTop() - touchSlop) &&
					x <= (view.getRight() + touchSlop) &&
					y <= (view.getBottom() + touchSlop);
			return bInside;
		}
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					permissionGranted = false;
					fingerDown = true;
					ProgramAccess.getProgramController().getAppServices().requestPermission(ProgramAccess.getProgramController().getCurrentActivity(), PermissionType.RECORD_AUDIO, new PermissionCallback() {
						@Override
						public void onPermissionResult(PermissionType reqestCode, boolean isGranted, boolean isDenied) {
							if (reqestCode != PermissionType.RECORD_AUDIO || !isGranted || isDenied)
								return;
							permissionGranted = true;
							// If the finger was lifted while the permission request was pending,
							// nothing starts.
							if (!fingerDown || !recorder.canStart())
								return;
							setRecordingState(true);
							recorder.start(getProfileSession());
						}
					});
					break;
				case MotionEvent.ACTION_MOVE:
					// Moves are ignored before the grant or the start; inside the slop area shows
					// the done hint, and outside shows the cancel hint.
					if (!recording || !permissionGranted)
						break;
					if (isTouchInside(v, event))
						setCancelHint(false);
					else
						setCancelHint(true);
					break;
				case MotionEvent.ACTION_UP:
					// Cleared before the guard, so a late permission callback sees that the finger
					// is up.
					fingerDown = false;
					if (!recording || !permissionGranted)
						break;
					// The panel is reset and the controller stopped for any release. A release
					// inside then checks isRecorded to notify the state listener, or isTooShort to
					// show the short-sound toast.
					setRecordingState(false);
					recorder.stop();

					if (isTouchInside(v, event)) {
						if (recorder.isRecorded()) {
							recorder.stop();

							if (stateListener != null)
								stateListener.onRecordStopped();
						} else {
							if (recorder.isTooShort())
								Toast.makeText(getContext(), getContext().getResources().getString(R.string.very_short_sound),
										Toast.LENGTH_SHORT).show();
							recorder.stop();
						}
					} else
						recorder.stop();
					break;
				case MotionEvent.ACTION_CANCEL:
					// A cancelled gesture resets the panel and stops the controller without
					// notifying the state listener.
					fingerDown = false;
					if (!recording || !permissionGranted)
						break;
					setRecordingState(false);
					recorder.stop();
					break;
			}
			return true;
		}
	};
}
