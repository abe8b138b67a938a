/*
 * Renders a lesson invite as a centered chat cell and opens a response dialog from its info
 * button. The constructor finds the child views once and registers the cell as the info button's
 * click listener. onBindEntity picks header text, message text and bubble background from the
 * invite's state, checked in the order pending, finished, cancelled, then getSessionData. A click
 * on the info button builds a LessonInviteView inside a DialogView whose buttons route to
 * respondToInvite or resendInvite. Both of those re-check isReadyToStart before calling the
 * LessonChatHost, and the dialog field keeps one dialog at a time per cell.
 */
package com.zenvitor.language.android.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.EventListener;
import com.zenvitor.android.common.help_classes.KeyboardListener;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.dialogs.DialogHolder;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.LessonInviteItem;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.AppSession;
import com.zenvitor.language.android.servers.chat.ChatBaseHost;
import com.zenvitor.language.android.servers.chat.LessonChatHost;
import com.zenvitor.language.android.ui.view.invite.LevelListener;

public class GameInviteController extends ChatCellBase<LessonInviteItem> implements View.OnClickListener {
	// region Members
	private TextView headerText;
	private TextView messageText;
	private View inviteBubble;
	private View infoButton;
	private LinearLayout bubbleRoot;
	private View rootView;
	private TextView systemText;

	/**
	 * Holds the dialog currently shown for this cell, or null. showInviteDialog refuses to open
	 * another while it is set, and the dismiss listener resets it.
	 */
	private DialogHolder dialog;
	// endregion

	GameInviteController(Context context, ChatEnums.ChatCellLayout layout, HudRootView hudRootView, EventListener otherUserProfileEventListener,
							KeyboardListener keyboardListener, ChatBaseHost chatService) {
		super(context, layout, hudRootView, otherUserProfileEventListener, keyboardListener, chatService);
		// Views must be bound before setClickListeners runs, because it reads infoButton.
		bindViews();
		setClickListeners();
	}

	private void bindViews() {
		View fl = getView();
		headerText = (TextView) fl.findViewById(R.id.txtHeader);
		messageText = (TextView) fl.findViewById(R.id.txtMessage);
		inviteBubble = fl.findViewById(R.id.pnlBubbleInvite);
		infoButton = fl.findViewById(R.id.btnInfo);
		bubbleRoot = (LinearLayout)fl.findViewById(R.id.pnlBubbleRoot);
		rootView = fl.findViewById(R.id.pnlRoot);
		systemText = (TextView)fl.findViewById(R.id.txtSystem);
	}

	private void setClickListeners(){
		infoButton.setOnClickListener(this);
	}

	@Override
	protected Pair<Integer, Integer> getPadding(ChatEnums.ChatCellLayout layout, int position) {
		// Uses no extra padding, whatever the layout or position.
		return new Pair<Integer, Integer>(0, 0);
	}

	@Override
	public boolean canBind(LessonInviteItem oldItem, LessonInviteItem newItem) {
		// Runs the base check but discards its result, so this cell accepts every old/new item
		// pair.
		super.canBind(oldItem, newItem);
		return true;
	}

	@Override
	protected void onBindEntity(LessonInviteItem invite) {
		// A hidden cell keeps whatever text and visibility it had from its previous bind, because
		// nothing below runs.
		if (isHidden())
			return;

		// Only the first matching state is drawn. An invite that matches none leaves the header,
		// message, bubble and info button as the previous bind set them.
		if (invite.isPending()){
			Boolean readyToStart = invite.isReadyToStart();
			// A null readyToStart shows the status and lesson text. Any non-null value, true or
			// false, goes to the cancel and invite text builders instead.
			if (readyToStart == null) {
				headerText.setText(invite.getStatusSpannable());
				messageText.setText(invite.getLessonText());

				inviteBubble.setBackgroundResource(R.drawable.bubble_game_default);
			} else {
				headerText.setText(invite.buildCancelText(readyToStart));
				messageText.setText(invite.buildInviteText(readyToStart));

				inviteBubble.setBackgroundResource(R.drawable.bubble_game_default);
			}
			// Only a pending invite whose readyToStart is null lets the user open the dialog.
			infoButton.setVisibility(readyToStart == null ? View.VISIBLE : View.GONE);
		} else if (invite.isFinished()){
			headerText.setText(invite.getStatusSpannable());
			messageText.setText(invite.getLessonText());

			inviteBubble.setBackgroundResource(R.drawable.bubble_game_default);
			infoButton.setVisibility(View.GONE);
		} else if (invite.isCancelled()){
			headerText.setText(invite.getStatusSpannable());
			messageText.setText(invite.getLessonText());

			// The cancelled state is the only one drawn with the orange bubble.
			inviteBubble.setBackgroundResource(R.drawable.bubble_orange);
			infoButton.setVisibility(View.GONE);
		} else if (invite.getSessionData()){
			headerText.setText(invite.getStatusSpannable());
			messageText.setText(invite.getLessonText());

			inviteBubble.setBackgroundResource(R.drawable.bubble_game_default);
			infoButton.setVisibility(View.GONE);
		}

		// The debug label is shown only when the local debug setting is on.
		if (AppSession.getInstance().getLocalSettings().isDebugInfoEnabled()) {
			systemText.setText(invite.getDebugLabel());
			systemText.setVisibility(View.VISIBLE);
		} else {
			systemText.setVisibility(View.GONE);
		}

		// An empty text collapses its view. For example, an invite with an empty status spannable
		// shows only the message line.
		headerText.setVisibility(headerText.length() == 0 ? View.GONE : View.VISIBLE);
		messageText.setVisibility(messageText.length() == 0 ? View.GONE : View.VISIBLE);

		// Called last, after every text and visibility update above.
		resetLayoutSize(systemText);
	}

