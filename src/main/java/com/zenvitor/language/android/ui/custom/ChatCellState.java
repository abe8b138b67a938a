/*
 * Shows the delivery status of a chat message as either a static icon or a sending sprite
 * animation, placed side by side in one horizontal row. setState maps the model's send state and
 * delivery state to one of these. For messages still sending it runs a timed sequence: a sent
 * check mark for up to five seconds after the message date, then the animation if the message is
 * still sending. Delayed steps are posted on statusImage, and the latest one is cancelled at the
 * start of every setState. The row itself is shown or hidden only when incoming is true; otherwise
 * only its children change.
 */
package com.zenvitor.language.android.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenvitor.android.common.ui.controls.ControlSpriteAnimator;
import com.zenvitor.chat.util.DateUtils2;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.ChatItem;
import com.zenvitor.language.android.chatitem.SendState;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.help_classes.SpriteAnimatorPreset;
import com.zenvitor.language.android.ui.custom.connection.ControlConnectionState;

public class ChatCellState extends LinearLayout {
    private boolean incoming;
    private ImageView statusImage;
    private ControlSpriteAnimator spriteAnimator;
    /**
     * Most recent delayed step posted on statusImage; setState removes it so a step scheduled for
     * an earlier model cannot change the view after a rebind.
     */
    private Runnable pendingRunnable;

    public ChatCellState(Context context) {
        this(context, null);
    }

