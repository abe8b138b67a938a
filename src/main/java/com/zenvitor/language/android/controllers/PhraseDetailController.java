/*
 * Shows one phrase from a list inside a swipe view and drives its buttons: step through the list
 * by button or vertical swipe, play at normal or diction speed, toggle favorite, send as text,
 * hold to record audio, and pick a vocabulary word from a dialog. The constructor binds the views
 * and then wires them, and showPhrase must run before the buttons can act on a phrase.
 * displayPhrase is the one path that switches phrases: it attaches the controller to the new
 * phrase so the PhraseBookListener callbacks (onStart, onStop, onUpdate, onPlaybackStateChanged)
 * update this screen. The busy flag is shared by clicks, navigation, vocabulary loading and the
 * onStop toast, and blocks clicks and navigation while set. Results leave only through
 * PhraseDetailListener.
 */
package com.zenvitor.language.android.controllers;

import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.common.audio.PlaybackState;
import com.zenvitor.android.common.list.ContentFlag;
import com.zenvitor.android.common.list.PhraseBookListener;
import com.zenvitor.android.common.content.vocab.VocabSource;
import com.zenvitor.android.common.help_classes.AppInfo;
import com.zenvitor.android.common.help_classes.Insets;
import com.zenvitor.android.common.help_classes.permissions.PermissionCallback;
import com.zenvitor.android.common.help_classes.permissions.PermissionType;
import com.zenvitor.android.common.help_classes.ViewUtils;
import com.zenvitor.android.common.help_classes.animation.AnimationHelper;
import com.zenvitor.android.common.help_classes.spans.LongPressLinkMovement;
import com.zenvitor.android.common.loading.callbacks.LoadCallback;
import com.zenvitor.android.common.text.translation.TranslationSource;
import com.zenvitor.android.common.ui.controls.ControlSpriteAnimator;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.common.ui.controls.SwipeView;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.dialogs.DialogHolder;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.chatitem.WordItem;
import com.zenvitor.language.android.core.ServiceBase;
import com.zenvitor.language.android.entities.phrase.PhraseItem;
import com.zenvitor.language.android.entities.phrase.SmilePhrase;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.SpriteAnimatorPreset;
import com.zenvitor.language.android.help_classes.ThrottledDispatcher;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.help_classes.messages.TextMessage;
import com.zenvitor.language.android.media.MediaRequest;
import com.zenvitor.language.android.servers.api.SearchSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Handles both clicks and touches: the record button takes raw touch events, and every other
 * button takes clicks.
 */
class PhraseDetailController extends ServiceBase implements View.OnClickListener, View.OnTouchListener, PhraseBookListener {

	// Components
	private final Context context;
	/**
	 * Root of every control bound here and the view returned by getView; setupListeners forces its
	 * height to panelHeight.
	 */
	private final SwipeView swipeView;
	private final HudRootView hudRoot;

	//Controls
	private View backButton;
	private ImageView prevButton;
	private ImageView nextButton;
	private TextView counterText;
	private ScrollView scrollView;
	private View hideActionsPanel;
	private View actionsPanel;
	private View topPanel;
	private TextView nameText;
	private View textsPanel;
	private View bottomPanel;
	private TextView summaryText;
	private View sendAsTextButton;
	private View recordButton;
	private TextView recordText;
	private ImageView recordIcon;
	private ImageView favoriteButton;
	private View playNormalButton;
	private ImageView playNormalIcon;
	private View playNormalProgress;
	private View playSlowButton;
	private ImageView playSlowIcon;
	private View playSlowProgress;
	/**
	 * Overlay with a sprite animator, shown while the vocabulary list loads and hidden once the
	 * dialog appears or the phrase changes.
	 */
	private View progressPanel;
	private View progressView;
	private ControlSpriteAnimator progressAnimator;

	// -- Data
	private boolean needsRefresh;
	/**
	 * May be null; every callback checks it before use, so events are dropped until setListener is
	 * called.
	 */
	private PhraseDetailListener listener;
	/**
	 * Supplies the chat identifier for outgoing messages, the cache file and count for the
	 * recorder, and the media player that movePhrase cancels.
	 */
	private final SearchSettings chatSession;

	/**
	 * Position of currentPhrase in phraseList, or -1 when the list is null or the phrase is not in
	 * it.
	 */
	private int currentIndex = -1;
	private PhraseItem currentPhrase;
	private List<PhraseItem> phraseList;
	/**
	 * Pushed into SmilePhrase instances on each display; replaced only through setVocabList.
	 */
	private List<ContentFlag> filterList;

