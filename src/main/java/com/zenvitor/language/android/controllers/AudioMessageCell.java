/*
 * Drives one audio message row in a chat list. It finds the row's views once. On each bind it
 * reads the entity's playback and send state and shows them in the play icon, the progress bar,
 * the remaining-time text and the bubble color. The bound AudioCell pushes later changes back
 * through setPlaybackState and onProgress, and both lead into the same display code. Taps on the
 * text panel start or stop playback through the entity. A fade animation that reschedules itself
 * pulses the play icon while the playing flag stays set. Layout listeners pin each panel to its
 * measured size after the bind code resets it to wrap content.
 */
package com.zenvitor.language.android.controllers;

import android.animation.AnimatorSet;
import android.content.Context;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvitor.android.common.audio.PlaybackState;
import com.zenvitor.android.common.help_classes.AppInfo.DeviceInfo;
import com.zenvitor.android.common.help_classes.AppInfo.ScreenType;
import com.zenvitor.android.common.help_classes.EventListener;
import com.zenvitor.android.common.help_classes.KeyboardListener;
import com.zenvitor.android.common.help_classes.animation.AnimationHelper;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.AudioCell;
import com.zenvitor.language.android.chatitem.ChatBase;
import com.zenvitor.language.android.chatitem.ProgressItem;
import com.zenvitor.language.android.chatitem.SendState;
import com.zenvitor.language.android.entities.ChatEnums.ChatCellLayout;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.ProgressTinter;
import com.zenvitor.language.android.servers.chat.ChatBaseHost;
import com.zenvitor.language.android.ui.custom.ChatCellState;

