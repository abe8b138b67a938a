/*
 * Shows one phrasebook message in a chat list. The message is a set of text variants (TextNode),
 * each with optional audio and a translation image. On bind the cell attaches itself to the
 * entity, decides whether the "secret" overlay shows, shows or hides the play and next buttons,
 * and sizes the bubble to fit the widest variant. It then applies the send state and the playback
 * state. Taps on the bottom panel step to the next variant and taps on the top panel toggle play
 * and stop. The playing flag and playAnimator link updatePlaybackState with the looping fade of
 * the play icon.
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
import android.widget.TextView.BufferType;

import com.zenvitor.android.common.audio.PlaybackState;
import com.zenvitor.android.common.help_classes.AppInfo;
import com.zenvitor.android.common.help_classes.EventListener;
import com.zenvitor.android.common.help_classes.KeyboardListener;
import com.zenvitor.android.common.help_classes.animation.AnimationHelper;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.AudioCell;
import com.zenvitor.language.android.chatitem.ChatBase;
import com.zenvitor.language.android.chatitem.ImageHolder;
import com.zenvitor.language.android.chatitem.Selectable;
import com.zenvitor.language.android.chatitem.SendState;
import com.zenvitor.language.android.chatitem.TextNode;
import com.zenvitor.language.android.entities.ChatEnums.ChatCellLayout;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.ProgressTinter;
import com.zenvitor.language.android.servers.chat.ChatBaseHost;
import com.zenvitor.language.android.ui.custom.ChatCellState;

/**
 * Implements ImageHolder through getImageView and getAvatarView, so image loaders can reach
 * phrasebookImage and avatarView directly.
 */