	// -- Flags
	private boolean inputLocked;
	/**
	 * True while vocabulary sources load, while the vocab dialog is open, and for 100 ms after the
	 * onStop toast; onClick, onStop and movePhrase return early while it is set.
	 */
	private boolean busy;
	/**
	 * Guards the blink loop so a repeated PLAYING state does not start a second animator chain.
	 */
	private boolean playing;
	/**
	 * Set and cleared by setRecording; recordStarted is set separately once permission passes, and
	 * both must be true before up, move and cancel events reach the recorder.
	 */
	private boolean recordingActive;
	private boolean recordStarted;
	private boolean actionsHidden;

	// -- misc
	private DialogHolder vocabDialog;
	/**
	 * Created lazily by getRecorder on first use; cancelRecording checks it for null, so it never
	 * forces creation.
	 */
	private VoiceRecordHud recorder;

	/**
	 * Forwards each dispatched value to listener.onHoldTick; touch down and move dispatch 2 and
	 * cancel dispatches 0.
	 */
	private final ThrottledDispatcher holdTimer = new ThrottledDispatcher(new ThrottledDispatcher.ValueListener() {
		@Override
		public void onValueChanged(int value) {
			if (listener != null)
				listener.onHoldTick(value);
		}
	}, 1000);

	/**
	 * The half-cycle of the blink currently running; showPausedState cancels it and drops the
	 * reference.
	 */
	private AnimatorSet blinkAnimator;
	/**
	 * Zero means not yet computed; getTouchSlop fills it on first use.
	 */
	private float touchSlop;
	private int panelHeight;

	/**
	 * bindViews must run before setupListeners, which sets listeners on the fields that bindViews
	 * fills.
	 */
	PhraseDetailController(Context context, SwipeView swipeView, HudRootView hudRoot, SearchSettings chatSession, ProfileSession profile, int panelHeight) {
		super(profile);
		this.context = context;
		this.swipeView = swipeView;
		this.hudRoot = hudRoot;
		this.chatSession = chatSession;
		this.panelHeight = panelHeight;
		bindViews();
		setupListeners();
	}

	/**
	 * Set by onStart; the owner polls it and resets it through clearRefreshPending.
	 */
	boolean isRefreshPending() {
		return needsRefresh;
	}

	void clearRefreshPending() {
		needsRefresh = false;
	}

	public PhraseItem getCurrentPhrase() {
		return currentPhrase;
	}

	/**
	 * Stores the flag and applies it at once to the send-as-text button; setupListeners also
	 * applies it at construction.
	 */
	void setActionsHidden(boolean hidden) {
		this.actionsHidden = hidden;
		updateSendButtonVisibility();
	}

