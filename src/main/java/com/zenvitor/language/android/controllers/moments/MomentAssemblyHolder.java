/*
 * Shows a moment that holds several text variants, each with a subtext and an optional phrasebook
 * marker, plus optional audio. On bind, the holder registers itself with the item and sets the
 * play and next buttons from the item. It then sizes the bubble to the widest variant, colours it
 * by send state, and draws the current variant with its playback state. Tapping the bottom panel
 * moves to the next variant, and tapping the top panel toggles play and stop. The item reports
 * back through setPlaybackState and onProgress. The playing and animator fields keep the pulsing
 * play icon consistent across those callbacks.
 */
package com.zenvitor.language.android.controllers.moments;

import android.animation.AnimatorSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.zenvitor.android.common.audio.PlaybackState;
import com.zenvitor.android.common.help_classes.animation.AnimationHelper;
import com.zenvitor.android.common.help_classes.animation.AnimationHelper.AnimationCallback;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.AudioCell;
import com.zenvitor.language.android.chatitem.ImageHolder;
import com.zenvitor.language.android.chatitem.Selectable;
import com.zenvitor.language.android.chatitem.SendState;
import com.zenvitor.language.android.chatitem.TextNode;
import com.zenvitor.language.android.controllers.ControlOverlayImageView;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.ProgressTinter;
import com.zenvitor.language.android.moments.items.MomentView;

public class MomentAssemblyHolder extends MomentViewHolder<Selectable<ImageHolder>> implements OnClickListener, ImageHolder, MomentView {

    /**
     * Also returned as the avatar view, and it gets a translation overlay drawable in
     * attachListeners.
     */
    private ControlOverlayImageView phrasebookImage;
    private TextView messageText;
    private TextView bottomText;
    private ImageView playImage;
    private View dataPanel;
    private View topPanel;
    private View bottomPanel;
    private ProgressBar loadProgress;
    private View phrasebookPanel;
    private View nextButtonPanel;
    private View playButtonPanel;

    public MomentAssemblyHolder(ViewGroup parent) {
        super(parent, R.layout.control_message_momentdataassembly);
        findViews();
        attachListeners();
    }

    @Override
    public ImageView getAvatarView() {
        return phrasebookImage;
    }

    /**
     * There is no separate image view here, so callers receive null.
     */
    @Override
    public ImageView getImageView() {
        return null;
    }

    /**
     * Must run before attachListeners, which dereferences these fields.
     */
    private void findViews() {
        View view = getView();
        dataPanel = view.findViewById(R.id.pnlData);
        topPanel = view.findViewById(R.id.pnlTop);
        bottomPanel = view.findViewById(R.id.pnlBottom);
        playImage = (ImageView) view.findViewById(R.id.imgPlay);
        playButtonPanel = view.findViewById(R.id.pnlPlayButton);
        nextButtonPanel = view.findViewById(R.id.pnlNextButton);
        loadProgress = (ProgressBar) view.findViewById(R.id.loadProgress);
        phrasebookImage = (ControlOverlayImageView) view.findViewById(R.id.imgPhrasebook);
        phrasebookPanel = view.findViewById(R.id.pnlImgPhrasebook);
        messageText = (TextView) view.findViewById(R.id.txtMessageText);
        bottomText = (TextView) view.findViewById(R.id.txtMessageBottom);
        ProgressTinter.tintProgress(loadProgress);
    }

    private void attachListeners() {
        this.phrasebookImage.setOverlayProxySource(R.drawable.ic_chat_translation_transparent);
        // Long presses on both panels go to MomentViewHolder.onLongClick, which returns false, so
        // they are not consumed.
        this.bottomPanel.setOnLongClickListener(this);
        this.topPanel.setOnLongClickListener(this);
    }