	@Override
	public void onClick(View v) {
		// The id check means a click from any other view does not open the dialog.
		if (v.getId() == infoButton.getId()){
			showInviteDialog(getEntity());
		}
	}

	private void showInviteDialog(final LessonInviteItem invite){
		Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
		// Returns without showing anything when a dialog is already open for this cell or no
		// activity is current.
		if (dialog != null || activity == null)
			return;

		final LessonInviteView panels = new LessonInviteView(ProgramAccess.getContext(), getChatService().getSelection().getProfile());
		panels.getModeRow().setValue(invite.getRoleName());
		panels.getLevelRow().setValue(invite.getLevelName());
		panels.getScheduleRow().bind(invite.getScheduleMode());
		panels.getLanguageRow().bind(invite.getLanguageInfo());

		// The level panel replaces the level row only for an incoming invite with
		// getTeachingDays() of 2 and getRole() of 1. In that case the invite is also marked
		// started before the dialog appears.
		boolean showPanel = invite.getTeachingDays() == 2 && invite.getRole() == 1;

		if (showPanel && invite.isIncoming()) {
			panels.getLevelRow().setVisible(false);
			panels.getPanel().setVisible(true);
			panels.getPanel().setVisibility(View.VISIBLE);
			// Each level change from the panel is forwarded to invite.onPlaybackStopped with the
			// new value.
			panels.getPanel().setListener(new LevelListener() {
				@Override
				public void onLevelChanged(int value) {
					invite.onPlaybackStopped(value);
				}
			});
			invite.setStarted(true);
		}

		final DialogView dialogView = new DialogView(ProgramAccess.getContext());
		dialogView.setTitle(ProgramAccess.getStringById(R.string.lesson_invite));
		dialogView.setContentView(panels.getView());
		dialogView.setColorScheme(DialogView.ColorScheme.Light);

		// Incoming invites get reject and accept buttons, and outgoing ones get withdraw and
		// resend. The code passed to respondToInvite is 1 for reject, 0 for accept and 2 for
		// withdraw.
		if (invite.isIncoming()) {
			dialogView.addButton(1, ProgramAccess.getStringById(R.string.reject), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					respondToInvite(invite, 1);
				}
			});
			dialogView.addButton(2, ProgramAccess.getStringById(R.string.accept2), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					respondToInvite(invite, 0);
				}
			});
		} else {
			dialogView.addButton(1, ProgramAccess.getStringById(R.string.withdraw), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					respondToInvite(invite, 2);
				}
			});
			dialogView.addStyledButton(1, R.color.lrp_purple2, R.drawable.skin_dlg_btn_white, ProgramAccess.getStringById(R.string.resend), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					resendInvite(invite);
				}
			});
		}
		// The dismiss listener assigns through GameInviteController.this because its own
		// parameter, also named dialog, shadows the field.
		dialog = DialogHelper.showDialogView(activity, dialogView);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				GameInviteController.this.dialog = null;
			}
		});
	}

	/**
	 * Only an invite whose isReadyToStart is null is resent. A true or false value shows the
	 * expiry message instead. The chat service must be a LessonChatHost, or the cast throws.
	 */
	private void resendInvite(LessonInviteItem invite) {
		Boolean readyToStart = invite.isReadyToStart();
		if (readyToStart != null) {
			showMessageDialog(ProgramAccess.getStringById(R.string.this_invite_was_expired), ProgramAccess.getStringById(R.string.ok));
		} else {
			((LessonChatHost)getChatService()).onLessonItem(invite.getSession3());
		}
	}

	/**
	 * Applies the same null check as resendInvite, then passes the response code and the invite to
	 * the LessonChatHost.
	 */
	private void respondToInvite(LessonInviteItem invite, int response) {
		Boolean readyToStart = invite.isReadyToStart();
		if (readyToStart != null) {
			showMessageDialog(ProgramAccess.getStringById(R.string.this_invite_was_expired), ProgramAccess.getStringById(R.string.ok));
		} else {
			((LessonChatHost) getChatService()).onLessonAction(response, invite);
		}
	}

	/**
	 * Does nothing when no activity is current. Callers pass the expiry text as title and the ok
	 * string as message.
	 */
	private void showMessageDialog(String title, String message) {
		Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
		if (activity == null)
			return;

		DialogHelper.showTextDialog(activity, null, title, message);
	}

	@Override
	protected int getGravity(ChatEnums.ChatCellLayout layout) {
		// Centers the cell.
		return Gravity.CENTER;
	}
}