	private void updateSendButtonVisibility() {
		if (sendAsTextButton != null) {
			if (actionsHidden) {
				sendAsTextButton.setVisibility(View.GONE);
			} else {
				sendAsTextButton.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Builds the recorder once and keeps it; its callbacks re-enable the record button on send,
	 * cancel and close, so a button disabled after a finished recording comes back only through
	 * one of them.
	 */
	private VoiceRecordHud getRecorder() {
		if (this.recorder == null) {
			recorder = new VoiceRecordHud(getProfile(), hudRoot, context, new VoiceRecordHud.HudCallback() {
				@Override
				public void onSend(String path, int chatItemType, String text, String filepath) {
					recordButton.setEnabled(true);
					if (listener != null) {
						// Same message as sendAsText, but it carries the recorded path and item
						// type; the phrase is then dropped from favorites, and only when a
						// listener exists.
						listener.onPhraseEvent(new TextMessage(chatSession.getIdentifier(), path, chatItemType, currentPhrase, null));
						removeFromFavorites();
					}
				}

				@Override
				public void onCancel() {
					recordButton.setEnabled(true);
				}

				@Override
				public void onClosed() {
					setRecording(false);
					recordButton.setEnabled(true);
				}

				@Override
				public void onTimeout() {
					// Acts only while recording is active and repeats the
					// release-inside-with-a-ready-recording path: stop, send top 2, disable the
					// button.
					if (recordingActive) {
						setRecording(false);
						getRecorder().stopRecording();
						Insets insets = new Insets();
						insets.top = 2;
						recordButton.setEnabled(false);
						getRecorder().onRecorderEvent(insets);
					}
				}

				@Override
				public View getAnchorView() {
					return null;
				}
			}, chatSession.getCacheFile(), false, false, null, chatSession.getCount() == null ? 1 : chatSession.getCount(), 3);
			recorder.setFileTag(chatSession.getIdentifier());
		}
		return recorder;
	}

	/**
	 * Slop is 10% of screen width, for example 108 px on a 1080 px screen; it is cached, and a
	 * zero width would be recomputed on every call.
	 */
	private float getTouchSlop() {
		if (touchSlop == 0)
			touchSlop = AppInfo.DeviceInfo.getScreenWidth() * 0.1f;
		return touchSlop;
	}

	public void setListener(PhraseDetailListener listener) {
		this.listener = listener;
	}

	/**
	 * getView returns swipeView, so the lookups through it search the same root as the others.
	 */
	private void bindViews() {
		hideActionsPanel = swipeView.findViewById(R.id.pnlHideActions1);
		textsPanel = swipeView.findViewById(R.id.pnlPhraseTexts);
		counterText = (TextView) swipeView.findViewById(R.id.txtCounter);
		backButton = swipeView.findViewById(R.id.btnBack);
		prevButton = (ImageView) swipeView.findViewById(R.id.btnPrev);
		nextButton = (ImageView) swipeView.findViewById(R.id.btnNext);
		scrollView = (ScrollView) swipeView.findViewById(R.id.scroll);
		actionsPanel = swipeView.findViewById(R.id.pnlPhraseActions);
		topPanel = swipeView.findViewById(R.id.pnlPhraseTop);
		nameText = (TextView) swipeView.findViewById(R.id.txtName);
		bottomPanel = swipeView.findViewById(R.id.pnlPhraseBottom);
		summaryText = (TextView) swipeView.findViewById(R.id.txtSummary);
		sendAsTextButton = swipeView.findViewById(R.id.btnSendAsText);
		recordButton = swipeView.findViewById(R.id.btnRecordAudio);
		recordText = (TextView) getView().findViewById(R.id.txtRecordAudio);
		recordIcon = (ImageView) getView().findViewById(R.id.imgRecordAudio);
		favoriteButton = (ImageView) swipeView.findViewById(R.id.btnFavorite);
		playNormalButton = swipeView.findViewById(R.id.btnPlayNormal);
		playNormalIcon = (ImageView) swipeView.findViewById(R.id.imgPlayNormal);
		playNormalProgress = swipeView.findViewById(R.id.progressPlayNormal);
		playSlowButton = swipeView.findViewById(R.id.btnPlaySlow);
		playSlowIcon = (ImageView) swipeView.findViewById(R.id.imgPlaySlow);
		playSlowProgress = swipeView.findViewById(R.id.progressPlaySlow);
		progressPanel = getView().findViewById(R.id.pnlProgressDetails);
		// The progress view and animator are looked up inside progressPanel rather than the whole
		// swipe view.
		progressView = progressPanel.findViewById(R.id.pnlProgress);
		progressAnimator = (ControlSpriteAnimator) progressPanel.findViewById(R.id.progress);
	}

	/**
	 * The record button gets a touch listener instead of a click listener because it must see
	 * down, move and up separately.
	 */
	private void setupListeners() {
		ViewGroup.LayoutParams layoutParams = swipeView.getLayoutParams();
		layoutParams.height = panelHeight;
		swipeView.requestLayout();
		backButton.setOnClickListener(this);
		prevButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		favoriteButton.setOnClickListener(this);
		sendAsTextButton.setOnClickListener(this);
		playNormalButton.setOnClickListener(this);
		playSlowButton.setOnClickListener(this);
		recordButton.setOnTouchListener(this);
		nameText.setFocusable(false);
		// Both text views use the long-press link movement for clicks and long clicks, and are
		// made non-focusable.
		nameText.setMovementMethod(LongPressLinkMovement.getInstance());
		nameText.setOnLongClickListener(LongPressLinkMovement.getInstance());
		summaryText.setFocusable(false);
		summaryText.setMovementMethod(LongPressLinkMovement.getInstance());
		summaryText.setOnLongClickListener(LongPressLinkMovement.getInstance());
		// Registers the one-shot listener that sizes textsPanel once the layout has real heights.
		scrollView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

		// Swipes mirror the buttons: right closes, up goes to the next phrase, down to the
		// previous one, each only when the matching button is enabled.
		swipeView.setSwipeHandler(new SwipeView.SwipeHandler() {
			@Override
			public void onSwipeRight() {
				hideProgress();
				if (listener != null)
					listener.onClose();
			}

			@Override
			public void onSwipeUp() {
				if (nextButton.isEnabled())
					movePhrase(1);
			}

			@Override
			public void onSwipeDown() {
				if (prevButton.isEnabled())
					movePhrase(-1);
			}
		});

		progressPanel.setBackgroundResource(R.drawable.skin_back_white_transparency);
		progressAnimator.setProgressStyle(SpriteAnimatorPreset.createDefault());
		// Hides the overlay only if it is visible, and stops its animator.
		hideProgress();
		updateSendButtonVisibility();
	}

	public View getView() {
		return this.swipeView;
	}

	/**
	 * The index is resolved before display so that updateNavigation sees the new position.
	 */
	public void showPhrase(PhraseItem phraseItem, List<PhraseItem> phrases) {
		updatePosition(phraseItem, phrases);
		displayPhrase(phraseItem);
	}

	/**
	 * Matches on both id and variant and takes the first hit; with no match the index stays -1 and
	 * both arrows end up disabled.
	 */
	private void updatePosition(PhraseItem phraseItem, List<PhraseItem> phrases) {
		this.currentIndex = -1;
		this.phraseList = phrases;
		if (this.phraseList == null)
			return;
		for (int i = 0; i < phraseList.size(); i++) {
			PhraseItem pi = phraseList.get(i);
			if (pi.getId() == phraseItem.getId() && pi.getVariant() == phraseItem.getVariant()) {
				this.currentIndex = i;
				return;
			}
		}
	}

	/**
	 * listSize holds the last index, so lists of zero or one item return at once; with 5 items the
	 * last index is 4 and a step of +1 from index 4 fails the range check.
	 */
	private void movePhrase(int step) {
		if (step == 0 || busy)
			return;
		int listSize = phraseList.size() - 1;
		if (listSize <= 0)
			return;
		if ((step > 0 && currentIndex < listSize) || (step < 0 && currentIndex > 0)) {
			currentIndex += step;
			if (currentIndex < 0)
				currentIndex = 0;
			if (currentIndex > listSize)
				currentIndex = listSize;

			// Only phrase or diction playback is stopped when moving; the kind is cleared before
			// cancel, and other media kinds keep playing.
			MediaRequest mediaRequest = (MediaRequest) chatSession.getPlayer();
			if (mediaRequest.kind == MediaRequest.MediaType.PHRASE_DICTION || mediaRequest.kind == MediaRequest.MediaType.PHRASE) {
				mediaRequest.kind = null;
				mediaRequest.cancel();
			}
			displayPhrase(phraseList.get(currentIndex));
		}
	}

	/**
	 * Detaching the previous phrase stops its callbacks from updating this view after the switch;
	 * busy is cleared because a new phrase ends any pending vocabulary load.
	 */
	private void displayPhrase(final PhraseItem phraseItem) {
		if (currentPhrase != null) {
			currentPhrase.detach(this);
		}
		busy = false;
		currentPhrase = phraseItem;
		currentPhrase.attach(this);

		// SmilePhrase is the only type that takes the filter list.
		if (currentPhrase instanceof SmilePhrase)
			((SmilePhrase) currentPhrase).setItems(filterList);

		scrollView.scrollTo(0, 0);
		hideProgress();
		refreshPhraseText();
		// The favorite icon is set from membership of the phrase in its host's getPermissions
		// collection, the same collection toggleFavorite edits.
		updateFavorite(currentPhrase.getHost().getPermissions().contains(currentPhrase));
		updatePlaybackState(currentPhrase.getPlaybackState());
		updateNavigation();
	}

	/**
	 * Example: index 2 of 5 enables both arrows and shows "3/5"; index -1 short-circuits before
	 * phraseList is read, disables both and shows "0/5", or "0/0" for a null list.
	 */
	private void updateNavigation() {
		boolean enableNext = currentIndex >= 0 && phraseList.size() > currentIndex + 1;
		boolean enablePrev = currentIndex >= 1;

		nextButton.setEnabled(enableNext);
		ImageLoaderHelper.setResourceImage(nextButton, enableNext ? R.drawable.ic_free_chat_arrow_down : R.drawable.ic_free_chat_arrow_down_sub);
		prevButton.setEnabled(enablePrev);
		ImageLoaderHelper.setResourceImage(prevButton, enablePrev ? R.drawable.ic_free_chat_arrow_up : R.drawable.ic_free_chat_arrow_up_sub);
		counterText.setText(String.format(Locale.ENGLISH, "%d/%d", currentIndex + 1, phraseList == null ? 0 : phraseList.size()));
	}

	/**
	 * Maps each of the four playback states to its UI; states outside these four change nothing.
	 */
	private void updatePlaybackState(PlaybackState playbackState) {
		switch (playbackState) {
		case NONE: {
			showNoneState();
			break;
		}
		case PLAYING: {
			showPlayingState();
			break;
		}
		case PAUSED: {
			showPausedState();
			break;
		}
		case STOPPED: {
			showStoppedState();
			break;
		}
		}
	}

	/**
	 * Restores both play icons to their idle drawables, then runs the paused state to stop
	 * blinking and reset alpha.
	 */
	private void showStoppedState() {
		playNormalProgress.setVisibility(View.GONE);
		playSlowProgress.setVisibility(View.GONE);
		playNormalIcon.setVisibility(View.VISIBLE);
		playSlowIcon.setVisibility(View.VISIBLE);
		ImageLoaderHelper.setResourceImage(playNormalIcon, R.drawable.ic_chat_play);
		ImageLoaderHelper.setResourceImage(playSlowIcon, R.drawable.ic_chat_slow_play);
		showPausedState();
	}

	/**
	 * Clears playing first, so a blink callback that finishes later sees it false and resets alpha
	 * instead of continuing.
	 */
	private void showPausedState() {
		playing = false;
		if (blinkAnimator != null) {
			blinkAnimator.cancel();
			blinkAnimator = null;
		}
		playNormalIcon.setAlpha(1);
		playSlowIcon.setAlpha(1);
	}

	/**
	 * Diction mode marks the slow button with the audio drawable; otherwise the normal button gets
	 * it. The blink starts only on the first PLAYING state.
	 */
	private void showPlayingState() {
		playSlowProgress.setVisibility(View.GONE);
		playNormalProgress.setVisibility(View.GONE);
		playNormalIcon.setVisibility(View.VISIBLE);
		playSlowIcon.setVisibility(View.VISIBLE);

		if (currentPhrase.isDictionMode()) {
			ImageLoaderHelper.setResourceImage(playSlowIcon, R.drawable.ic_chat_audio);
			playNormalIcon.setAlpha(1);
		} else {
			ImageLoaderHelper.setResourceImage(playNormalIcon, R.drawable.ic_chat_audio);
			playSlowIcon.setAlpha(1);
		}

		if (!playing) {
			playing = true;
			toggleBlink(true);
		}
	}

	private void hideProgress() {
		if (progressPanel.getVisibility() == View.VISIBLE) {
			progressPanel.setVisibility(View.GONE);
			progressView.setVisibility(View.GONE);
			progressAnimator.setVisibility(View.GONE);
			progressAnimator.stop();
		}
	}

	private void showProgress() {
		if (progressPanel.getVisibility() == View.GONE) {
			progressPanel.setVisibility(View.VISIBLE);
			progressView.setVisibility(View.VISIBLE);
			progressAnimator.setVisibility(View.VISIBLE);
			progressAnimator.start();
		}
	}

	/**
	 * Alternates fade-out and fade-in on the active icon: each half's onFinished starts the
	 * opposite half while playing is true, and each half runs for 400 ms.
	 */
	private void toggleBlink(boolean animation) {
		final View target;

		if (currentPhrase.isDictionMode())
			target = this.playSlowIcon;
		else
			target = this.playNormalIcon;

		if (playing) {
			if (animation) {
				blinkAnimator = AnimationHelper.fadeOutProgressAnimator(target, new AnimationHelper.AnimationCallback() {
					@Override
					public void onFinished() {
						toggleBlink(false);
						// Once playback has stopped, the icon is put back to full opacity on the
						// view's queue so it does not stay partly faded.
						if (!playing) {
							target.post(new Runnable() {
								@Override
								public void run() {
									target.setAlpha(1);
								}
							});
						}
					}
				});
			} else {
				blinkAnimator = AnimationHelper.fadeInProgressAnimator(target, new AnimationHelper.AnimationCallback() {
					@Override
					public void onFinished() {
						toggleBlink(true);
						if (!playing) {
							target.post(new Runnable() {
								@Override
								public void run() {
									target.setAlpha(1);
								}
							});
						}
					}
				});
			}

			blinkAnimator.setDuration(400);
			blinkAnimator.start();
		}
	}

	/**
	 * A spinner replaces the icon of the active mode (slow in diction mode, normal otherwise)
	 * while the other button keeps its icon.
	 */
	private void showNoneState() {
		if (currentPhrase.isDictionMode()) {
			playSlowIcon.setVisibility(View.GONE);
			playSlowProgress.setVisibility(View.VISIBLE);
			playNormalProgress.setVisibility(View.GONE);
			playNormalIcon.setVisibility(View.VISIBLE);
		} else {
			playNormalProgress.setVisibility(View.VISIBLE);
			playNormalIcon.setVisibility(View.GONE);
			playSlowProgress.setVisibility(View.GONE);
			playSlowIcon.setVisibility(View.VISIBLE);
		}
		showPausedState();
	}

	private void updateFavorite(boolean isFavorite) {
		ImageLoaderHelper.setResourceImage(favoriteButton, isFavorite ? R.drawable.ic_chat_added_as_favorite : R.drawable.ic_chat_add_as_favorite);
	}

	/**
	 * With debug info enabled, the secondary text gets the language code and index appended, after
	 * a separator when secondary text exists; a null secondary becomes just the bracket tag, such
	 * as "[code, 3]".
	 */
	private void refreshPhraseText() {
		CharSequence firstText = currentPhrase.getPrimaryText(getProfile());
		CharSequence secondText = currentPhrase.getSecondaryText(getProfile());

		if (AppConfig.getInstance().getLocalSettings().isDebugInfoEnabled()) {
			secondText = TextUtils.concat(secondText == null ? "" : TextUtils.concat(secondText, AppInfo.Separator.get()), String.format("[%s, %s]", currentPhrase.getLanguageCode(), currentPhrase.getIndex()));
		}

		nameText.setText(firstText, TextView.BufferType.SPANNABLE);
		// An empty secondary text hides the bottom panel and switches the top panel to its
		// non-expanded background.
		if (!TextUtils.isEmpty(secondText)) {
			summaryText.setText(secondText, TextView.BufferType.SPANNABLE);
			topPanel.setBackgroundResource(R.drawable.chat_phrase_back_expand_v2);
			bottomPanel.setVisibility(View.VISIBLE);
		} else {
			summaryText.setText("");
			topPanel.setBackgroundResource(R.drawable.chat_phrase_back_v2);
			bottomPanel.setVisibility(View.GONE);
		}
		// Called from onStart as well, so the playback UI is refreshed together with the text.
		updatePlaybackState(currentPhrase.getPlaybackState());
	}

	/**
	 * All clicks are ignored while busy; views are matched by id, not by reference.
	 */
	@Override
	public void onClick(View v) {
		if (busy)
			return;
		if (v.getId() == backButton.getId()) {
			hideProgress();
			if (listener != null)
				listener.onClose();
		} else if (v.getId() == sendAsTextButton.getId()) {
			if (!inputLocked)
				sendAsText();
		} else if (v.getId() == favoriteButton.getId()) {
			toggleFavorite();
		} else if (v.getId() == playNormalButton.getId()) {
			currentPhrase.playPhrase();
		} else if (v.getId() == playSlowButton.getId()) {
			currentPhrase.playDiction();
		} else if (v.getId() == prevButton.getId()) {
			if (prevButton.isEnabled())
				movePhrase(-1);
		} else if (v.getId() == nextButton.getId()) {
			if (nextButton.isEnabled())
				movePhrase(1);
		}
	}

	/**
	 * Flips membership in the host collection and sets the icon from the new value, without
	 * reading the collection again.
	 */
	private void toggleFavorite() {
		if (currentPhrase == null)
			return;
		boolean isFavorite = currentPhrase.getHost().getPermissions().contains(currentPhrase);
		if (isFavorite) {
			currentPhrase.getHost().getPermissions().remove(currentPhrase);
		} else {
			currentPhrase.getHost().getPermissions().add(currentPhrase);
		}
		updateFavorite(!isFavorite);
	}

	/**
	 * A text-only message has a null path and item type 0.
	 */
	private void sendAsText() {
		if (listener != null) {
			listener.onPhraseEvent(new TextMessage(chatSession.getIdentifier(), null, 0, currentPhrase, null));
			removeFromFavorites();
		}
	}

	/**
	 * Shows progress, logs a one-time event the first time the hint flag is unset and a regular
	 * event every time, then sets busy until the dialog is dismissed or showVocabDialog exits
	 * early.
	 */
	@Override
	public void onUpdate(final VocabSource vocab) {

		showProgress();

		if (!AppConfig.getInstance().getUserSettings().isVocabHintShown()) {
			AppConfig.getInstance().getUserSettings().setVocabHintShown(true);
			Map<String, String> logParams = new HashMap<>();
			logParams.put("Action", "Show Vocab List once");
			Analytics.logEventWithParams("Action Chat", logParams);
		}
		Map<String, String> logParams = new HashMap<>();
		logParams.put("Action", "Show Vocab List");
		Analytics.logEventWithParams("Action Chat", logParams);

		busy = true;
		// Sources are requested by the vocab title; those available for the product language are
		// loaded and cast to WordItem.
		currentPhrase.getHost().request(vocab.getTitle(), new LoadCallback() {
			@Override
			public void onLoaded(List<TranslationSource> sources) {
				List<WordItem> sl = new ArrayList<WordItem>();
				for (TranslationSource ts : sources) {
					if (ts.isAvailable(currentPhrase.getProduct().getLanguage())) {
						ts.load(currentPhrase.getProduct());
						sl.add((WordItem) ts);
					}
				}
				showVocabDialog(sl, vocab);
			}
		});
	}

	/**
	 * Each early exit clears busy; without a current activity the progress overlay is hidden as
	 * well.
	 */
	private void showVocabDialog(List<WordItem> sourceList, final VocabSource vocab) {
		if (vocabDialog != null) {
			busy = false;
			return;
		}

		final Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
		if (activity == null) {
			busy = false;
			hideProgress();
			return;
		}

		// Picking a word closes and clears the dialog before adding the word's source to the
		// vocab.
		final VocabListController vocabListController = new VocabListController(context, new VocabListController.VocabListListener() {
			@Override
			public void onVocabClick(WordItem wordItem) {
				if (vocabDialog != null) {
					vocabDialog.dismiss();
					vocabDialog = null;
				}
				vocab.addVocab(wordItem.getSource());
			}
		});

		View view = vocabListController.getView();
		vocabListController.setVocabs(sourceList);

		DialogView dialogView = new DialogView(context);
		dialogView.setContentView(view);
		dialogView.setColorScheme(DialogView.ColorScheme.WhiteVocabs);
		// Button 1 is a cancel button with no action, so it only dismisses.
		dialogView.setButton(1, ProgramAccess.getStringById(R.string.cancel), null);
		dialogView.setTitle(ProgramAccess.getStringById(R.string.select_one));
		vocabDialog = DialogHelper.showDialogView((Context) activity, dialogView);
		// Outside touches do not close the dialog; the dismiss listener clears both the dialog
		// reference and busy.
		vocabDialog.setCanceledOnTouchOutside(false);
		vocabDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				vocabDialog = null;
				busy = false;
			}
		});

		hideProgress();
	}