public class AudioMessageCell extends BaseChatCell<AudioCell<ProgressItem>, ProgressItem>
		implements View.OnClickListener, View.OnLayoutChangeListener, EventListener, ChatBase, ProgressItem {

	private TextView infoText;
	private TextView messageText;
	private View contentPanel;
	private View textPanel;
	private ImageView avatarView;
	private View infoPanel;
	private View messageContainer;
	private ImageView playIcon;
	private ProgressBar progressBar;
	private ViewStub secretViewStub;
	private View secretView;
	private ChatCellState cellState;
	/**
	 * Set only by showPlaying and cleared by resetPlayback. The fade loop reschedules itself only
	 * while this is true, and the flag keeps a second PLAYING update from starting another loop.
	 */
	private boolean playing;
    /**
     * Holds the running fade animator so resetPlayback can cancel it; it is null when no fade is
     * in progress.
     */
    private AnimatorSet playAnimator;
	private MessageStatusView actionsPanel;
	/**
	 * Tracks whether the red error background is on textPanel, so setState swaps the background
	 * resource only when the state crosses between error and non-error.
	 */
	private boolean bubbleRed;

	AudioMessageCell(Context context, ChatCellLayout cellLayout,
                     HudRootView rootView, EventListener callback, KeyboardListener hudListener,
                     ChatBaseHost chatService) {
		super(context, cellLayout, rootView, callback, hudListener, chatService);
		// Views must be looked up before bindListeners runs, because it attaches listeners to them
		// and sets the direction on cellState.
		initViews();
		bindListeners();
	}

	private void bindListeners() {
		cellState.setIncoming(direction == ChatCellLayout.AUDIO_LEFT);
		messageContainer.addOnLayoutChangeListener(this);
		contentPanel.addOnLayoutChangeListener(this);
		messageText.addOnLayoutChangeListener(this);
		infoPanel.addOnLayoutChangeListener(this);
		infoText.addOnLayoutChangeListener(this);
		avatarView.setOnClickListener(this);
		textPanel.setOnLongClickListener(this);
	}

	@Override
	protected int getGravity(ChatCellLayout cellLayout) {
		if (cellLayout == ChatCellLayout.AUDIO_RIGHT)
			return Gravity.END;
        else
			return Gravity.START;
	}

    @Override
    protected Pair<Integer, Integer> getPadding(ChatCellLayout cellLayout, int indentPadding) {
        // On phones both elements equal indentPadding. On tablets, AUDIO_RIGHT cells put the
        // i10_indent dimension in the first element and every other layout puts it in the second;
        // the remaining element keeps indentPadding.
        boolean isTablet = DeviceInfo.getScreenType() == ScreenType.TABLET || DeviceInfo.getScreenType() == ScreenType.TABLET_HD;
        if (!isTablet)
            return new Pair<Integer, Integer>(indentPadding, indentPadding);

        if (cellLayout == ChatCellLayout.AUDIO_RIGHT)
            return new Pair<Integer, Integer>((int) getContext().getResources().getDimension(R.dimen.i10_indent), indentPadding);
        else
            return new Pair<Integer, Integer>(indentPadding, (int) getContext().getResources().getDimension(R.dimen.i10_indent));
    }

	private void initViews() {
		View wrapper = getView();
        initDecor(wrapper, direction == ChatCellLayout.AUDIO_RIGHT);
		// Only AUDIO_LEFT cells, marked incoming on cellState, get an actions panel. actionsPanel
		// stays null for AUDIO_RIGHT, so every use checks for null.
		if (direction == ChatCellLayout.AUDIO_LEFT)
			actionsPanel = new MessageStatusView(wrapper.findViewById(R.id.pnlMessageActions));
		secretViewStub = (ViewStub) wrapper.findViewById(R.id.viewStubSecret);
		messageContainer = wrapper.findViewById(R.id.pnlMessageContainer);
		avatarView = (ImageView) wrapper.findViewById(R.id.imgAvatar);
		messageText = (TextView) wrapper.findViewById(R.id.txtMessageText);
		infoText = (TextView) wrapper.findViewById(R.id.txtMessageInfo);
		contentPanel = wrapper.findViewById(R.id.pnlMessageContent);
		textPanel = wrapper.findViewById(R.id.pnlMessageText);
		infoPanel = wrapper.findViewById(R.id.pnlMessageInfo);
		cellState = (ChatCellState) wrapper.findViewById(R.id.chatCellState);
		playIcon = (ImageView) wrapper.findViewById(R.id.imgPlay);
		progressBar = (ProgressBar) wrapper.findViewById(R.id.loadProgress);
		ProgressTinter.tintProgress(progressBar);
	}

	@Override
	public boolean canBind(AudioCell<ProgressItem> prevEntity, AudioCell<ProgressItem> entity) {
		// The superclass result is ignored and binding is always allowed. The previous entity is
		// first detached from this reused cell, before the new one is attached in onBindEntity.
		super.canBind(prevEntity, entity);
		if (prevEntity != null)
			prevEntity.unbindView(this);
		return true;
	}

	@Override
	protected void onBindEntity(final AudioCell entity) {
        super.onBindEntity(entity);
        // updateAudioState reads getEntity(), so it relies on the new entity already being current
        // at this point.
        updateAudioState(entity.getPlaybackState());
		getEntity().bindView(this);
		textPanel.setMinimumWidth(infoPanel.getWidth());
		infoText.setText(entity.getDebugLabel());
		notifyAction(direction == ChatCellLayout.AUDIO_RIGHT);
		setState(entity.getSendState());
		cellState.setState(entity);
		// Every panel is reset to wrap content so it can remeasure for the new item;
		// onLayoutChange then pins each one to its new measured size.
		resetLayoutSize(infoText);
		resetLayoutSize(messageText);
		resetLayoutSize(infoPanel);
		resetLayoutSize(contentPanel);
		resetLayoutSize(messageContainer);
	}

	@Override
	protected void setState(SendState state) {
		super.setState(state);
		// The bubble color is left alone while the cell is expanded. Example: BROKEN on an
		// outgoing cell switches to bubble_red_right and sets bubbleRed. A second BROKEN changes
		// nothing, and a later NORMAL restores bubble_green and clears the flag.
		if (!isExpanded()) {
			if (state == SendState.BROKEN || state == SendState.REPEAT) {
				if (!bubbleRed) {
					if (outgoing)
						textPanel.setBackgroundResource(R.drawable.bubble_red_right);
					else
						textPanel.setBackgroundResource(R.drawable.bubble_red_left);
					bubbleRed = true;
				}
			} else if (bubbleRed) {
				if (outgoing)
					textPanel.setBackgroundResource(R.drawable.bubble_green);
				else
					textPanel.setBackgroundResource(R.drawable.bubble_blue_left);
				bubbleRed = false;
			}
		}
	}

	private void updateActions(AudioCell entity) {
		if (actionsPanel != null)
			actionsPanel.setState(entity.getSendState());
		// Controls are hidden only for a failed entity whose send state is none of NONE, NORMAL or
		// REPEAT, for example BROKEN. The click listener is removed as well, so tapping cannot
		// start playback. In every other case the text is shown and taps reach onClick again.
		if (entity.isFailed()
				&& entity.getSendState() != SendState.NONE
				&& entity.getSendState() != SendState.NORMAL
				&& entity.getSendState() != SendState.REPEAT) {
			playIcon.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
			messageText.setVisibility(View.INVISIBLE);
			textPanel.setOnClickListener(null);
		} else {
			messageText.setVisibility(View.VISIBLE);
			textPanel.setOnClickListener(this);
		}
	}

    private void updateAudioState(PlaybackState state) {
        // PAUSED only stops the icon animation and restores its opacity, leaving the icon and text
        // as they were. STOPPED shows the play icon and the duration, then refreshes cellState
        // from the entity.
        switch (state) {
            case NONE:
                showIdle();
				resetDecor();
                break;
            case PLAYING:
                showPlaying();
				resetDecor();
                break;
            case PAUSED:
                resetPlayback();
                break;
            case STOPPED:
                showStopped();
				cellState.setState(getEntity());
                break;
        }
		// Runs after every branch so the action controls follow the latest send state.
		updateActions(getEntity());
    }

    private void showIdle() {
        // In the NONE state the progress bar is shown in place of the play icon.
        progressBar.setVisibility(View.VISIBLE);
        playIcon.setVisibility(View.GONE);
        messageText.setText(getEntity().getDurationText());
        resetPlayback();
    }

    private void showPlaying() {
        progressBar.setVisibility(View.GONE);
        playIcon.setVisibility(View.VISIBLE);
        playIcon.setImageDrawable(ProgramAccess.getDrawable(R.drawable.ic_chat_audio));
        // Because of the flag, repeated PLAYING updates start nothing new; only the first one
        // starts the fade loop.
        if (!playing) {
            playing = true;
            animatePlayIcon(true);
        }
    }

    private void showStopped() {
        progressBar.setVisibility(View.GONE);
        playIcon.setVisibility(View.VISIBLE);
        playIcon.setImageDrawable(ProgramAccess.getDrawable(R.drawable.ic_chat_play));
        messageText.setText(getEntity().getDurationText());
        resetPlayback();
    }

    /**
     * Stops the fade loop in three ways. Clearing playing ends the rescheduling in
     * animatePlayIcon, cancelling stops the current fade, and alpha 1 undoes a fade left halfway.
     */
    private void resetPlayback() {
        playing = false;
        if (playAnimator != null) {
            playAnimator.cancel();
            playAnimator = null;
        }
        playIcon.setAlpha(1);
    }

    // Alternates fade-out and fade-in of the play icon while playback is running
    private void animatePlayIcon(final boolean expand) {
        // Each finished fade calls this method again with the opposite flag, so fade-out and
        // fade-in alternate. Once playing is false, the guard ends the chain and the posted
        // runnable returns the icon to full opacity.
        if (playing) {
            if (expand)
                playAnimator = AnimationHelper.fadeOutProgressAnimator(playIcon, new AnimationHelper.AnimationCallback() {
                    @Override
                    public void onFinished() {
                        AudioMessageCell.this.animatePlayIcon(!expand);
                        if (!playing)
                            playIcon.post(new Runnable() {
                                @Override
                                public void run() {
                                    playIcon.setAlpha(1f);
                                }
                            });
                    }
                });
            else
                playAnimator = AnimationHelper.fadeInProgressAnimator(playIcon, new AnimationHelper.AnimationCallback() {
                    @Override
                    public void onFinished() {
                        AudioMessageCell.this.animatePlayIcon(!expand);
                        if (!playing)
                            playIcon.post(new Runnable() {
                                @Override
                                public void run() {
                                    playIcon.setAlpha(1f);
                                }
                            });
                    }
                });
            // Each fade lasts 400 ms, so one fade-out plus fade-in cycle takes 800 ms.
            playAnimator.setDuration(400);
            playAnimator.start();
        }
    }

    @Override
	public void onClick(View v) {
		// Text panel taps stop a PLAYING item and play a STOPPED one; in NONE or PAUSED the tap
		// only resets the decor. Avatar taps send a toggle that is true for AUDIO_RIGHT cells.
		if (v.getId() == textPanel.getId()) {
			resetDecor();
            if (getEntity().getPlaybackState() == PlaybackState.PLAYING)
                getEntity().stop();
            else if (getEntity().getPlaybackState() == PlaybackState.STOPPED)
                getEntity().play();
        } else if (v.getId() == avatarView.getId())
			notifyToggle(direction == ChatCellLayout.AUDIO_RIGHT);
	}

	@Override
	public void onRecycle() {
		// Stops a playing item when its row is recycled. This assumes an entity is bound.
		if (getEntity().getPlaybackState() == PlaybackState.PLAYING)
            getEntity().stop();
    }

	@Override
	public void onProgress(final int total, final int current) {
		// The update is posted to the text view so it runs on that view's thread. The state is
		// checked when it runs because playback may have stopped in between. Example: total 30 and
		// current 12 display formatDuration(18), the time left.
		messageText.post(new Runnable() {
			@Override
			public void run() {
                if (getEntity().getPlaybackState() == PlaybackState.PLAYING) {
					resetDecor();
                    messageText.setText(AudioCell.formatDuration(total - current));
                }
			}
		});
    }

    @Override
    public void setPlaybackState(PlaybackState state) {
        // State changes pushed by the entity take the same path as the initial bind, including the
        // action update.
        updateAudioState(state);
    }

	@Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// Changes cascade outward. When the info text moves, the text panel gets at least the info
		// panel's width and the content panel is re-wrapped. When the content panel changes, the
		// outer container is re-wrapped.
		if (v.getId() == infoText.getId()) {
			textPanel.setMinimumWidth(infoPanel.getWidth());
			resetLayoutSize(contentPanel);
		} else if (v.getId() == contentPanel.getId())
			resetLayoutSize(messageContainer);

		// Pins the view's layout params to the size it was just given and requests layout only
		// when they differ, so the next pass finds them equal and the loop ends. Example:
		// WRAP_CONTENT params and a 120 x 40 layout become 120 x 40, and one more layout is
		// requested.
		ViewGroup.LayoutParams params = v.getLayoutParams();
		if (params.width != v.getWidth() || params.height != v.getHeight()) {
			params.width = v.getWidth();
			params.height = v.getHeight();
			v.requestLayout();
		}
	}

	@Override
	protected void onVisibilityChanged(boolean show) {
		// show is true when the cell is expanded. The secret view stub is inflated on the first
		// expansion and reused afterwards, replacing the text panel and the actions. Collapsing
		// does nothing if the stub was never inflated.
		if (show) {
			if (secretView == null)
				secretView = secretViewStub.inflate();
			textPanel.setVisibility(View.GONE);
			if (actionsPanel != null)
				actionsPanel.setVisible(false);
			secretView.setVisibility(View.VISIBLE);
		} else if (secretView != null) {
			secretView.setVisibility(View.GONE);
			if (actionsPanel != null)
				actionsPanel.setVisible(true);
			textPanel.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public ImageView getAvatarView() {
		return avatarView;
	}

	/**
	 * Events sent to this cell are ignored.
	 */
	@Override
	public void onEvent(Object sender, int type, Object data) {
	}

}
