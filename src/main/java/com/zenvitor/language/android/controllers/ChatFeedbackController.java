/*
 * Controls the feedback button and status icon of one chat item, showing or hiding their container
 * from the item's send state, its progress timer and whether the hud or a dialog is on screen.
 * setViewHud and setOutComing should come before setModel, because setModel runs setAssetState,
 * which branches on sendMode and may read the hud. A tap opens an ArcMenuPresenter only when the
 * item's verification status allows sending. The presenter reports back through onAction, which
 * logs an analytics event and applies the chosen feedback type to the icons. In send mode the
 * button shows a static smiley with an unread marker, and a delayed check sends the item's
 * duration attachment.
 */
package com.zenvitor.language.android.controllers;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenvitor.android.common.help_classes.KeyboardListener;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.dialogs.DialogHolder;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.chatitem.ChatItem;
import com.zenvitor.language.android.chatitem.SendState;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.VerificationStatus;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.ui.custom.SmileyIcons;

import java.util.HashMap;
import java.util.Map;

public class ChatFeedbackController implements View.OnClickListener, ArcMenuPresenter.ProfileActionListener, ChatItemController.DialogChangeListener {
	private final RelativeLayout container;
	private final ImageView actionButton;
	private final ImageView statusIcon;
	private HudRootView hud;
	private ChatItem message;
	private boolean sendMode;
	private boolean isHidden;
	/**
	 * 0 means no feedback chosen yet; values 1 to 5 have labels in feedbackLabel, and any nonzero
	 * value keeps the container visible in updateVisibility.
	 */
	private int feedbackType = 0;
	private KeyboardListener actionHelper;
	/**
	 * Send states other than NONE and NORMAL make updateVisibility hide the container, whatever
	 * the timer says.
	 */
	private SendState displayState = SendState.NONE;
	/**
	 * Holds the dialog reported through DialogChangeListener.setDialog, and null after it is
	 * dismissed; when non-null it counts like a visible hud in the visibility checks.
	 */
	private DialogHolder dialog;

	public ChatFeedbackController(RelativeLayout container,
			ImageView actionButton, ImageView statusIcon) {
		this.container = container;
		this.actionButton = actionButton;
		this.statusIcon = statusIcon;
	}

	public void setKeyboardHolder(KeyboardListener actionHelper) {
		this.actionHelper = actionHelper;
	}

	public void setViewHud(HudRootView hud) {
		this.hud = hud;
	}

	public void setModel(ChatItem message) {
		this.message = message;
		// Resets to INVISIBLE before applying the new item's state, so the checks against VISIBLE
		// below start fresh and can show the container again.
		container.setVisibility(View.INVISIBLE);
		setAssetState(message.getSendState());
	}