    /**
     * The base bind calls this before replacing its data. Unbinding the old item stops it from
     * calling back into views that now show other data. It always returns true, so even rebinding
     * the same item runs bindItem again.
     */
    @Override
    public boolean shouldBind(Selectable<ImageHolder> oldData, Selectable<ImageHolder> newData) {
        super.shouldBind(oldData, newData);
        if (oldData != null)
            oldData.unbindView(this);
        return true;
    }

    /**
     * Remembers which background pair is set so drawables are only reloaded when the colour
     * actually changes.
     */
    private boolean bubbleRed = false;

    /**
     * Finds a width that fits every variant, so the bubble does not resize when the user steps
     * through variants with the next button.
     */
    private void sizeBubbles(final Selectable<ImageHolder> data) {
        // Clears the previous item's pinned width and minimums so they cannot inflate the
        // measurements below.
        dataPanel.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
        bottomPanel.setMinimumWidth(0);
        topPanel.setMinimumWidth(0);
        topPanel.requestLayout();
        bottomPanel.requestLayout();
        dataPanel.requestLayout();

        int maxWidth = 0;
        // A pending node is the widest variant cached on the item by an earlier bind, so only the
        // first bind measures every variant.
        TextNode bestContent = data.getPending();
        if (bestContent == null) {
            // Measure every content variant once and remember the widest one
            for (TextNode content : data.getNodes()) {
                if (content.hasKey()) {
                    // Visibility must match each variant before measuring, because the phrasebook
                    // panel takes width in the top row.
                    if (phrasebookPanel.getVisibility() != View.VISIBLE)
                        phrasebookPanel.setVisibility(View.VISIBLE);
                } else {
                    if (phrasebookPanel.getVisibility() != View.GONE)
                        phrasebookPanel.setVisibility(View.GONE);
                }
                messageText.setText(content.getText(), BufferType.SPANNABLE);
                bottomText.setText(content.getSubtext(), BufferType.SPANNABLE);
                // A spec of 0 is UNSPECIFIED, so each panel reports its natural, unconstrained
                // width.
                topPanel.measure(0, 0);
                bottomPanel.measure(0, 0);
                int newWidth = Math.max(topPanel.getMeasuredWidth(), bottomPanel.getMeasuredWidth());
                // Strict comparison keeps the earlier variant on ties. For example, widths 120,
                // 180 and 180 select the second variant with maxWidth 180.
                if (maxWidth < newWidth) {
                    maxWidth = newWidth;
                    bestContent = content;
                }
            }
            // If every width measured 0, null is stored and the full loop runs again on the next
            // bind.
            data.setPending(bestContent);
        } else {
            if (bestContent.hasKey()) {
                if (phrasebookPanel.getVisibility() != View.VISIBLE)
                    phrasebookPanel.setVisibility(View.VISIBLE);
            } else {
                if (phrasebookPanel.getVisibility() != View.GONE)
                    phrasebookPanel.setVisibility(View.GONE);
            }
            messageText.setText(bestContent.getText(), BufferType.SPANNABLE);
            bottomText.setText(bestContent.getSubtext(), BufferType.SPANNABLE);
            topPanel.measure(0, 0);
            bottomPanel.measure(0, 0);
            maxWidth = Math.max(topPanel.getMeasuredWidth(), bottomPanel.getMeasuredWidth());
        }

        // Example: a widest variant of 180 px plus indent_4 gives the minimum width applied to all
        // three panels.
        maxWidth += context.getResources().getDimensionPixelSize(R.dimen.indent_4);
        topPanel.setMinimumWidth(maxWidth);
        bottomPanel.setMinimumWidth(maxWidth);
        dataPanel.setMinimumWidth(maxWidth);

        topPanel.requestLayout();
        bottomPanel.requestLayout();
        dataPanel.requestLayout();

        // Pins the outer panel to its measured width instead of WRAP_CONTENT, so later text
        // changes for the current variant keep the bubble size.
        dataPanel.measure(0, 0);
        dataPanel.getLayoutParams().width = dataPanel.getMeasuredWidth();
        dataPanel.requestLayout();
    }

