/*
 * Drives the action button and status icon of one chat item. It picks the icon from whether the
 * item is audio, text or neither, opens a dialog for reading or replying on a tap, and shows or
 * hides the container from the send state and the item's action timer. All three dialogs share the
 * single dialog field, so at most one is open, and each open and dismiss is reported through
 * DialogChangeListener so another controller can treat an open dialog like a visible hud. In send
 * mode, opening an audio or text item also sends its attachment when no session is active.
 * setOutComing and setViewHud should precede setModel, since refresh branches on sendMode and may
 * read the hud.
 */
package com.zenvitor.language.android.controllers;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenvitor.android.common.help_classes.KeyboardListener;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.dialogs.DialogHolder;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.chat.conversation.Flags;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.ChatItem;
import com.zenvitor.language.android.chatitem.SendState;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.VerificationStatus;
import com.zenvitor.language.android.help_classes.messages.FileAttachment;
import com.zenvitor.language.android.help_classes.messages.StringMessage;
import com.zenvitor.language.android.servers.chat.ChatBaseHost;

public class ChatItemController implements View.OnClickListener, CommentInputController.CommentInputListener {
	/**
	 * Receives each dialog when it opens and null after it is dismissed.
	 */
	public interface DialogChangeListener {
		void setDialog(DialogHolder dialog);
	}

	private final RelativeLayout container;
	private final ImageView actionButton;
	private final ImageView statusIcon;
	private KeyboardListener actionHelper;
	private ChatBaseHost chatServer;
	private ChatItem message;
	private boolean sendMode;
	private boolean isHidden;
	/**
	 * Changed only by setAssetState; states other than NONE and NORMAL make updateVisibility hide
	 * the container.
	 */
	private SendState displayState = SendState.NONE;
	private DialogChangeListener listener;
	private HudRootView hud;

	public ChatItemController(RelativeLayout container,
			ImageView actionButton, ImageView statusIcon) {
		this.container = container;
		this.actionButton = actionButton;
		this.statusIcon = statusIcon;
	}

	public void setKeyboardHolder(KeyboardListener actionHelper) {
		this.actionHelper = actionHelper;
	}

	public void setChatRoomModel(ChatBaseHost chatServer) {
		this.chatServer = chatServer;
	}

	public ChatItemController withBubbleController(DialogChangeListener dialogChangeListener) {
		this.listener = dialogChangeListener;
		return this;
	}

	public void setViewHud(HudRootView hud) {
		this.hud = hud;
	}

	public void setModel(ChatItem chatMessage) {
		message = chatMessage;
		// Starts from GONE so the visibility checks in refresh treat the container as not yet
		// shown.
		container.setVisibility(View.GONE);
		this.refresh(message);
	}

	/**
	 * In receive mode the button is always clickable. The container is updated now if the timer
	 * allows and the hud or a dialog is showing; otherwise a check is posted after the timer
	 * delay. The read marker shows once the audio item or the text extra item is complete. In send
	 * mode, items that are neither audio nor text get no icon and no click handler; the others
	 * show the unread marker until their item is complete.
	 */
	private void refresh(ChatItem chatMessage) {
		if (!sendMode) {
            actionButton.setOnClickListener(this);
			ImageLoaderHelper.setResourceImage(actionButton, iconFor(chatMessage));
			if (chatMessage.getActionTimer().shouldShow(false) && (null != dialog || hud.getVisibility() == View.VISIBLE)) {
                updateVisibility(false);
			} else {
                this.scheduleVisibility(chatMessage.getActionTimer().getDelay());
			}

			if ((chatMessage.isAudio() && chatMessage.getAudioItem().isComplete())
					|| (chatMessage.isText() && chatMessage.getExtraItem().isComplete())) {
				ImageLoaderHelper.setResourceImage(statusIcon, R.drawable.ic_chat_message_read);
				statusIcon.setVisibility(View.VISIBLE);
			} else {
				statusIcon.setImageDrawable(null);
				statusIcon.setVisibility(View.GONE);
			}
		} else {
			if (!chatMessage.isAudio() && !chatMessage.isText()) {
				actionButton.setImageDrawable(null);
				actionButton.setOnClickListener(null);
				statusIcon.setImageDrawable(null);
				statusIcon.setVisibility(View.GONE);
			} else {
				ImageLoaderHelper.setResourceImage(actionButton, iconFor(chatMessage));
				actionButton.setOnClickListener(this);
				if ((chatMessage.isAudio() && !chatMessage.getAudioItem().isComplete())
						|| (chatMessage.isText() && !chatMessage.getExtraItem().isComplete())) {
					ImageLoaderHelper.setResourceImage(statusIcon, R.drawable.ic_chat_message_unread);
					statusIcon.setVisibility(View.VISIBLE);
				} else {
					statusIcon.setImageDrawable(null);
					statusIcon.setVisibility(View.GONE);
				}
			}
            updateVisibility(false);
		}
	}