	public void setOutComing(boolean sendMode) {
		this.sendMode = sendMode;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == actionButton.getId()) {
            // Taps are ignored until the item is loaded, and for blocked items.
            if (message.isLoaded() && !message.isBlocked()) {
                openFeedbackPanel();
            }
		}
	}

    /**
     * In receive mode, marks the timer as shown only when the send state is NONE or NORMAL, then
     * recomputes visibility with follow-up checks enabled.
     */
    public void refresh() {
        if (!sendMode) {
            if (displayState == SendState.NONE || displayState == SendState.NORMAL) {
                message.getProgressTimer().markShown();
            }
            this.updateVisibility(true);
        }
    }

    /**
     * Posts a recheck on the container's queue. While the hud or a dialog is showing and
     * shouldShow(false) holds, the timer is marked shown and the container is kept visible by
     * re-posting after getDelay. Otherwise the container is re-posted only while shouldShow(true)
     * holds and the delay is positive. A delay of 0 or less ends the chain through
     * updateVisibility(true).
     */
    private void scheduleVisibility(long delay) {
        container.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isHidden)
                    return;

                if (hud.getVisibility() == View.VISIBLE || null != dialog) {
                    if (message.getProgressTimer().shouldShow(false)) {
                        message.getProgressTimer().markShown();
                        if (container.getVisibility() != View.VISIBLE) {
                            updateVisibility(false);
                        } else {
                            scheduleVisibility(message.getProgressTimer().getDelay());
                        }
                    } else {
                        updateVisibility(true);
                    }
                } else if (!message.getProgressTimer().shouldShow(true)) {
                    updateVisibility(true);
                } else {
                    long delay = message.getProgressTimer().getDelay();
                    if (delay > 0) {
                        scheduleVisibility(delay);
                    } else {
                        updateVisibility(true);
                    }
                }
            }
        }, delay);
    }

    /**
     * Only acts in receive mode. Hiding uses GONE, not the INVISIBLE used by updateVisibility, and
     * sets isHidden, which stops updateVisibility and pending checks until this is called with
     * true.
     */
    public void setContainerVisible(boolean visible) {
        if (!sendMode) {
            this.isHidden = !visible;
            int visibility = visible ? View.VISIBLE : View.GONE;
            if (container.getVisibility() != visibility) {
                container.setVisibility(visibility);
            }
        }
    }

    /**
     * Checks in order: a send state other than NONE or NORMAL hides; with feedback 0, receive mode
     * follows the progress timer; any chosen feedback shows and starts the seen check. In send
     * mode with feedback 0, nothing changes.
     */
    public void updateVisibility(boolean schedule) {
        if (isHidden)
            return;

        if (displayState != SendState.NONE && displayState != SendState.NORMAL) {
			container.setVisibility(View.INVISIBLE);
		} else if (feedbackType == 0) {
			if (!sendMode) {
				if (message.getProgressTimer().shouldShow(true)) {
					if (container.getVisibility() != View.VISIBLE) {
						container.setVisibility(View.VISIBLE);
                        // With a delay of 0 or less, the recursive call cannot loop: the container
                        // is now VISIBLE, so this branch is skipped and only a hide can follow.
                        if (schedule) {
                            long delay = message.getProgressTimer().getDelay();
                            if (delay > 0) {
                                scheduleVisibility(delay);
                            } else {
                                updateVisibility(true);
                            }
                        }
					}
				} else if (container.getVisibility() != View.INVISIBLE) {
                    // After hiding, the rerun can only show the container again, and schedule its
                    // next check, if the timer allows it.
                    if (schedule) {
                        container.setVisibility(View.INVISIBLE);
                        updateVisibility(true);
                    } else {
                        container.setVisibility(View.INVISIBLE);
                    }
				}
			}
		} else {
			container.setVisibility(View.VISIBLE);
			scheduleSeenCheck();
		}
	}

	// After a short delay, marks the feedback as done if the same chat is still shown
	private void scheduleSeenCheck() {
		// current captures the item bound now. The runnable compares its chat id with the item
		// bound two seconds later, because setModel may have switched the controller to another
		// item in the meantime.
		if (sendMode && message.isFeedbackAllowed() && !message.getDurationItem().isComplete()) {
			final ChatItem current = message;
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (current.getChatId() == message.getChatId()
							&& !ProgramAccess.getProgramController().isSessionActive()
							&& sendMode && message.isFeedbackAllowed()
							&& !message.getDurationItem().isComplete()) {
						// setEmotionType then recomputes the status icon, which keeps the unread
						// marker only while the duration item is still incomplete.
						current.sendAttachment(message.getDurationItem());
						setEmotionType(feedbackType);
					}
				}
			}, 2000);
		}
	}

	/**
	 * In receive mode, while the timer allows and the hud or a dialog is showing, the container is
	 * kept up or a recheck is scheduled instead of hiding it. Every other case is a single
	 * recompute with no scheduling.
	 */
	public void setAssetState(SendState state) {
		this.displayState = state;
        if (!sendMode && message.getProgressTimer().shouldShow(false) && (hud.getVisibility() == View.VISIBLE || null != dialog)) {
            if (container.getVisibility() != View.VISIBLE) {
                updateVisibility(false);
            } else {
                scheduleVisibility(message.getProgressTimer().getDelay());
            }
        } else {
            updateVisibility(false);
        }
	}

	public void openFeedbackPanel() {
        if (ProgramAccess.getProgramController().isBlocked(true))
            return;

        // Only one ArcMenuPresenter at a time. onDismiss clears it so the next click can
        // open a new one.
        if (null != message && null == feedbackPanel && checkSendAllowed()) {
			feedbackPanel = new ArcMenuPresenter(hud, message, actionButton, this);
			feedbackPanel.show();
		}
	}

	/**
	 * Non-null from show() until the presenter calls onDismiss.
	 */
	private ArcMenuPresenter feedbackPanel;

    /**
     * Non-null while the restriction alert is on screen, so repeated taps cannot stack alerts.
     */
    private DialogHolder restrictionDialog;
    /**
     * Returns true only for VerificationStatus.None. Any other status returns false and shows an
     * alert whose text depends on the status; a status not listed gets an empty description.
     * Without a current activity it returns false and shows no alert.
     */
    private boolean checkSendAllowed() {
        if (restrictionDialog != null)
            return false;

        VerificationStatus vs = message.getVerificationStatus();
        if (vs == VerificationStatus.None)
            return true;

        String desc = "";
        if (vs == VerificationStatus.Default)
            desc = ProgramAccess.getStringById(R.string.action_restricted_send_messages);
        else if (vs == VerificationStatus.NotVerified)
            desc = ProgramAccess.getStringById(R.string.action_restricted_verify_send_messages);
        else if (vs == VerificationStatus.NotVerifiedExtended)
            desc = ProgramAccess.getStringById(R.string.action_restricted_ts_verify_send_messages);

        Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
        if (activity != null) {
            restrictionDialog = DialogHelper.showAlert(
                    activity, ProgramAccess.getStringById(R.string.action_restricted), desc,
                    ProgramAccess.getStringById(R.string.ok),
                    null,
                    null, null, null, null
            );
            // Clearing the field on dismissal lets the next check show the alert again.
            restrictionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    restrictionDialog = null;
                }
            });
        }

        return false;
	}

	@Override
	public void onDismiss() {
		feedbackPanel = null;
	}

	@Override
	public void onAction(int feedback, ChatItem chatMessage) {
		// Feedback for a different chat id is ignored, for example a result from a presenter
		// opened before setModel rebound this controller.
		if (null != chatMessage && null != message
				&& chatMessage.getChatId() == message.getChatId()) {
            // While the user settings report get-started as incomplete, any feedback sets the
            // first-time flag.
            if (!AppConfig.getInstance().getUserSettings().isGetStartedComplete()) {
                AppConfig.getInstance().getUserSettings().setFirstTime(true);
                Map<String, String> params = new HashMap<String, String>();
                params.put("Action", "Give feedback once");
                String category = feedbackLabel(feedback);
                if (!TextUtils.isEmpty(category)) {
                    params.put("Feedback Type", category);
                }
            }

            // Every accepted feedback logs an "Action Chat" event. Feedback Type is added only
            // when feedbackLabel returns text, e.g. feedback 3 adds "2 Thumbs Up", while 0 or 6
            // add nothing.
            Map<String, String> params = new HashMap<String, String>();
            params.put("Action", "Give feedback");
            String category = feedbackLabel(feedback);
            if (!TextUtils.isEmpty(category)) {
                params.put("Feedback Type", category);
            }
            Analytics.logEventWithParams("Action Chat", params);

			setEmotionType(feedback);
		}
	}

	/**
	 * In receive mode the button stays clickable only while feedback is 0, so a chosen smiley
	 * cannot be reopened. In send mode, 0 clears both images; a nonzero value shows the smiley
	 * plus the unread marker while feedback is allowed and the duration item is incomplete.
	 */
	public void setEmotionType(int feedback) {
		feedbackType = feedback;
		if (!sendMode) {
			actionButton.setOnClickListener(feedback == 0 ? this : null);
			SmileyIcons.INSTANCE.setSmiley(actionButton, feedback);
		} else if (feedback == 0) {
			actionButton.setImageDrawable(null);
			statusIcon.setImageDrawable(null);
		} else {
			SmileyIcons.INSTANCE.setSmiley(actionButton, feedback);
			if (message.isFeedbackAllowed() && !message.getDurationItem().isComplete()) {
				ImageLoaderHelper.setResourceImage(statusIcon, R.drawable.ic_chat_message_unread);
			} else {
				statusIcon.setImageDrawable(null);
			}
		}
	}

	@Override
	public void setDialog(DialogHolder dialog) {
		this.dialog = dialog;
	}

	/**
	 * Maps 1 to 5 to analytics labels; any other value, including 0, gives an empty string.
	 */
	private String feedbackLabel(int feedbackType) {
		switch (feedbackType) {
			case 1:
				return "Grinning";
			case 2:
				return "Thumbs Up";
			case 3:
				return "2 Thumbs Up";
			case 4:
				return "Smile";
			case 5:
				return "Discouraged";
			default:
				return "";
		}
	}
}