    @Override
    protected void bindItem(Selectable<ImageHolder> item) {
        item.bindView(this);
        updateButtons();
        sizeBubbles(item);
        updateBubbleColor(item.getSendState());
        updatePlayback();
    }

    /**
     * BROKEN and REPEAT use the red pair; every other state uses blue. The flag starts false, so
     * the layout's own background remains until a red state arrives.
     */
    protected void updateBubbleColor(SendState viewMode) {
        if (viewMode == SendState.BROKEN || viewMode == SendState.REPEAT) {
            if (!bubbleRed) {
                dataPanel.setBackgroundResource(R.drawable.bubble_red_2);
                bottomPanel.setBackgroundResource(R.drawable.bubble_red_bottom);
                bubbleRed = true;
            }
        } else {
            if (bubbleRed){
                dataPanel.setBackgroundResource(R.drawable.bubble_blue);
                bottomPanel.setBackgroundResource(R.drawable.bubble_blue_bottom);
                bubbleRed = false;
            }
        }
    }

    /**
     * Only NONE, NORMAL and REPEAT keep content visible and the top panel tappable. Any other
     * state hides the contents and stops top-panel taps.
     */
    private void updateVisibilityByState(Selectable item) {
        if (item.getSendState() == SendState.NONE || item.getSendState() == SendState.NORMAL || item.getSendState() == SendState.REPEAT) {
            topPanel.setOnClickListener(this);
            bottomPanel.setVisibility(View.VISIBLE);
        } else {
            bottomText.setVisibility(View.INVISIBLE);
            messageText.setVisibility(View.INVISIBLE);
            phrasebookImage.setVisibility(View.INVISIBLE);
            playImage.setVisibility(View.INVISIBLE);
            loadProgress.setVisibility(View.INVISIBLE);
            topPanel.setOnClickListener(null);
            bottomPanel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The animator is the running fade phase, and playing says whether the fade cycle should
     * continue.
     */
    private AnimatorSet animator;
    private boolean playing;

    /**
     * Views hidden by an earlier updateVisibilityByState are shown again first. The state check
     * then runs last so a hidden send state still wins.
     */
    private void updatePlayback() {
        if (bottomText.getVisibility() != View.VISIBLE)
            bottomText.setVisibility(View.VISIBLE);
        if (messageText.getVisibility() != View.VISIBLE)
            messageText.setVisibility(View.VISIBLE);
        if (phrasebookImage.getVisibility() != View.VISIBLE)
            phrasebookImage.setVisibility(View.VISIBLE);

        Selectable<ImageHolder> orderItem = getData();
        TextNode content = orderItem.getCurrent();
        if (content.hasKey()) {
            if (phrasebookPanel.getVisibility() != View.VISIBLE)
                phrasebookPanel.setVisibility(View.VISIBLE);
        } else {
            if (phrasebookPanel.getVisibility() != View.GONE)
                phrasebookPanel.setVisibility(View.GONE);
        }

        messageText.setText(content.getText(), BufferType.SPANNABLE);
        bottomText.setText(content.getSubtext(), BufferType.SPANNABLE);

        // NONE shows the loader. PLAYING removes the bottom listener so the variant cannot change
        // mid-playback. PAUSED only stops the fading and leaves the icons as they are. STOPPED
        // shows the play icon.
        switch (orderItem.getPlaybackState()) {
            case NONE:
                loadProgress.setVisibility(View.VISIBLE);
                playImage.setVisibility(View.GONE);
                stopAnimation();
                bottomPanel.setOnClickListener(this);
                break;
            case PLAYING:
                bottomPanel.setOnClickListener(null);
                loadProgress.setVisibility(View.GONE);
                playImage.setVisibility(View.VISIBLE);
                playImage.setImageDrawable(ProgramAccess.getDrawable(R.drawable.ic_chat_audio));
                // The guard stops repeated PLAYING callbacks from starting overlapping fade
                // cycles.
                if (!playing) {
                    playing = true;
                    animatePlayIcon(true);
                }
                break;
            case PAUSED:
                bottomPanel.setOnClickListener(this);
                stopAnimation();
                break;
            case STOPPED:
                bottomPanel.setOnClickListener(this);
                loadProgress.setVisibility(View.GONE);
                playImage.setVisibility(View.VISIBLE);
                playImage.setImageDrawable(ProgramAccess.getDrawable(R.drawable.ic_chat_play));
                stopAnimation();
                break;
        }

        updateVisibilityByState(orderItem);
    }

    private void stopAnimation() {
        // Clearing the flag first means a fade phase that finishes later will not schedule another
        // phase.
        playing = false;
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Restores full opacity, because a cancelled fade may stop midway.
        playImage.setAlpha(1f);
    }

    // Alternates fade-out and fade-in of the play icon while playing
    private void animatePlayIcon(final boolean start) {
        if (playing) {
            if (start) {
                animator = AnimationHelper.fadeOutProgressAnimator(playImage, new AnimationCallback() {
                    @Override
                    public void onFinished() {
                        // Each finished phase starts the opposite phase, and the recursive call
                        // does nothing once playing is false. The posted reset then leaves the
                        // icon fully opaque.
                        animatePlayIcon(!start);
                        if (!playing) {
                            playImage.post(new Runnable() {
                                @Override
                                public void run() {
                                    playImage.setAlpha(1f);
                                }
                            });
                        }
                    }
                });
            } else {
                animator = AnimationHelper.fadeInProgressAnimator(playImage, new AnimationCallback() {
                    @Override
                    public void onFinished() {
                        animatePlayIcon(!start);
                        if (!playing) {
                            playImage.post(new Runnable() {
                                @Override
                                public void run() {
                                    playImage.setAlpha(1f);
                                }
                            });
                        }
                    }
                });
            }
            // Each phase lasts 400 ms, so one fade-out and fade-in cycle takes 800 ms.
            animator.setDuration(400);
            animator.start();
        }
    }

    private void updateButtons() {
        Selectable<ImageHolder> item = getData();
        // Before the first bind there is no data, and the buttons keep their layout visibility.
        if(item != null) {
            if(item.hasAudio())
                playButtonPanel.setVisibility(View.VISIBLE);
            else
                playButtonPanel.setVisibility(View.GONE);

            if (item.isSingle())
                nextButtonPanel.setVisibility(View.GONE);
            else
                nextButtonPanel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by id. Moving to the next variant only redraws when moveNext
        // reports a change.
        if (v.getId() == bottomPanel.getId()) {
            if (getData().moveNext())
                updatePlayback();
        } else if (v.getId() == topPanel.getId()) {
            // Taps in NONE or PAUSED are ignored.
            if (getData().getPlaybackState() == PlaybackState.PLAYING)
                getData().stop();
            else if (getData().getPlaybackState() == PlaybackState.STOPPED)
                getData().play();
        }
    }

    @Override
    public void onProgress(final int total, final int played) {
        // Posting runs the update on the UI thread. The state is checked again at run time so a
        // late update after stop leaves the text alone. For example, total 30 and played 12 show
        // formatDuration(18), the remaining part.
        messageText.post(new Runnable() {
            @Override
            public void run() {
                if (getData().getPlaybackState() == PlaybackState.PLAYING)
                    messageText.setText(AudioCell.formatDuration(total - played));
            }
        });
    }

    @Override
    public void setPlaybackState(PlaybackState state) {
        // The argument is ignored; updatePlayback reads the state from the bound item.
        updatePlayback();
    }

    @Override
    public void refresh() {
        // Schedules a redraw of the message text after 100 ms.
        messageText.postInvalidateDelayed(100);
    }
}
