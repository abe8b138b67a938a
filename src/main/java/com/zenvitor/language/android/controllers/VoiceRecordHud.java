/*
 * Press-to-record voice HUD drawn inside a shared HudRootView. Recorder events come in through
 * onRecorderEvent. Event 0 builds the view, starts the VoicePlayer, vibrates and shows the record
 * panel. Event 2 stops recording and swaps in the playback panel, whose listener sends or cancels
 * the clip and closes the HUD. Views, the player and the playback listener are created lazily on
 * first use and then reused. An auto-hide timer is armed when recording starts; when it fires it
 * only calls onTimeout and leaves recording and the HUD to the callback.
 */
package com.zenvitor.language.android.controllers;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.zenvitor.android.common.audio.DimensionListener;
import com.zenvitor.android.common.help_classes.Insets;
import com.zenvitor.android.common.help_classes.KeyboardListener;
import com.zenvitor.android.common.help_classes.animation.AnimationHelper;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.MediaIdGenerator;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.ui.custom.ControlHudVoicePlay;
import com.zenvitor.language.android.ui.custom.ControlHudVoiceRecord;

import java.io.File;

public class VoiceRecordHud implements android.view.View.OnClickListener, android.view.View.OnTouchListener {
	private ProfileSession profile;
	private final HudRootView hudRoot;
	private final Context context;
	private boolean centered;
	private final boolean showHeader, indented, showInputText;
	private final File cacheDir;
	private HudCallback listener;
	private int timeoutMs;
	private View rootView;
	private ControlHudVoiceRecord recordView;
	private ControlHudVoicePlay playView;
	private VoicePlayer recorder;
	private final KeyboardListener keyboardHolder;
	private View inputRoot;
	/**
	 * True between showHud and hideHud. The playback panel's send and cancel callbacks are ignored
	 * while it is false.
	 */
	private boolean isShown = false;
	private String fileTag;
	/**
	 * Chooses the naming in createFile: 1 uses the chat id built with fileTag, and any other value
	 * uses the user id form.
	 */
	private int mode;
	private int mediaIndex;
	/**
	 * Cleared when event 0 starts a session and set in onCompleted.
	 */
	private boolean hasRecording = false;

	private Handler handler = new Handler();
	/**
	 * Cancels its own pending post, then reports the timeout; it neither stops the player nor
	 * hides the HUD.
	 */
	private Runnable autoHideTask = new Runnable() {
		@Override
		public void run() {
			scheduleAutoHide(false);
			if (listener != null)
				listener.onTimeout();
		}
	};

	/**
	 * Takes effect at the next scheduleAutoHide(true); a task already posted keeps its old delay.
	 */
	VoiceRecordHud setTimeout(int ms) {
		timeoutMs = ms;
		return this;
	}

	public boolean hasRecording() {
		return hasRecording;
	}

	/**
	 * Delegates with showHeader false and indented true, then sets the mode and mediaIndex used
	 * for file names. The other constructor leaves both at 0, so createFile uses the user id form.
	 */
	public VoiceRecordHud(ProfileSession profile, HudRootView hudRoot, Context ctx, HudCallback listener, File cacheDir, boolean centered, boolean showInputText, KeyboardListener keyboardHolder, int mode, int mediaIndex) {
		this(profile, hudRoot, ctx, listener, cacheDir, centered, false, true, showInputText, keyboardHolder);
		this.mode = mode;
		this.mediaIndex = mediaIndex;
	}

	public VoiceRecordHud(ProfileSession profile, HudRootView hudRoot, Context ctx, HudCallback listener, File cacheDir, boolean centered, boolean showHeader, boolean indented, boolean showInputText, KeyboardListener keyboardHolder) {
		this.context = ctx;
		this.hudRoot = hudRoot;
		this.profile = profile;
		this.listener = listener;
		// A null cacheDir falls back to the profile's media cache directory.
		this.cacheDir = cacheDir != null ? cacheDir : profile.getMedia().getCacheDir();
		this.centered = centered;
		this.showHeader = showHeader;
		this.indented = indented;
		this.showInputText = showInputText;
		this.keyboardHolder = keyboardHolder;
		// Default auto-hide delay of 120000 ms, that is two minutes.
		this.timeoutMs = 120000;
	}