public class PhrasebookMessageCell
	extends BaseChatCell<Selectable<ImageHolder>, ImageHolder>
	implements View.OnClickListener, ChatBase, ImageHolder
{

	private ViewStub secretStub;
	private View messageContainer;
	private View dataPanel;
	private View infoPanel;
	private View dataContainer;
	private View topPanel;
	private View bottomPanel;
	private View playButtonPanel;
	private View phrasebookPanel;
	private View nextButtonPanel;
	private View messageContent;
	private ImageView playIcon;
	private ImageView nextIcon;
	private ControlOverlayImageView phrasebookImage;
	private ImageView avatarView;
	private TextView infoText;
	private TextView messageText;
	private TextView bottomText;
	private ProgressBar progressBar;
	/**
	 * True while the play icon's fade loop should keep going; resetPlayback clears it, which stops
	 * the loop at its next finish.
	 */
	private boolean playing;
	/**
	 * Records whether the red error drawables are currently applied, so setState swaps backgrounds
	 * only when the state actually changes.
	 */
	private boolean bubbleRed;
	private ChatCellState cellState;
	private MessageStatusView statusView;
	/**
	 * Stays null until the cell is first shown expanded; it is then inflated from secretStub and
	 * reused afterwards.
	 */
	private View secretView;
	/**
	 * The half of the fade loop that is currently running; null when no loop is active.
	 */
	private AnimatorSet playAnimator;
	
	public PhrasebookMessageCell(Context context, ChatCellLayout direction, HudRootView layout, EventListener eventListener, KeyboardListener visibilityListener, ChatBaseHost host) {
		super(context, direction, layout, eventListener, visibilityListener, host);
		// initViews must run before setupListeners, because setupListeners uses the views that
		// initViews looks up.
		initViews();
		setupListeners();
	}
	
	private void initViews() {
		View view = getView();
		initDecor(view, direction == ChatCellLayout.CELL_ASSEMBLY_RIGHT);
		// Only left-assembled cells get a status view, so every later use checks statusView for
		// null.
		if (direction == ChatCellLayout.CELL_ASSEMBLY_LEFT)
			statusView = new MessageStatusView(view.findViewById(R.id.pnlMessageActions));
		secretStub = (ViewStub) view.findViewById(R.id.viewStubSecret);
		messageContainer = view.findViewById(R.id.pnlMessageContainer);
		infoPanel = view.findViewById(R.id.pnlMessageInfo);
		dataPanel = view.findViewById(R.id.pnlData);
		dataContainer = view.findViewById(R.id.pnlDataContainer);
		topPanel = view.findViewById(R.id.pnlTop);
		bottomPanel = view.findViewById(R.id.pnlBottom);
		playIcon = (ImageView) view.findViewById(R.id.imgPlay);
		playButtonPanel = view.findViewById(R.id.pnlPlayButton);
		nextButtonPanel = view.findViewById(R.id.pnlNextButton);
		progressBar = (ProgressBar) view.findViewById(R.id.loadProgress);
		nextIcon = (ImageView) view.findViewById(R.id.imgNext);
		phrasebookImage = (ControlOverlayImageView) view.findViewById(R.id.imgPhrasebook);
		phrasebookPanel = view.findViewById(R.id.pnlImgPhrasebook);
		avatarView = (ImageView) view.findViewById(R.id.imgAvatar);
		cellState = (ChatCellState) view.findViewById(R.id.chatCellState);
		infoText = (TextView) view.findViewById(R.id.txtMessageInfo);
		messageText = (TextView) view.findViewById(R.id.txtMessageText);
		bottomText = (TextView) view.findViewById(R.id.txtMessageBottom);
		messageContent = view.findViewById(R.id.pnlMessageContent);
		
		ProgressTinter.tintProgress(progressBar);
	}
	
	private void setupListeners() {
		phrasebookImage.setOverlayProxySource(R.drawable.ic_chat_translation_transparent);
		cellState.setIncoming(direction == ChatCellLayout.CELL_ASSEMBLY_LEFT);
		avatarView.setOnClickListener(this);
		bottomPanel.setOnLongClickListener(this);
		topPanel.setOnLongClickListener(this);
	}
	
	@Override
	protected int getGravity(ChatCellLayout direction) {
		return direction == ChatCellLayout.CELL_ASSEMBLY_RIGHT ? Gravity.END : Gravity.START;
	}
	
	@Override
	protected Pair<Integer, Integer> getPadding(ChatCellLayout direction, int baseSize) {
		// On tablets one side gets the i10_indent dimension instead of baseSize: the first value
		// for right-assembled cells and the second for the others. Phones use baseSize on both
		// sides.
		if (AppInfo.DeviceInfo.getScreenType() == AppInfo.ScreenType.TABLET || AppInfo.DeviceInfo.getScreenType() == AppInfo.ScreenType.TABLET_HD) {
			if (direction == ChatCellLayout.CELL_ASSEMBLY_RIGHT)
				return new Pair<Integer, Integer>((int)getContext().getResources().getDimension(R.dimen.i10_indent), baseSize);
			else
				return new Pair<Integer, Integer>(baseSize, (int)getContext().getResources().getDimension(R.dimen.i10_indent));
		} else {
			return new Pair<Integer, Integer>(baseSize, baseSize);
		}
	}
	
	@Override
	public boolean canBind(Selectable<ImageHolder> bindingItem, Selectable<ImageHolder> item) {
		// Unbinds this view from the previously bound item. The result of super.canBind is
		// ignored, so this method always returns true.
		super.canBind(bindingItem, item);
		if (bindingItem != null)
			bindingItem.unbindView(this);
		return true;
	}
	
	private void measureContent(Selectable<ImageHolder> entity) {
		//width
		messageContainer.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
		messageContent.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
		dataPanel.setMinimumWidth(0);
		bottomPanel.setMinimumWidth(0);
		topPanel.setMinimumWidth(0);
		messageContainer.requestLayout();
		messageContent.requestLayout();
		topPanel.requestLayout();
		bottomPanel.requestLayout();
		dataPanel.requestLayout();
		
		TextNode desiredText = entity.getPending();
		
		int maxWidth = 0;
		// With no pending variant, each variant is put into the views and measured, and the widest
		// is stored as pending for later binds. Example: widths 180, 240 and 210 px pick the
		// second variant, giving maxWidth 240. If every width is 0, maxText stays null and the
		// scan runs again on the next bind.
		if (desiredText == null) {
			// pick the text variant that needs the widest bubble
			TextNode maxText = null;
			for (TextNode text : entity.getNodes()) {
				if (text.hasKey()) {
					if (phrasebookPanel.getVisibility() != View.VISIBLE)
						phrasebookPanel.setVisibility(View.VISIBLE);
				} else {
					if (phrasebookPanel.getVisibility() != View.GONE)
						phrasebookPanel.setVisibility(View.GONE);
				}
				messageText.setText(text.getText(), BufferType.SPANNABLE);
				bottomText.setText(text.getSubtext(), BufferType.SPANNABLE);
				// A spec of 0 is MeasureSpec UNSPECIFIED with size 0, so each panel is measured at
				// its natural size.
				topPanel.measure(0, 0);
				bottomPanel.measure(0, 0);
				int width = Math.max(topPanel.getMeasuredWidth(), bottomPanel.getMeasuredWidth());
				if (maxWidth < width) {
					maxText = text;
					maxWidth = width;
				}
			}
			
			entity.setPending(maxText);
		} else {
			if (desiredText.hasKey()) {
				if (phrasebookPanel.getVisibility() != View.VISIBLE)
					phrasebookPanel.setVisibility(View.VISIBLE);
			} else {
				if (phrasebookPanel.getVisibility() != View.GONE)
					phrasebookPanel.setVisibility(View.GONE);
			}
			messageText.setText(desiredText.getText(), BufferType.SPANNABLE);
			bottomText.setText(desiredText.getSubtext(), BufferType.SPANNABLE);
			topPanel.measure(0, 0);
			bottomPanel.measure(0, 0);
			maxWidth = Math.max(topPanel.getMeasuredWidth(), bottomPanel.getMeasuredWidth());
		}
		// Adds indent_4 and applies the result as the minimum width of all three panels, for
		// example 240 plus 8 gives 248. The bubble then keeps its size when moveNext switches to a
		// narrower variant.
		maxWidth += getContext().getResources().getDimensionPixelSize(R.dimen.indent_4);
		topPanel.setMinimumWidth(maxWidth);
		bottomPanel.setMinimumWidth(maxWidth);
		dataPanel.setMinimumWidth(maxWidth);
		topPanel.requestLayout();
		bottomPanel.requestLayout();
		dataPanel.requestLayout();
		// The overlay gets the data container's measured size. This has no effect unless the cell
		// is expanded and the overlay has been inflated.
		dataContainer.measure(0, 0);
		updateSecretSize(dataContainer.getMeasuredWidth(), dataContainer.getMeasuredHeight());
		
		// Content and container widths are fixed at their measured sizes, replacing the
		// WRAP_CONTENT set at the start.
		messageContent.measure(0, 0);
		messageContent.getLayoutParams().width = messageContent.getMeasuredWidth();
		messageContent.requestLayout();
		messageContainer.measure(0, 0);
		messageContainer.getLayoutParams().width = messageContainer.getMeasuredWidth();
		messageContainer.requestLayout();
	}
	
	@Override
	protected void onBindEntity(Selectable<ImageHolder> entity) {
		if (isHidden())
			return;
		super.onBindEntity(entity);
		entity.bindView(this);
		resetLayout();
		updateNavButtons();
		measureContent(entity);
		infoText.setText(entity.getDebugLabel());
		updateActions(entity);
		setState(entity.getSendState());
		cellState.setState(entity);
		updatePlaybackState();
	}

	@Override
	protected void setState(SendState state) {
		super.setState(state);
		if (!isExpanded()) {
			if (state == SendState.BROKEN || state == SendState.REPEAT) {
				if (!bubbleRed) {
					if (outgoing)
						dataPanel.setBackgroundResource(R.drawable.bubble_red_right);
					else
						dataPanel.setBackgroundResource(R.drawable.bubble_red_left);
					bottomPanel.setBackgroundResource(R.drawable.bubble_red_bottom);
					bubbleRed = true;
				}
			} else {
				if (bubbleRed) {
					if (outgoing) {
						dataPanel.setBackgroundResource(R.drawable.bubble_green);
						bottomPanel.setBackgroundResource(R.drawable.bubble_green_bottom);
					} else {
						dataPanel.setBackgroundResource(R.drawable.bubble_blue_left);
						bottomPanel.setBackgroundResource(R.drawable.bubble_blue_bottom);
					}
					bubbleRed = false;
				}
			}
		}
	}
	
	/**
	 * Shows or hides the overlay according to isExpanded and returns it to WRAP_CONTENT, before
	 * measureContent gives it an exact size.
	 */
	private void resetLayout() {
		setSecretVisible(isExpanded());
		updateSecretSize(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
	/**
	 * A failed entity whose state is not NONE, NORMAL or REPEAT has its content hidden and its
	 * top-panel clicks removed. The other branch does not make the hidden text views visible
	 * again; updatePlaybackState does that before it calls this method.
	 */
	private void updateActions(Selectable entity) {
		if (statusView != null)
			statusView.setState(entity.getSendState());
		if (entity.isFailed() && entity.getSendState() != SendState.NONE && entity.getSendState() != SendState.NORMAL && entity.getSendState() != SendState.REPEAT) {
			bottomText.setVisibility(View.INVISIBLE);
			messageText.setVisibility(View.INVISIBLE);
			phrasebookImage.setVisibility(View.INVISIBLE);
			playIcon.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
			topPanel.setOnClickListener(null);
			bottomPanel.setVisibility(View.INVISIBLE);
		} else {
			topPanel.setOnClickListener(this);
			bottomPanel.setVisibility(View.VISIBLE);
		}
	}
	
	private void updatePlaybackState() {
		// Content is made visible first, and the updateActions call at the end may hide it again
		// for a failed entity. getCurrent is used without a null check, so a variant must exist.
		if (bottomText.getVisibility() != View.VISIBLE)
			bottomText.setVisibility(View.VISIBLE);
		if (messageText.getVisibility() != View.VISIBLE)
			messageText.setVisibility(View.VISIBLE);
		if (phrasebookImage.getVisibility() != View.VISIBLE)
			phrasebookImage.setVisibility(View.VISIBLE);
		Selectable<ImageHolder> selectable = getEntity();
		TextNode text = selectable.getCurrent();
		if (text.hasKey()) {
			if (phrasebookPanel.getVisibility() != View.VISIBLE)
				phrasebookPanel.setVisibility(View.VISIBLE);
		} else {
			if (phrasebookPanel.getVisibility() != View.GONE)
				phrasebookPanel.setVisibility(View.GONE);
		}
		messageText.setText(text.getText(), BufferType.SPANNABLE);
		bottomText.setText(text.getSubtext(), BufferType.SPANNABLE);
		switch (selectable.getPlaybackState()) {
			// NONE shows the progress bar in place of the play icon and leaves the bottom panel
			// clickable.
			case NONE:
				resetDecor();
				progressBar.setVisibility(View.VISIBLE);
				playIcon.setVisibility(View.GONE);
				resetPlayback();
				bottomPanel.setOnClickListener(this);
				break;
			// Bottom-panel clicks are removed while playing, so the variant cannot change during
			// playback. The fade loop starts only when the playing flag moves from false to true.
			case PLAYING:
				resetDecor();
				bottomPanel.setOnClickListener(null);
				progressBar.setVisibility(View.GONE);
				playIcon.setVisibility(View.VISIBLE);
				playIcon.setImageDrawable(ProgramAccess.getDrawable(R.drawable.ic_chat_audio));
				if (!playing) {
					playing = true;
					animatePlayIcon(true);
				}
				break;
			// PAUSED keeps the current icon and cancels any fade.
			case PAUSED:
				bottomPanel.setOnClickListener(this);
				resetPlayback();
				break;
			case STOPPED:
				bottomPanel.setOnClickListener(this);
				progressBar.setVisibility(View.GONE);
				playIcon.setVisibility(View.VISIBLE);
				playIcon.setImageDrawable(ProgramAccess.getDrawable(R.drawable.ic_chat_play));
				resetPlayback();
				cellState.setState(selectable);
				break;
		}
		updateActions(selectable);
	}
	
	/**
	 * Cancels the running fade and restores full alpha, so the icon is not left partly faded.
	 */
	private void resetPlayback() {
		playing = false;
		if (playAnimator != null) {
			playAnimator.cancel();
			playAnimator = null;
		}
		playIcon.setAlpha(1f);
	}
	
	private void animatePlayIcon(final boolean play) {
		// Alternates between fading out and fading in, 400 ms per half. Each half's callback
		// starts the opposite half, and this stops doing anything once playing is false. Once the
		// loop ends, a posted task restores full alpha.
		if (playing) {
			AnimationHelper.AnimationCallback cb = new AnimationHelper.AnimationCallback() {
				@Override
				public void onFinished() {
					animatePlayIcon(!play);
					if (!playing)
						playIcon.post(new Runnable() {
							@Override
							public void run() {
								playIcon.setAlpha(1f);	
							}
						});
				}
			};
			if (play)
				playAnimator = AnimationHelper.fadeOutProgressAnimator(playIcon, cb);
			else
				playAnimator = AnimationHelper.fadeInProgressAnimator(playIcon, cb);
			playAnimator.setDuration(400);
			playAnimator.start();
		}
	}

	/**
	 * The play panel shows only when the entity has audio, and the next panel is hidden for
	 * single-variant entities. Nothing changes if no entity is bound.
	 */
	private void updateNavButtons() {
		Selectable<ImageHolder> selectable = getEntity();
		if (selectable != null) {
			if (selectable.hasAudio())
				playButtonPanel.setVisibility(View.VISIBLE);
			else
				playButtonPanel.setVisibility(View.GONE);
			if (selectable.isSingle())
				nextButtonPanel.setVisibility(View.GONE);
			else
				nextButtonPanel.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View button) {
		// Views are matched by id. A bottom tap moves to the next step and refreshes only if it moved. A
		// top tap toggles between playing and stopped, ignoring other states.
		if (button.getId() == bottomPanel.getId()) {
			resetDecor();
			// If moveNext returns false there is no other step, and nothing is redrawn.
			if (getEntity().moveNext())
				updatePlaybackState();
		} else if (button.getId() == topPanel.getId()) {
			resetDecor();
			if (getEntity().getPlaybackState() == PlaybackState.PLAYING)
				getEntity().stop();
			else if (getEntity().getPlaybackState() == PlaybackState.STOPPED)
				getEntity().play();
		} else if (button.getId() == avatarView.getId()) {
			// Passes true for right-assembled cells.
			notifyToggle(direction == ChatCellLayout.CELL_ASSEMBLY_RIGHT);
		}
	}

	@Override
	public void onProgress(final int duration, final int progress) {
		// Posted so that it runs on the UI thread. The PLAYING check happens when the task runs,
		// so a late tick after stop does not overwrite the text. It shows the remaining time:
		// duration 5000 and progress 1200 give formatDuration(3800).
		messageText.post(new Runnable() {
			@Override
			public void run() {
				resetDecor();
				if (getEntity().getPlaybackState() == PlaybackState.PLAYING)
					messageText.setText(AudioCell.formatDuration(duration - progress));
			}
		});
	}

	@Override
	public void setPlaybackState(PlaybackState state) {
		// The argument is ignored; updatePlaybackState reads the state from the bound entity.
		updatePlaybackState();
	}
	
	private void updateSecretSize(int width, int height) {
		if (isExpanded() && secretView != null) {
			ViewGroup.LayoutParams layoutParams = secretView.getLayoutParams();
			layoutParams.width = width;
			layoutParams.height = height;
			secretView.requestLayout();
		}
	}
	
	private void setSecretVisible(boolean visible) {
		if (visible) {
			// A ViewStub can be inflated only once, so the inflated view is kept in secretView.
			// Hiding does nothing if the overlay was never inflated, because dataPanel was never
			// hidden in that case.
			if (secretView == null)
				secretView = secretStub.inflate();
			dataPanel.setVisibility(View.INVISIBLE);
			secretView.setVisibility(View.VISIBLE);
			if (statusView != null)
				statusView.setVisible(false);
		} else {
			if (secretView != null) {
				dataPanel.setVisibility(View.VISIBLE);
				secretView.setVisibility(View.GONE);
				if (statusView != null)
					statusView.setVisible(true);
			}
		}
	}

	@Override
	public void refresh() {
		// Redraws the message text after a 100 ms delay.
		messageText.postInvalidateDelayed(100);
	}

	@Override
	public ImageView getImageView() {
		return phrasebookImage;
	}
	
	@Override
	public ImageView getAvatarView() {
		return avatarView;
	}
}