	/**
	 * Redraws the phrase text and marks a refresh pending for the owner to pick up through
	 * isRefreshPending.
	 */
	@Override
	public void onStart() {
		refreshPhraseText();
		needsRefresh = true;
	}

	/**
	 * Shows a short toast above the swipe view, offset by the indent_70 dimension; busy is held
	 * for 100 ms so repeated calls in that window are ignored.
	 */
	@Override
	public void onStop() {
		if (busy)
			return;
		busy = true;
		final Rect swipeBounds = ViewUtils.getBounds(swipeView);
		Toast toast = Toast.makeText(ProgramAccess.getAppContext(), ProgramAccess.getStringById(R.string.replace_this_with_as_appropriate_when_recording), Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, swipeBounds.top - ProgramAccess.getAppContext().getResources().getDimensionPixelSize(R.dimen.indent_70));
		toast.show();

		swipeView.postDelayed(new Runnable() {
			@Override
			public void run() {
				busy = false;
			}
		}, 100);
	}

	@Override
	public void onPlaybackStateChanged(PlaybackState state) {
		updatePlaybackState(state);
	}

	/**
	 * Uses delete rather than remove, and only after a contains check.
	 */
	private void removeFromFavorites() {
		if (currentPhrase == null)
			return;
		if (currentPhrase.getHost().getPermissions().contains(currentPhrase)) {
			currentPhrase.getHost().getPermissions().delete(currentPhrase);
		}
	}