    public ChatCellState(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ChatCellState(final Context context, AttributeSet attrs,  int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void setIncoming(boolean value)
    {
        incoming = value;
        // With incoming true this hides the row until a later setState shows it.
        setVisibility(false);
    }

    public boolean getIncoming()
    {
        return incoming;
    }

    /**
     * Boolean overload of View.setVisibility(int); when incoming is false the row's own visibility
     * is left unchanged.
     */
    private void setVisibility(boolean show)
    {
        if (incoming) {
            setVisibility(show ? VISIBLE : GONE);
        }
    }

    private void initViews()
    {
        setOrientation(LinearLayout.HORIZONTAL);
        // Both children share one MATCH_PARENT params object and start GONE; setState decides
        // which one is shown.
        LayoutParams layoutParams = new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT );
        spriteAnimator = new HPControlSpriteAnimator(getContext());
        spriteAnimator.setProgressStyle(SpriteAnimatorPreset.create(SpriteAnimatorPreset.SpritePreset.SENDING));
        addView(spriteAnimator, layoutParams );

        statusImage = new ImageView(getContext());
        statusImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int iconIndent = getContext().getResources().getDimensionPixelSize(R.dimen.indent_2);
        statusImage.setPadding(iconIndent, iconIndent, iconIndent, iconIndent);
        addView(statusImage, layoutParams);

        statusImage.setVisibility(GONE);
        spriteAnimator.setVisibility(GONE);
    }

    public void setState(final ChatItem<?> model)
    {
        statusImage.removeCallbacks(pendingRunnable);
        SendState sendState = model.getSendState();
        // Send errors are checked before the delivery state, so REPEAT or BROKEN shows the error
        // icon whatever the delivery state is.
        if (sendState == SendState.REPEAT || sendState == SendState.BROKEN) {
            setVisibility(true);
            spriteAnimator.setVisibility(GONE);
            spriteAnimator.stop();
            setStatusImage(R.drawable.ic_chat_error);
            return;
        }

        // A delivery state without a case here leaves the view as it was.
        switch (model.getDeliveryState()) {
            case AUDIO_PLAYED:
            case NONE: {
                setVisibility(false);
                statusImage.setVisibility(GONE);
                spriteAnimator.setVisibility(GONE);
                spriteAnimator.stop();
            }
            break;
            case AUDIO_NEW: { // Voice
                // The unread voice icon is shown only while the send state is NORMAL or NONE;
                // other send states hide the row.
                if (sendState != SendState.NORMAL && sendState != SendState.NONE) {
                    setVisibility(false);
                }
                else
                {
                    setVisibility(true);
                    spriteAnimator.setVisibility(GONE);
                    spriteAnimator.stop();
                    setStatusImage(R.drawable.ic_chat_unread);
                }
            }
            break;
            case NOT_DELIVERED: {
                setVisibility(true);
                spriteAnimator.setVisibility(GONE);
                spriteAnimator.stop();
                setStatusImage(R.drawable.ic_chat_check);
            }
            break;
            case SENT: {
                showSent();
            }
            break;
            case SEND_PROGRESS: {
                // Clears the icon but leaves statusImage's visibility alone until a later step
                // sets it.
                statusImage.setImageDrawable(null);
                spriteAnimator.setVisibility(GONE);
                spriteAnimator.stop();
                final long messageSendTime = model.getDate().getTime();
                final long timeElapsed = DateUtils2.now().getTime() - messageSendTime;
                // Messages dated under 100 ms ago that have shown neither phase are rechecked
                // after 100 ms; for example, a date 40 ms old posts checkSendProgress, which at
                // about 140 ms calls handleSendProgress with that fresh elapsed time.
                if (timeElapsed < 100 && !model.isSentShown() && !model.isProgressShown()) {
                    pendingRunnable = new Runnable() {
                        @Override
                        public void run() {
                            checkSendProgress(model);
                        }
                    };
                    statusImage.postDelayed(pendingRunnable, 100);
                }
                else {
                    handleSendProgress(timeElapsed, model);
                }
            }
            break;
            case READ: {
                setVisibility(true);
                spriteAnimator.setVisibility(GONE);
                spriteAnimator.stop();
                setStatusImage(R.drawable.ic_chat_check_delivered);
            }
            break;
        }
    }

    // Re-evaluates the send progress after a short delay
    private void checkSendProgress(ChatItem<?> model)
    {
        // Drops the recheck if delivery moved on while it waited.
        if (model.getDeliveryState() != ChatEnums.MessageStatus.SEND_PROGRESS) return;
        final long messageSendTime = model.getDate().getTime();
        final long timeNow = DateUtils2.now().getTime();
        final long timeElapsed = timeNow - messageSendTime;

        handleSendProgress(timeElapsed, model);
    }

    private void setStatusImage(int resId)
    {
        statusImage.setImageResource(resId);
        statusImage.setVisibility(VISIBLE);
    }

    private void handleSendProgress(long timeElapsed, final ChatItem<?> model)
    {
        // The shown flags live on the model, so once the animation has been shown, later calls
        // skip the check-mark phase; a set ControlConnectionState.isStateShown also goes straight
        // to the animation. Example: 1200 ms elapsed shows the check mark and schedules the
        // animation 3800 ms later, while 7000 ms shows the animation at once.
        if (timeElapsed < 5000 && !model.isProgressShown() && !ControlConnectionState.isStateShown) {
            /*
             Show status sent image until 5 seconds after sending, then show the progress if still sending
             */
            model.setSentShown(true);
            showSent();
            long waitTime = 5000 - timeElapsed;
            // Clamping keeps the delay within 1 to 5000 ms; an elapsed time of zero or less, such
            // as from a message date in the future, yields 5000 ms.
            if (waitTime <= 0) waitTime = 1;
            else if (waitTime >= 5000) waitTime = 5000;
            pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    showSendProgress(model);
                }
            };
            statusImage.postDelayed(pendingRunnable, waitTime);
        }
        else {
            model.setProgressShown(true);
            setVisibility(true);
            statusImage.setVisibility(GONE);
            spriteAnimator.setVisibility(VISIBLE);
            spriteAnimator.start();
        }
    }

    private void showSendProgress(ChatItem<?> model)
    {
        // Runs after the delay and does nothing if the message left SEND_PROGRESS in the meantime.
        if (model.getDeliveryState() == ChatEnums.MessageStatus.SEND_PROGRESS) {
            model.setProgressShown(true);
            setVisibility(true);
            statusImage.setVisibility(GONE);
            spriteAnimator.setVisibility(VISIBLE);
            spriteAnimator.start();
        }
    }

    private void showSent()
    {
        setVisibility(true);
        spriteAnimator.setVisibility(GONE);
        spriteAnimator.stop();
        setStatusImage(R.drawable.ic_chat_check_sent);
    }
}