	/**
	 * Audio is checked first, so an item reporting both audio and text gets the audio icon.
	 */
	private int iconFor(ChatItem chatMessage) {
		if (chatMessage.isAudio()) {
			return R.drawable.ic_chat_message_audio;
		}
		if (chatMessage.isText()) {
			return R.drawable.ic_chat_message_text;
		}
		return R.drawable.ic_chat_message_none;
	}

	public void setOutComing(boolean sendMode) {
		this.sendMode = sendMode;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == actionButton.getId()) {
			onActionClicked();
		}
	}

	/**
	 * Taps on unloaded items are ignored, and the keyboard helper is hidden first. In receive
	 * mode, audio and text items open a viewer, and other items open the reply panel unless
	 * blocked. In send mode, only audio and text items open anything.
	 */
	private void onActionClicked() {
		if (null == message)
			return;

		if (!message.isLoaded())
			return;

		resetActionHelper();
		if (!sendMode) {
			if (message.isAudio() || message.isText()) {
				showMessageDialog();
			} else {
                if (!message.isBlocked()) {
                    showMessagePanel();
                }
			}
		} else if (message.isAudio() || message.isText()) {
			showMessageDialog();
		}
	}

	private void resetActionHelper() {
		if (null != actionHelper) {
			actionHelper.onHide();
		}
	}

	/**
	 * Text opens the quick panel and audio opens the read panel. In send mode with no active
	 * session, an incomplete attachment is sent and the icons are refreshed, so the unread marker
	 * can update.
	 */
	private void showMessageDialog() {
		if (null != message) {
			if (message.isText()) {
				showQuickPanel();
				if (!ProgramAccess.getProgramController().isSessionActive()
						&& sendMode && !message.getExtraItem().isComplete()) {
					message.sendAttachment(message.getExtraItem());
					refresh(message);
				}
			} else if (message.isAudio()) {
				showReadPanel();
				if (!ProgramAccess.getProgramController().isSessionActive()
						&& sendMode && !message.getAudioItem().isComplete()) {
					message.sendAttachment(message.getAudioItem());
					refresh(message);
				}
			}

		}
	}

	/**
	 * The panel behind the open dialog; each one is cleared by its dialog's dismiss listener.
	 */
	private CommentTextCell audioPanel;
	private CommentAudioController readPanel;
	private CommentInputController messagePanel;
	/**
	 * The one open dialog: non-null blocks opening another and counts as an overlay in the
	 * visibility checks.
	 */
	private DialogHolder dialog;

	private void showReadPanel() {
		if (null == dialog) {
			Activity activity = ProgramAccess.getProgramController()
					.getActivity();
			if (null == activity)
				return;

			readPanel = new CommentAudioController(
					ProgramAccess.getContext(),
					new CommentAudioController.OnCloseListener() {
						@Override
						public void onClose() {
							if (null != dialog)
								dialog.dismiss();
						}
					}, message.getAudioItem());

			DialogView dialogView = new DialogView(ProgramAccess.getContext());
			dialogView.setContentView(readPanel.getView());
			dialogView.setColorScheme(DialogView.ColorScheme.Transparent);
			dialogView.setContainerPadding(0);
			dialog = DialogHelper.showDialogView(activity, dialogView);

			// Clears the shared dialog field so the next tap can open a dialog, reports null to
			// the listener, and calls togglePlay on the read panel before dropping it.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					ChatItemController.this.dialog = null;
					if (null != listener) {
						listener.setDialog(ChatItemController.this.dialog);
					}

					if (null != readPanel) {
						readPanel.togglePlay();
						readPanel = null;
					}
				}
			});

			// The listener is told only after the dismiss listener is attached, so every open it
			// sees is later matched by a null.
			if (null != listener)
				listener.setDialog(dialog);
		}
	}

	private void showQuickPanel() {
		if (null == dialog) {
			Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
			if (null == activity)
				return;

			audioPanel = new CommentTextCell(ProgramAccess.getContext(),
					new CommentTextCell.CloseCallback() {
						@Override
						public void onClose() {
							if (null != dialog)
								dialog.dismiss();
						}
					}, message.getExtraItem(), chatServer);

			DialogView dialogView = new DialogView(ProgramAccess.getContext());
			dialogView.setContentView(audioPanel.getView());
			dialogView.setColorScheme(DialogView.ColorScheme.Transparent);
			dialogView.setContainerPadding(0);
			dialog = DialogHelper.showDialogView(activity, dialogView);

			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					ChatItemController.this.dialog = null;
					if (null != listener)
						listener.setDialog(ChatItemController.this.dialog);

					if (null != audioPanel) {
						audioPanel = null;
					}
				}
			});

			if (null != listener)
				listener.setDialog(dialog);
		}
	}

	/**
	 * Needs no block from the program controller, no dialog already open, and a verification
	 * status that allows sending, in that order.
	 */
	private void showMessagePanel() {
		if (ProgramAccess.getProgramController().isBlocked(true))
			return;

		if (null == dialog && checkSendAllowed()) {
			Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
			if (null == activity)
				return;


			// Starts in TEXT; the check below tests AUDIO_REPLY as a bit mask, so other flag bits
			// set alongside it leave the result unchanged.
			ChatEnums.InputMode mode = ChatEnums.InputMode.TEXT;
			// The message flags decide whether the reply starts in audio mode
			if ((message.getFlags() & Flags.AUDIO_REPLY) == Flags.AUDIO_REPLY)
				mode = ChatEnums.InputMode.AUDIO;

			// Passes this as the CommentInputListener, so onVoiceSent, onTextSent and onCancel are
			// delivered to this controller.
			messagePanel = new CommentInputController(hud.getContext(), this,
					message, chatServer, actionHelper, mode);

			DialogView dialogView = new DialogView(ProgramAccess.getContext());
			dialogView.setGravity(Gravity.CENTER_HORIZONTAL);
			dialogView.setContentView(messagePanel.getView());
			dialogView.setColorScheme(DialogView.ColorScheme.Transparent);
			dialogView.setContainerPadding(0);
			dialog = DialogHelper.showDialogView(activity, dialogView);

			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					ChatItemController.this.dialog = null;
					if (null != listener)
						listener.setDialog(ChatItemController.this.dialog);

					if (null != messagePanel) {
						// reset is called on the input panel before the reference is dropped.
						messagePanel.reset();
						messagePanel = null;
					}
				}
			});

			if (null != listener)
				listener.setDialog(dialog);
		}
	}

    private DialogHolder restrictionDialog;
    /**
     * Returns true only for VerificationStatus.None. Other statuses show an alert with a
     * status-specific description and return false; with no current activity it returns false with
     * no alert. restrictionDialog blocks new checks while the alert is up.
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
            restrictionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    restrictionDialog = null;
                }
            });
        }

		return false;
	}

    /**
     * Receive mode only: the action timer is marked shown when the state is NONE or NORMAL, then
     * visibility is recomputed with follow-up checks enabled.
     */
    public void refresh() {
        if (!sendMode) {
            if (displayState == SendState.NONE || displayState == SendState.NORMAL) {
                message.getActionTimer().markShown();
            }
            this.updateVisibility(true);
        }
    }

    /**
     * While the hud or a dialog is showing and shouldShow(false) holds, the timer is marked shown
     * and the container is kept visible by re-posting after getDelay. Otherwise rechecks continue
     * only while shouldShow(true) holds and the delay is positive, and the chain ends through
     * updateVisibility(true).
     */
    private void scheduleVisibility(long delay) {
        container.postDelayed(new Runnable() {
            @Override
            public void run() {
                // setContainerVisible stores the negation of its argument in isHidden. After it is
                // called with false, pending checks and updateVisibility do nothing until it is
                // called with true.
                if (isHidden)
                    return;

                if (null != dialog || hud.getVisibility() == View.VISIBLE) {
                    if (message.getActionTimer().shouldShow(false)) {
                        message.getActionTimer().markShown();
                        if (container.getVisibility() != View.VISIBLE) {
                            updateVisibility(false);
                        } else {
                            scheduleVisibility(message.getActionTimer().getDelay());
                        }
                    } else {
                        updateVisibility(true);
                    }
                } else if (!message.getActionTimer().shouldShow(true)) {
                    updateVisibility(true);
                } else {
                    long delay = message.getActionTimer().getDelay();
                    if (delay > 0) {
                        scheduleVisibility(delay);
                    } else {
                        updateVisibility(true);
                    }
                }
            }
		}, delay);
	}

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
     * Checks in order: a send state other than NONE or NORMAL gives GONE; audio and text items are
     * always VISIBLE, in either mode and regardless of the timer; other items follow the action
     * timer in receive mode and are GONE in send mode. For example, a send-mode text item in
     * NORMAL is shown, and a send-mode item that is neither is hidden.
     */
    public void updateVisibility(boolean schedule) {
        if (isHidden)
            return;

		if (displayState != SendState.NONE && displayState != SendState.NORMAL) {
			container.setVisibility(View.GONE);
		} else if (message.isAudio() || message.isText()) {
			container.setVisibility(View.VISIBLE);
		} else if (!sendMode) {
			if (message.getActionTimer().shouldShow(true)) {
				if (container.getVisibility() != View.VISIBLE) {
					container.setVisibility(View.VISIBLE);
                    // With a delay of 0 or less, the recursive call finds the container VISIBLE
                    // and can only hide it, so it does not loop.
                    if (schedule) {
                        long delay = message.getActionTimer().getDelay();
                        if (delay > 0) {
                            scheduleVisibility(delay);
                        } else {
                            updateVisibility(true);
                        }
                    }
				}
			} else if (container.getVisibility() != View.GONE) {
                // After hiding, the rerun shows the container again only if the timer allows it.
                if (schedule) {
                    container.setVisibility(View.GONE);
                    updateVisibility(true);
                } else {
                    container.setVisibility(View.GONE);
                }
            }
		} else {
			container.setVisibility(View.GONE);
		}
	}

    /**
     * In receive mode, while the timer allows and the hud or a dialog is showing, the container is
     * kept up or a recheck is scheduled. Otherwise there is a single recompute without scheduling.
     */
    public void setAssetState(SendState state) {
        displayState = state;
        if (!sendMode && message.getActionTimer().shouldShow(false) && (null != dialog || hud.getVisibility() == View.VISIBLE)) {
            if (container.getVisibility() != View.VISIBLE) {
                updateVisibility(false);
            } else {
                scheduleVisibility(message.getActionTimer().getDelay());
            }
        } else {
            updateVisibility(false);
        }
    }

    @Override
    public void onVoiceSent(FileAttachment file, ChatItem chatMessage) {
        // Compares message ids, so a result for another item only closes the dialog. Dismissal
        // runs the dismiss listener, which clears the dialog and resets the input panel.
        if (null != chatMessage && null != message && chatMessage.getMessageId() == message.getMessageId())
            refresh(chatMessage);
        if (null != dialog)
            dialog.dismiss();
    }

    @Override
    public void onTextSent(StringMessage message, ChatItem chatMessage) {
        // The parameter shadows the field, so the bound item is read through this.message.
        if (null != chatMessage && null != this.message && chatMessage.getMessageId() == this.message.getMessageId())
            refresh(chatMessage);
        if (null != dialog)
            dialog.dismiss();
    }

    @Override
    public void onCancel() {
        if (null != dialog)
            dialog.dismiss();
    }

    /**
     * Runs the same path as a tap on the button, with the same loaded and blocked checks.
     */
    public void performAction() {
        onActionClicked();
    }
}