	/**
	 * Only the record button is handled; when input is locked or the view is another one, false is
	 * returned so the event is not consumed.
	 */
	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == recordButton.getId()) {
			if (!inputLocked) {
				return handleRecordTouch(v, event);
			}
		}
		return false;
	}

	/**
	 * Returns true for every action, so the button keeps receiving the move and up events that
	 * follow a down.
	 */
	private boolean handleRecordTouch(View v, MotionEvent event) {

		final Rect bounds = ViewUtils.getBounds(v);

		// The button bounds are widened by the touch slop when deciding whether the finger is still on the button
		switch (event.getAction()) {
		// Recording starts asynchronously in the permission callback; a result for another
		// permission, a denial, or one with fromUser true leaves recordStarted false, so later
		// events are ignored.
		case MotionEvent.ACTION_DOWN: {
			recordStarted = false;
			ProgramAccess.getProgramController().getAppServices().request(ProgramAccess.getProgramController().getCurrentActivity(), PermissionType.RECORD_AUDIO, new PermissionCallback() {
				@Override
				public void onPermissionResult(PermissionType permission, boolean allow, boolean fromUser) {
					if (permission != PermissionType.RECORD_AUDIO || !allow || fromUser)
						return;

					recordStarted = true;

					// recordStarted is already true here, but without setRecording(true) the up,
					// move and cancel branches still skip.
					if (!getRecorder().canCancel()) {
						return;
					}

					holdTimer.dispatch(2);
					setRecording(true);

					Insets insets = new Insets();
					insets.top = 0;
					getRecorder().onRecorderEvent(insets);
				}
			});
			break;

		}
		// A release outside the slop-expanded bounds sends top 1; inside, a ready recording sends
		// top 2 and disables the button, otherwise a toast appears when some recording exists and
		// top 1 is sent.
		case MotionEvent.ACTION_UP: {
			if (recordingActive && recordStarted) {
				setRecording(false);
				getRecorder().stopRecording();
				Insets insets = new Insets();
				// Example: button right edge 300 and slop 108 give a limit of 408, so a raw X of
				// 500 counts as outside.
				if (event.getRawX() < bounds.left - getTouchSlop() || event.getRawY() < bounds.top - getTouchSlop() || event.getRawX() > bounds.right + getTouchSlop() || event.getRawY() > bounds.bottom + getTouchSlop()) {
					insets.top = 1;
					getRecorder().onRecorderEvent(insets);
				} else {
					if (getRecorder().isRecordReady()) {
						insets.top = 2;
						recordButton.setEnabled(false);
					} else {
						if (getRecorder().hasRecording())
							Toast.makeText(context, context.getResources().getString(R.string.very_short_sound), Toast.LENGTH_SHORT).show();
						insets.top = 1;
					}
					getRecorder().onRecorderEvent(insets);
				}

			}
			break;
		}
		// Unlike release, cancel resets the hold timer and sends top 1 without calling
		// stopRecording.
		case MotionEvent.ACTION_CANCEL: {
			if (recordingActive && recordStarted) {
				holdTimer.dispatch(0);
				setRecording(false);
				Insets insets = new Insets();
				insets.top = 1;
				getRecorder().onRecorderEvent(insets);
			}
			break;
		}
		// Every move re-dispatches the hold timer and sends top 3, with right set to 1 outside the
		// expanded bounds and 0 inside.
		case MotionEvent.ACTION_MOVE: {
			if (recordingActive && recordStarted) {
				holdTimer.dispatch(2);
				Insets insets = new Insets();
				if (event.getRawX() < bounds.left - getTouchSlop() || event.getRawY() < bounds.top - getTouchSlop() || event.getRawX() > bounds.right + getTouchSlop() || event.getRawY() > bounds.bottom + getTouchSlop()) {
					insets.top = 3;
					insets.right = 1;
					getRecorder().onRecorderEvent(insets);
				} else {
					insets.top = 3;
					insets.right = 0;
					getRecorder().onRecorderEvent(insets);
				}
			}
			break;
		}
		default: {
			break;
		}
		}

		return true;
	}

	/**
	 * Only swaps the button colors and icon; starting or stopping the recorder is left to the
	 * callers.
	 */
	private void setRecording(boolean value) {
		recordingActive = value;
		if (value) {
			recordText.setTextColor(ProgramAccess.getColorById(R.color.lrp_white));
			ImageLoaderHelper.setResourceImage(recordIcon, R.drawable.ic_chat_hold_to_record_white);
			recordButton.setBackgroundResource(R.drawable.btn_chat_red);
		} else {
			recordText.setTextColor(ProgramAccess.getColorById(R.color.lrp_black1));
			ImageLoaderHelper.setResourceImage(recordIcon, R.drawable.ic_chat_hold_to_record_red);
			recordButton.setBackgroundResource(R.drawable.btn_chat_white);
		}
	}

	/**
	 * Returns true only when a recorder exists and is shown, after resetting it and restoring the
	 * button.
	 */
	public boolean tryCancelRecording() {
		return cancelRecording();
	}

	private boolean cancelRecording() {
		if (recorder != null && recorder.isShown()) {
			recorder.reset();
			setRecording(false);
			recordButton.setEnabled(true);
			return true;
		}
		return false;
	}

	/**
	 * inputLocked is always stored, but the phrase is redrawn only when the filter list differs
	 * from the stored one.
	 */
	public void setVocabList(boolean inputLocked, List<ContentFlag> filterList) {
		this.inputLocked = inputLocked;
		boolean modified = false;
		if (!isSameList(this.filterList, filterList)) {
			this.filterList = filterList;
			modified = true;
		}

		if (modified && currentPhrase != null) {
			displayPhrase(currentPhrase);
		}
	}

	/**
	 * Two nulls are equal and one null is not; elements are compared by identity, so equal but
	 * distinct objects at the same position count as a change.
	 */
	private boolean isSameList(List<ContentFlag> oldList, List<ContentFlag> newList) {
		if ((oldList == null) != (newList == null)) {
			return false;
		}

		if (oldList != null) {
			if (oldList.size() != newList.size()) {
				return false;
			}
			for (int i = 0; i < oldList.size(); i++) {
				if (oldList.get(i) != newList.get(i)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Visibility is written only when it differs from the current value.
	 */
	void setControlsVisible(boolean visible) {
		int newVisibility = visible ? View.VISIBLE : View.GONE;
		if (hideActionsPanel.getVisibility() != newVisibility)
			hideActionsPanel.setVisibility(newVisibility);
	}

	/**
	 * Removes itself once both heights are positive, so it sizes the panel once; example: scroll
	 * 1200, actions 300, offset 10 give a minimum height of 1200 - (300 + 30) = 870.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			if (scrollView.getHeight() > 0 && actionsPanel.getHeight() > 0) {
				scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
				int offset = context.getResources().getDimensionPixelSize(R.dimen.indent_5);
				textsPanel.setMinimumHeight(scrollView.getHeight() - (actionsPanel.getHeight() + offset * 3));
			}
		}
	};

	/**
	 * Redraws the current phrase in place, keeping its index and list; does nothing before
	 * showPhrase.
	 */
	void refresh() {
		if (currentPhrase != null)
			displayPhrase(currentPhrase);
	}

	/**
	 * onHoldTick receives the values dispatched through holdTimer; onPhraseEvent gets both text
	 * and recorded-audio messages.
	 */
	public interface PhraseDetailListener {
		public void onClose();

		public void onPhraseEvent(TextMessage e);

		public void onHoldTick(int ticks);
	}
}