	/**
	 * Clears the host and routes its touches here, then inflates the layout once or uses the
	 * anchor view already put in rootView. It hides both panels and adds the root with margins.
	 * Example: indented, not anchored, no header and not centered, with an 8 px indent and a 48 px
	 * header, gives margins 8, 56, 8, 8 aligned to the top.
	 */
	private void setupView(Context ctx, boolean anchored) {
		hudRoot.removeAllViews();
		hudRoot.setOnTouchListener(this);
		hudRoot.setOnClickListener(null);
		if (rootView == null)
			rootView = LayoutInflater.from(ctx).inflate(R.layout.control_chat_recordvoiceroot, null);
		inputRoot = rootView.findViewById(R.id.pnlInputRoot);
		inputRoot.setFocusable(true);
		inputRoot.setClickable(true);
		inputRoot.setFocusableInTouchMode(true);
		getRecordView().setVisibility(View.INVISIBLE);
		getPlayView().setVisibility(View.INVISIBLE);
		int indentSize = 0;
		if (indented && !anchored) {
			indentSize = context.getResources().getDimensionPixelSize(R.dimen.chat_input_audio_hud_indent);
		}
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT
		);
		int topMargin = indentSize;
		if (!showHeader && !centered && !anchored) {
			topMargin = indentSize + context.getResources().getDimensionPixelSize(R.dimen.fragment_header_height);
		}
		lp.setMargins(indentSize, topMargin, indentSize, indentSize);
		// -1 is RelativeLayout.TRUE, the value that parent-relative rules such as CENTER_IN_PARENT
		// and ALIGN_TOP take.
		lp.addRule(centered ? RelativeLayout.CENTER_IN_PARENT : RelativeLayout.ALIGN_TOP, -1);
		hudRoot.addView(rootView, lp);
	}

	public interface HudCallback {
		void onSend(String filePath, int duration, String text, String comment);
		View getAnchorView();
		void onCancel();
		void onClosed();
		void onTimeout();
	}

	public void setFileTag(String tag) {
		fileTag = tag;
	}

	private ControlHudVoiceRecord getRecordView() {
		// Returns null while there is no root view, and caches the first non-null lookup.
		return recordView != null ? recordView : (recordView = rootView != null ? (ControlHudVoiceRecord) rootView.findViewById(R.id.rootVoiceRecord) : null);
	}

	private ControlHudVoicePlay getPlayView() {
		// Built on first use. The listener set here is the only way the playback panel's send,
		// cancel and expand actions get back to this HUD.
		if (playView == null) {
			playView = (ControlHudVoicePlay) rootView.findViewById(R.id.rootVoicePlay);
			playView.setShowInputText(showInputText);
			playView.setKeyboardHolder(keyboardHolder);
			playView.setListener(new ControlHudVoicePlay.Listener() {
				@Override
				public void onPlayStart() {
					getRecorder().sendRecording(profile);
				}

				@Override
				public void onPlayStop() {
					getRecorder().syncProfile();
				}

				@Override
				public void onSend(String text, String comment) {
					// Stops a callback that arrives after hideHud from closing again or reporting
					// a second send.
					if (!isShown)
						return;
					getRecorder().syncProfile();
					hideHud();
					if (listener != null)
						listener.onSend(getRecorder().getFilePath(), getRecorder().getRecordingDuration(), text, comment);
				}

				@Override
				public void onCancel() {
					if (!isShown)
						return;
					getRecorder().syncProfile();
					hideHud();
					if (listener != null)
						listener.onCancel();
				}

				@Override
				public void onTextAdded() {
					expandToText();
				}

				@Override
				public void onCommentAdded() {
					expandToComment();
				}
			});
		}
		return playView;
	}

	private VoicePlayer getRecorder() {
		// One player per HUD, created on first use and reused across sessions; its callbacks drive
		// the record and playback panels.
		return recorder != null ? recorder : (recorder = new VoicePlayer(new DimensionListener() {
			@Override
			public void onDimensionChanged(int width, int amplitude) {
				// Wraps a level update as an event with top 4, so the record panel handles it like
				// event 4 from onRecorderEvent; width goes in bottom and amplitude in left.
				Insets media = new Insets();
				media.top = 4;
				media.bottom = width;
				media.left = amplitude;
				getRecordView().updateState(media);
			}
		}, new VoicePlayer.PlaybackListener() {
			@Override
			public void onPosition(int milliseconds) {
				getPlayView().startPlayback();
			}

			@Override
			public void onDuration(int milliseconds) {
				getPlayView().stopPlayback();
			}

			@Override
			public void onCompleted() {
				// Only while the player still reports isPlaying does this mark a recording as
				// present and reset the record panel's progress and amplitude display.
				if (getRecorder().isPlaying()) {
					hasRecording = true;
					getRecordView().resetProgress();
					getRecordView().showAmplitude();
				}
			}
		}, new VoicePlayer.FileFactory() {
			@Override
			public File createFile(String extension) {
				// Mode 1 includes the file tag in the generated name
				String fileName = mode != 1 ? MediaIdGenerator.instance.generateUserId(profile.getUserId(), mediaIndex) + "." + extension :
						MediaIdGenerator.instance.generateChatId(fileTag, profile.getUserId(), mediaIndex) + "." + extension;
				return new File(cacheDir, fileName);
			}
		}));
	}

	public boolean isRecordReady() {
		// A duration under 100 is treated as too short to keep.
		return getRecorder().getRecordingDuration() >= 100;
	}

	/**
	 * Wall-clock start of the current recording. It is set only when the player reports isPlaying
	 * right after play, and stays 0 before the first start.
	 */
	private long recordStartTime;

	public boolean canCancel() {
		// Cancel is allowed for a duration under 100, or once more than 100 ms have passed since
		// recordStartTime. While recordStartTime is still 0, the second check passes.
		return getRecorder().getRecordingDuration() < 100 || System.currentTimeMillis() - recordStartTime > 100;
	}

	public void stopRecording() {
		scheduleAutoHide(false);
		getRecorder().stop();
	}

	public void onRecorderEvent(Insets insets) {
		// Event codes: 0 starts recording, 3 and 4 update the record view, 1 stops, 2 commits, 5 closes the HUD
		switch (insets.top) {
			case 0:
				// Starts only when the host is empty and not visible, so a repeated event 0 during
				// an open session is ignored.
				if (hudRoot.getChildCount() == 0 && hudRoot.getVisibility() != View.VISIBLE) {
					hasRecording = false;
					// listener must be non-null for event 0, because it is called here without a
					// check.
					View providedAnchor = listener.getAnchorView();
					boolean anchored = providedAnchor != null;
					// An anchor view from the callback replaces the inflated layout as the HUD
					// root and turns off the indent and header margins.
					if (anchored)
						rootView = providedAnchor;
					setupView(hudRoot.getContext(), anchored);
					try {
						getRecorder().play(profile);
						// The timer is armed only if play returns; an exception from play skips
						// the rest of this block and is only logged.
						scheduleAutoHide(true);
						Vibrator vibrator = (Vibrator) ProgramAccess.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
						if (vibrator != null)
							vibrator.vibrate(100);
						if (getRecorder().isPlaying()) {
							recordStartTime = System.currentTimeMillis();
							// The record panel is shown on a later pass only if the player is
							// still recording then, so a press that has already stopped shows
							// nothing.
							rootView.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (getRecorder().isPlaying()) {
										getRecordView().showDelay();
										showHud();
									}
								}
							}, 1);
						}
					} catch (Exception ex) {
						AppLogger.logErrorOf(ex);
					}

				}
				break;
			case 3:
			case 4:
				getRecordView().updateState(insets);
				break;
			case 1:
				// Cancel path: the timer and player stop and the HUD closes without showing
				// playback.
				scheduleAutoHide(false);
				getRecorder().stop();
				hideHud();
				break;
			case 2:
				// Commit path: the HUD stays open and the record panel is swapped for the playback
				// panel.
				scheduleAutoHide(false);
				getRecorder().stop();
				hideRecordView();
				showRecordingState();
				break;
			case 5:
				hideHud();
				break;
		}

	}

	/**
	 * Lowers the keyboard, then fades the host out over 100 ms and clears it afterward, or clears
	 * it at once if it was not visible. isShown drops at once in both cases, so playback callbacks
	 * are ignored while the fade runs.
	 */
	private void hideHud() {
		setInputActive(false);
		if (hudRoot.getVisibility() == View.VISIBLE) {
			AnimatorSet fadeAnimator = AnimationHelper.fadeOutAnimator(hudRoot, new AnimationHelper.AnimationCallback() {
				@Override
				public void onFinished() {
					hudRoot.post(new Runnable() {
						@Override
						public void run() {
							hudRoot.removeAllViews();
							hudRoot.setVisibility(View.GONE);
						}
					});
				}
			});
			fadeAnimator.setDuration(100);
			fadeAnimator.start();
			isShown = false;
		} else {
			hudRoot.removeAllViews();
			hudRoot.setVisibility(View.GONE);
			isShown = false;
		}
		// Detaches this HUD's handlers from the shared host.
		hudRoot.setOnTouchListener(null);
		hudRoot.setOnClickListener(null);
	}

	public boolean isShown() {
		return isShown;
	}

	/**
	 * If the host is already visible with the playback panel showing, swaps back to the record
	 * panel. Otherwise it makes the host visible with a transparent background, shows only the
	 * record panel and fades in over 100 ms.
	 */
	private void showHud() {
		resetInputHeight();
		if (hudRoot.getVisibility() == View.VISIBLE) {
			if (getPlayView().getVisibility() == View.VISIBLE) {
				hidePlayView();
				showRecordView();
			}
		} else {
			getRecordView().setAlpha(1f);
			getRecordView().setVisibility(View.VISIBLE);
			getPlayView().setVisibility(View.INVISIBLE);
			hudRoot.setBackgroundColor(ProgramAccess.getColor(android.R.color.transparent));
			hudRoot.setVisibility(View.VISIBLE);
			isShown = true;
			hudRoot.setOnTouchListener(this);
			hudRoot.setOnClickListener(null);
			AnimatorSet fadeAnimator = AnimationHelper.fadeInAnimator(hudRoot, null);
			fadeAnimator.setDuration(100);
			fadeAnimator.start();
		}
	}

	private void showRecordView() {
		getRecordView().setAlpha(1f);
		getRecordView().setVisibility(View.VISIBLE);
		AnimatorSet fadeAnimator = AnimationHelper.fadeInAnimator(getRecordView(), null);
		fadeAnimator.setDuration(100);
		fadeAnimator.start();
	}

	/**
	 * Sets the input area to the playback panel's simple height, waits 100 ms, then animates it
	 * over 100 ms to the height with text and raises the keyboard. expandToComment follows the
	 * same steps from the text height to the comment height.
	 */
	private void expandToText() {
		final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) inputRoot.getLayoutParams();
		lp.height = getPlayView().getSimpleHeight();
		inputRoot.requestLayout();
		inputRoot.postDelayed(new Runnable() {
			@Override
			public void run() {
				// lp.height is read when the runnable runs, so a height change made during the 100
				// ms wait changes the start value.
				ValueAnimator animation = ValueAnimator.ofInt(lp.height, getPlayView().getHeightWithText());
				animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator valueAnimator) {
						// Each frame writes the height into the same params object and requests a
						// layout.
						lp.height = (Integer) valueAnimator.getAnimatedValue();
						inputRoot.requestLayout();
					}
				});
				animation.setDuration(100);
				animation.start();
			}
		}, 100);
		setInputActive(true);
	}

	private void expandToComment() {
		final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) inputRoot.getLayoutParams();
		lp.height = getPlayView().getHeightWithText();
		inputRoot.requestLayout();
		inputRoot.postDelayed(new Runnable() {
			@Override
			public void run() {
				ValueAnimator animation = ValueAnimator.ofInt(lp.height, getPlayView().getHeightWithComment());
				animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator valueAnimator) {
						lp.height = (Integer) valueAnimator.getAnimatedValue();
						inputRoot.requestLayout();
					}
				});
				animation.setDuration(100);
				animation.start();
			}
		}, 100);
		setInputActive(true);
	}

	/**
	 * Does nothing without a keyboardHolder.
	 */
	private void setInputActive(boolean isActive) {
		if (keyboardHolder != null) {
			if (isActive)
				keyboardHolder.onShow();
			else
				keyboardHolder.onHide();
		}
	}

	/**
	 * Moves the host from touch to click handling, so a tap on the host itself reaches onClick and
	 * closes the HUD. It then shows the reset playback panel and, after 150 ms, animates the input
	 * area over 300 ms from the record height to the simple height.
	 */
	private void showRecordingState() {
		hudRoot.setOnTouchListener(null);
		hudRoot.setOnClickListener(this);
		getPlayView().reset();
		getPlayView().setAlpha(1f);
		getPlayView().setVisibility(View.VISIBLE);
		AnimatorSet fadeAnimator = AnimationHelper.fadeInAnimator(getPlayView(), null);
		fadeAnimator.setDuration(100);
		fadeAnimator.start();

		final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) inputRoot.getLayoutParams();
		lp.height = context.getResources().getDimensionPixelSize(R.dimen.input_audio_height_record);
		inputRoot.requestLayout();
		inputRoot.postDelayed(new Runnable() {
			@Override
			public void run() {
				ValueAnimator animation = ValueAnimator.ofInt(lp.height, getPlayView().getSimpleHeight());
				animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator valueAnimator) {
						lp.height = (Integer) valueAnimator.getAnimatedValue();
						inputRoot.requestLayout();
					}
				});
				animation.setDuration(300);
				animation.start();
			}
		}, 150);
	}

	private void hideRecordView() {
		AnimatorSet fadeAnimator = AnimationHelper.fadeOutAnimator(getRecordView(), new AnimationHelper.AnimationCallback() {
			@Override
			public void onFinished() {
				getRecordView().post(new Runnable() {
					@Override
					public void run() {
						getRecordView().setVisibility(View.INVISIBLE);
					}
				});
			}
		});
		fadeAnimator.setDuration(100);
		fadeAnimator.start();
	}

	private void hidePlayView() {
		AnimatorSet fadeAnimator = AnimationHelper.fadeOutAnimator(getPlayView(), new AnimationHelper.AnimationCallback() {
			@Override
			public void onFinished() {
				getPlayView().post(new Runnable() {
					@Override
					public void run() {
						getPlayView().setVisibility(View.INVISIBLE);
					}
				});
			}
		});
		fadeAnimator.setDuration(100);
		fadeAnimator.start();
	}

	/**
	 * Full teardown: cancels the timer, stops the player, syncs the profile, restores the record
	 * height and closes the HUD. It does not notify the listener; onClick adds onClosed after it.
	 */
	public void reset() {
		scheduleAutoHide(false);
		getRecorder().stop();
		getRecorder().syncProfile();
		resetInputHeight();
		hideHud();
	}

	/**
	 * Needs setupView to have run first, since inputRoot stays null until the first recording
	 * starts.
	 */
	private void resetInputHeight() {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) inputRoot.getLayoutParams();
		lp.height = context.getResources().getDimensionPixelSize(R.dimen.input_audio_height_record);
		inputRoot.requestLayout();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == hudRoot.getId()) {
			reset();
			if (listener != null)
				listener.onClosed();
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// Each touch event, not only a finished tap, calls performClick. While recording, the host
		// has no click listener, so that does nothing. Returning true for the host consumes the
		// touch.
		view.performClick();
		return view.getId() == hudRoot.getId();
	}

	private void scheduleAutoHide(boolean schedule) {
		// Removes any pending task first, so repeated calls leave at most one timer.
		handler.removeCallbacks(autoHideTask);
		if (schedule)
			handler.postDelayed(autoHideTask, timeoutMs);
	}

	/**
	 * Changes the naming of the next file the player creates.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}
}
