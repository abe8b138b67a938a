/*
 * Shows one moment (a post) with its comments in a RecyclerView and lets the user comment by text
 * or voice, act on rows through a bottom-sheet menu, translate comments and pick a contest winner.
 * onViewCreated takes the listener and session from the host activity, binds views, registers one
 * row factory per row type, then fetches the moment by the session's id. When momentLoadListener
 * delivers it, currentMoment is set and updateView lays out the moment, a footer and a progress
 * placeholder. Each comments page replaces that placeholder through applyCommentsPage. The fields
 * commentsLoading, commentsPlaceholder and needsRefresh link these steps, and the dialog and menu
 * fields allow only one popup at a time.
 */
package com.zenvitor.language.android.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.common.help_classes.KeyboardListener;
import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.text.CopyableItem;
import com.zenvitor.android.common.text.Positioned;
import com.zenvitor.android.common.text.StyledText;
import com.zenvitor.android.common.ui.controls.ControlKeyboardDetector;
import com.zenvitor.android.common.ui.controls.ControlSpriteAnimator;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.dialogs.DialogHolder;
import com.zenvitor.android.common.ui.events.KeyEventListener;
import com.zenvitor.android.common.ui.menu.BottomSheetMenu;
import com.zenvitor.chat.conversation.CodeSets;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.MultiTypeRecyclerAdapter;
import com.zenvitor.language.android.chatitem.ChatMessageItem;
import com.zenvitor.language.android.chatitem.CopyableHolder;
import com.zenvitor.language.android.chatitem.ExpiryChecker;
import com.zenvitor.language.android.chatitem.ListItemBuilder;
import com.zenvitor.language.android.chatitem.MessageText;
import com.zenvitor.language.android.chatitem.MomentCommentItem;
import com.zenvitor.language.android.chatitem.MomentItem;
import com.zenvitor.language.android.controllers.BorderItemView;
import com.zenvitor.language.android.controllers.ChatInputBar;
import com.zenvitor.language.android.controllers.CommentHolder;
import com.zenvitor.language.android.controllers.InfoListItem;
import com.zenvitor.language.android.controllers.PostItem;
import com.zenvitor.language.android.controllers.ProgressItemView;
import com.zenvitor.language.android.controllers.TextItem;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileHelper;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.DividerItemDecoration2;
import com.zenvitor.language.android.help_classes.FeatureFlags;
import com.zenvitor.language.android.help_classes.Item;
import com.zenvitor.language.android.help_classes.ItemHost;
import com.zenvitor.language.android.help_classes.LocaleRecord;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.SpriteAnimatorPreset;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.help_classes.feed.ContentType;
import com.zenvitor.language.android.help_classes.messages.DefaultFileAttachment;
import com.zenvitor.language.android.help_classes.messages.MomentMessage;
import com.zenvitor.language.android.help_classes.json.EqItemSession;
import com.zenvitor.language.android.help_classes.files.PendingFile;
import com.zenvitor.language.android.servers.central.media.MediaRequest;
import com.zenvitor.language.android.servers.translate.LanguageResolver;
import com.zenvitor.language.android.servers.translate.TranslationManager;
import com.zenvitor.language.android.servers.translate.TranslationProvider;
import com.zenvitor.language.android.servers.web.catalog.LanguageInfo;
import com.zenvitor.language.android.ui.activities.ActivityMomentsUser;
import com.zenvitor.language.android.ui.activities.ActivityNavigationSettings;
import com.zenvitor.language.android.ui.custom.connection.ControlConnectionState;
import com.zenvitor.language.android.ui.grp_exercise_question.ChatRestrictions;
import com.zenvitor.moment.FeedType;
import com.zenvitor.moment.MomentTasks;
import com.zenvitor.moment.ReportType;
import com.zenvitor.moment.UserRole;
import com.zenvitor.moment.contract.MomentRecord;
import com.zenvitor.moment.contract.ResultCallback2;
import com.zenvitor.moment.model.Audio;
import com.zenvitor.moment.model.Moment;
import com.zenvitor.moment.model.MomentContent;
import com.zenvitor.moment.model.MomentSection;
import com.zenvitor.moment.model.ObjectRef;
import com.zenvitor.moment.model.info.PostData;
import com.zenvitor.moment.tasks.TaskMomentException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@Deprecated
public class FragmentEQItemDetails extends FragmentProfileRemote implements View.OnClickListener,
		KeyEventListener, ControlKeyboardDetector.KeyboardListener, TextItem.TextClickListener,
		ControlConnectionState.ConnectionListener {
	private RecyclerView dataList;
	private EqItemListener listener;
	private View backButton;
	private TextView headerText;
	private MultiTypeRecyclerAdapter adapter;
	private CopyableHolder headerItem;
	private ChatMessageItem momentItem;
	private MomentCommentItem commentItem;
	private MomentCommentItem replyItem;
	private CopyableItem footerItem;
	private ViewStub progressStub;
	private View progressView;
	private ControlSpriteAnimator progressAnimator;
	/**
	 * Supplied by the host activity's item store; holds the moment id, content type, role,
	 * launcher name and reply target that loading, posting and layout all read.
	 */
	private EqItemSession session;
	/**
	 * The loaded post row; null until momentLoadListener delivers. isReady needs it, and
	 * loadMomentIfChanged compares its id with the session's to decide whether to refetch.
	 */
	private ChatMessageItem currentMoment;

	private ChatInputBar inputPanel;
	private ControlKeyboardDetector keyboardDetector;
	/**
	 * Created at field initialisation so it can be handed to ChatInputBar in bindViews; its
	 * methods forward to keyboardDetector, which is assigned later in bindViews, so the bridge
	 * only works once bindViews has finished.
	 */
	private KeyboardBridge keyboardBridge = new KeyboardBridge();
	private View contestOverPanel;
	private HudRootView hudRoot;
	private StyledText noCommentsText;
	/**
	 * Prototype registered for the load-more row; viewMoreItem is the copy currently shown above a
	 * comments page, and is cleared once it is tapped.
	 */
	private ListItemBuilder loadMoreItem;
	private ListItemBuilder viewMoreItem;
	/**
	 * Progress row copied from headerItem and put where the next comments page will land;
	 * applyCommentsPage reads its position and then clears it, so it is non-null only while a page
	 * is pending.
	 */
	private CopyableHolder commentsPlaceholder;
	/**
	 * Taken from the second argument of the refresh callback and used to decide whether a "view
	 * more" row is added to the page.
	 */
	private boolean hasMoreComments = false;
	/**
	 * Blocks overlapping comment requests; set when a load starts and cleared only at the end of
	 * applyCommentsPage.
	 */
	private boolean commentsLoading = false;
	/**
	 * Tells updateView that the list must be rebuilt from scratch; set on view creation and
	 * whenever a different moment is fetched.
	 */
	private boolean needsRefresh = false;
	private Context context;
	/**
	 * The single alert currently open. Most actions open a dialog only when this is null, each
	 * dismiss listener resets it, and liking or posting is refused while it is set.
	 */
	private DialogHolder dialog;
	/**
	 * Non-null while the bottom sheet is showing; showItemMenu refuses to open a second one, and
	 * onDismissed or a failed show clears it.
	 */
	private BottomSheetMenu menu;
	private TranslationManager translator;

	private void refreshVisibleItems() {
		processVisibleItems((LinearLayoutManager) dataList.getLayoutManager(), adapter.getItems());
	}

	private void processVisibleItems(LinearLayoutManager manager,
			List<Positioned> items) {
		int from = manager.findFirstVisibleItemPosition();
		int to = manager.findLastVisibleItemPosition();
		if (from >= 0 && to >= 0) {
			for (; from <= to && from <= items.size(); from++) {
				Positioned item = items.get(from);
				if (item.getType() != 2) {
					item.getType();
				}
			}
		}
	}

	/**
	 * Callback from the host asked to close this screen: back button, a deleted post, or a moment
	 * that cannot be loaded. It is looked up in the host by EqItemListener.class.hashCode() as
	 * key.
	 */
	public interface EqItemListener extends Item {
		void onFinish();
	}

	/**
	 * Creates one TranslationManager on first use, bound to the profile session. Its override
	 * pushes the result into the item: a non-empty translation becomes a MessageText tagged with
	 * the language, while an empty one becomes a MessageText with an empty language carrying the
	 * "no translation" string.
	 */
	private TranslationManager getTranslator() {
		if (translator == null) {
			translator = new TranslationManager(getProfileSession()) {
				@Override
				public void onTranslated(TranslationProvider item, String text,
						String language, String translatedText) {
					super.onTranslated(item, text, language, translatedText);
					if (!TextUtils.isEmpty(translatedText)) {
						item.onMomentUpdated(
								new MessageText(language).withText(translatedText));
					} else {
						item.onMomentUpdated(new MessageText("")
								.withText(ProgramAccess.getStringById(R.string.msg_no_translation)));
					}
				}
			};
		}
		return translator;
	}

	/**
	 * Resolves the user's language code, marks the item as translating, then looks the code up in
	 * the session's language catalog. The catalog name is used when found; otherwise the raw code
	 * is passed on. For example, a code missing from the catalog is sent to translate() exactly as
	 * resolved, with an empty source text.
	 */
	private void translateWithLanguage(TranslationProvider item) {
		String lang = LanguageResolver.getLanguage(getProfileSession());
		// apply translation progress
		item.onMomentUpdated(new MessageText(lang).withProgress(true));

		LanguageInfo languageInfo = getProfileSession().getLanguages().find(lang);
		String full = languageInfo != null ? languageInfo.getName()
				: lang;
		// trigger translation
		getTranslator().translate(item, "", full);
	}

	/**
	 * Builds and shows the per-row action sheet. Menu ids map to actions: -1 unflag, -2 report, -3
	 * delete and -4 ban for admins; 1 delete, 2 reply, 3 report, 4 translate and 6 view profile
	 * for users; 7 raw data for developers. The item is captured as final so the listener acts on
	 * the row that was tapped.
	 */
	private void showItemMenu(final MomentItem item) {
		Activity activity = ProgramAccess.getProgramController()
				.getCurrentActivity();
		// A missing foreground activity or an already open sheet ends the call, so quick repeated
		// taps open only one menu.
		if (activity == null || menu != null) {
			return;
		}

		// hide the keyboard
		keyboardBridge.onHide();

		final String chatID = item.getUserId();
		item.getAuthorName();

		BottomSheetMenu.Listener menuListener = new BottomSheetMenu.Listener() {

			@Override
			public void onItemClick(int id) {
				Activity activity = ProgramAccess.getProgramController()
						.getCurrentActivity();
				switch (id) {
				case -4:
					// admin: ban
					Toast.makeText(ProgramAccess.getAppContext(), "Coming soon...",
							Toast.LENGTH_SHORT).show();
					break;

				// Both delete ids share one path. A blocked program state stops it, and the
				// confirmation opens only when an activity exists and no other dialog is open.
				case -3:
				case 1:
					// admin delete and owner delete
					if (ProgramAccess.getProgramController().isBlocked(true)) {
						return;
					}
					if (activity != null && dialog == null) {
						String strMsg = ProgramAccess.getStringById(R.string.delete_moment_post_confirmation);
						dialog = DialogHelper.showAlert(activity, null,
								strMsg,
								ProgramAccess.getStringById(R.string.yes),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface,
											int which) {
										// A post is deleted with the session's feed type and the
										// screen closes. A comment is deleted from COMMENTS and
										// its row is removed from the list.
										if (item.isPost()) {
											item.delete(session.getType()
													.getType());
											if (listener != null) {
												listener.onFinish();
											}
										} else {
											item.delete(FeedType.COMMENTS);
											// The stored position may be stale if the list changed
											// after the menu opened, so the row is removed only
											// while the index is still in range.
											if (item.getPosition() < adapter
													.getItemCount()) {
												adapter.removeItem(item.getPosition());
												// Check whether we removed last
												// comment
												boolean allDeleted = true;
												List<Positioned> lst = adapter
														.getItems();
												for (int i = 0; i < lst
														.size(); i++) {
													if (lst.get(i).getType() == 2) {
														allDeleted = false;
														break;
													}
												}
												// When no comment rows (type 2) remain, an
												// empty-state row is added. This is skipped while a
												// page is loading, because applyCommentsPage will
												// then put the empty-state row in place of the
												// placeholder itself.
												if (allDeleted
														&& !commentsLoading) {
													adapter.addItem(
															noCommentsText.create(ProgramAccess.getStringById(R.string.there_are_no_any_comments)));
												}
											}
										}
									}
								}, null, null, ProgramAccess.getStringById(R.string.no),
								null);
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialogInterface) {
								FragmentEQItemDetails.this.dialog = null;
							}
						});
						break;
					}
					// Reached when there is no activity or another dialog is already open; the tap
					// does nothing.
					return;

				// Reporting a blocked or deleted author only shows a toast. For a post, reportUser
				// from the base class receives the author id, object type and key.
				case -2:
				case 3: {
					// admin report and user report
					if (item.isAuthorBlocked()) {
						Toast.makeText(ProgramAccess.getAppContext(),
								ProgramAccess.getStringById(R.string.user_was_deleted_or_banned),
								Toast.LENGTH_SHORT).show();
						return;
					}
					if (item.isPost()) {
						reportUser(chatID, item.getObjectType(), item.getObjectKey());
						break;
					}
					item.isComment();
				}
					break;

				// Asks for confirmation, then unflags a post across the ALL feed or a comment in
				// the COMMENTS feed.
				case -1: {
					// admin: remove from reported
					String strMsg = ProgramAccess.getStringById(R.string.ask_unflag_from_reported);
					dialog = DialogHelper.showAlert(activity,
							null, strMsg,
							ProgramAccess.getStringById(R.string.yes), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialogInterface,
										int which) {
									if (item != null) {
										if (item.isPost()) {
											item.unflag(FeedType.ALL);
										} else {
											item.unflag(FeedType.COMMENTS);
										}
									}
								}
							}, null, null, ProgramAccess.getStringById(R.string.no), null);
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialogInterface) {
							FragmentEQItemDetails.this.dialog = null;
						}
					});
				}
					break;

				case 2:
					setReplyTarget(item);
					break;

				case 4:
					translateIfAllowed((TranslationProvider) item);
					break;

				case 5:
					requireLogin(item);
					break;

				case 6:
					loadProfile(chatID);
					break;

				// Shows the item's debug info under a developer title. Both the button and
				// dismissal clear the dialog field.
				case 7:
					// developer: raw object data
					if (ProgramAccess.getProgramController().isBlocked(true)) {
						return;
					}
					if (activity != null && dialog == null) {
						dialog = DialogHelper.showAlert(activity,
								ProgramAccess.getStringById(R.string.object_data_dev_moment), item.getDebugInfo(),
								ProgramAccess.getStringById(R.string.yes), new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialogInterface,
											int which) {
										FragmentEQItemDetails.this.dialog = null;
									}
								}, null, null, null, null);
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialogInterface) {
								FragmentEQItemDetails.this.dialog = null;
							}
						});
						break;
					}
					return;

				default:
					break;
				}
			}

			@Override
			public void onDismissed() {
				menu = null;
			}
		};
		// Rows appear in the order they are added below: admin rows first, then developer, delete,
		// reply, translate, profile and report.
		menu = new BottomSheetMenu(menuListener);

		// Administrator menu constructor
		boolean isAdmin = ProfileHelper.hasFlag(
				getProfileSession(), 4);
		boolean isDeveloper = AppConfig.getInstance().getLocalSettings().isDevMode();

		if (isAdmin) {
			menu.addItem(-1, null,
					ProgramAccess.getStringById(R.string.verify_admin_moment));
			menu.addItem(-2, null,
					ProgramAccess.getStringById(R.string.report_admin_moment));
			menu.addItem(-3, null,
					ProgramAccess.getStringById(R.string.delete_admin_moment));
			menu.addItem(-4, null,
					ProgramAccess.getStringById(R.string.ban_admin_moment));
		}

		if (isDeveloper) {
			menu.addItem(7, null,
					ProgramAccess.getStringById(R.string.object_data_dev_moment));
		}

		// Item owner, or moment owner for comments
		if (item.canDelete()
				||
				(currentMoment.isOwn() && item.isComment())) {
			menu.addItem(1, null, ProgramAccess.getStringById(R.string.delete));
		}

		// Reply needs both the item and the moment to allow it; canReply rejects moments whose
		// input type is 3.
		if (item.canReply() && canReply()) {
			menu.addItem(2, null, ProgramAccess.getStringById(R.string.reply));
		}

		if (!item.isComment() && item.canCopy() && getProfileSession() != null) {
			CodeSets.isKnownCode(chatID);
		}

		// Translate is offered only for a comment with non-empty text, no translation yet (null or
		// empty), no translation running, and no audio.
		if (item.isComment()) {
			boolean isEmpty = true;
			CharSequence itemText = item.getTranslation();
			if (itemText != null) {
				isEmpty = itemText.length() <= 0;
			}
			if (!TextUtils.isEmpty(item.getText()) && isEmpty && !item.isTranslating()
					&& !item.isAudio()) {
				menu.addItem(4, null,
						ProgramAccess.getStringById(R.string.translate));
			}
		}

		if (!item.isOwn()) {
			menu.addItem(6, null,
					ProgramAccess.getStringById(R.string.view_user_profile));
		}

		if (item.canReport()) {
			menu.addItem(3, null,
					ProgramAccess.getStringById(R.string.report));
		}

		// If showing fails, the menu field is reset so a later tap can open the sheet again.
		try {
			menu.show(activity);
		} catch (Exception e) {
			menu = null;
			AppLogger.logThrowable(e);
		}
	}

	/**
	 * Input type 3 is the one updateView maps to audio-only input, and replies are refused for it;
	 * a moment that has not loaded yet also gives false.
	 */
	private boolean canReply() {
		return currentMoment != null
				&& currentMoment.getRecord().getLocation().getLngInfo().getInputType() != 3;
	}

	private void requireLogin(MomentItem item) {
		if (ProgramAccess.getProgramController().isBlocked(true)) {
			return;
		}
	}

	/**
	 * Builds a reference to the target row with its id, author id and name. Replying to a post
	 * uses reference level 0 and panel depth 0. Replying to a comment uses level 1 and depth item
	 * level + 1, so a comment at level 1 gives depth 2.
	 */
	private void setReplyTarget(MomentItem item) {
		ObjectRef ref = new ObjectRef();
		ref.setId(item.getId());
		ref.setUid(item.getUserId());
		ref.setObjectUserName(item.getAuthorName());
		if (item.isPost()) {
			ref.setLevel(0);
			inputPanel.setReplyTarget(0, ref);
		} else {
			ref.setLevel(1);
			inputPanel.setReplyTarget(item.getLevel() + 1, ref);
		}
	}

	/**
	 * Translation from the menu or a comment row runs only while FeatureFlags.isEnabled() returns
	 * true.
	 */
	private void translateIfAllowed(TranslationProvider item) {
		if (FeatureFlags.isEnabled()) {
			translateWithLanguage(item);
		}
	}

	/**
	 * Handles actions raised by the moment row. Like state is delegated to loadProfileData in the
	 * base class. Author taps show a toast for blocked users and open the profile otherwise.
	 */
	private final PostItem.PostItemListener momentActionListener = new PostItem.PostItemListener() {
		@Override
		public boolean setLiked(boolean isRefreshing) {
			return loadProfileData(isRefreshing);
		}

		@Override
		public void onUserClick(ChatMessageItem item) {
			if (item.isAuthorBlocked()) {
				Toast.makeText(ProgramAccess.getAppContext(),
						ProgramAccess.getStringById(R.string.user_was_deleted_or_banned),
						Toast.LENGTH_SHORT).show();
			} else {
				loadProfile(item.getUserId());
			}
		}

		@Override
		public void onAnswersClick(ChatMessageItem item) {
		}

		@Override
		public void onMenuClick(ChatMessageItem item) {
			showItemMenu(item);
		}

		// Liking is refused without a foreground activity or while a dialog is open; otherwise
		// ChatRestrictions decides without prompting.
		@Override
		public boolean isLikeAllowed() {
			Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
			if (activity != null && dialog == null) {
				return ChatRestrictions.canPostNoPrompt(activity,
						getProfileSession());
			}
			return false;
		}

		@Override
		public void onAnswerClick(ChatMessageItem item) {
			setReplyTarget(item);
		}

		@Override
		public void onExerciseRequest(TranslationProvider item) {
			translateWithLanguage(item);
		}
	};

	/**
	 * Handles actions raised by comment and best-answer rows, which both use this listener.
	 */
	private final CommentHolder.CommentListener commentActionListener = new CommentHolder.CommentListener() {
		@Override
		public void onAvatarClick(MomentCommentItem item) {
			if (item.isAuthorBlocked()) {
				Toast.makeText(ProgramAccess.getAppContext(),
						ProgramAccess.getStringById(R.string.user_was_deleted_or_banned),
						Toast.LENGTH_SHORT).show();
			} else {
				loadProfile(item.getUserId());
			}
		}

		@Override
		public boolean isLoggedIn() {
			Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
			return activity != null && dialog == null
					&& ChatRestrictions.canPostNoPrompt(activity,
							getProfileSession());
		}

		// Only exercise contests qualify. The moment owner may pick a winner once the contest has
		// finished and no winner exists, and only a comment that is not their own and can win; any
		// other case shows a toast. The choice is applied locally and shown at once, then written
		// into the record's PostData and sent.
		@Override
		public void onWinnerClick(MomentCommentItem item) {
			final ChatMessageItem moment = currentMoment;
			if (moment != null && moment.getContentType() == ContentType.Exercise && moment.getContest().isContest()) {
				ExpiryChecker expiry = moment.getContest();
				if (moment.isOwn() && expiry.isFinished() && !expiry.hasWinner() && !item.isOwnComment() && item.canWin()) {
					expiry.setWinnerId(item.getId());
					refreshVisibleItems();

					MomentRecord r = moment.getRecord();
					MomentContent c = r.getLocation();
					PostData data = (PostData) c.getLngInfo();
					data.setWinnerId(item.getId());
					c.setLngInfo(data);
					r.setExtraInfo(c);
					Moment m = null;
					try {
						// The record's JSON is reparsed into a Moment for sending. If that throws,
						// the error is logged and nothing is sent, while the local winner stays
						// set.
						m = new Moment(new JSONObject(r.toJObject().toString()));
					} catch (Exception e) {
						AppLogger.logThrowable(e);
					}
					if (m != null) {
						getMomentTasks().fetchPost(m,
								new ResultCallback2<Moment>() {
									@Override
									public void onError(TaskMomentException ex) {
										super.onError(ex);
										// Undoes the local winner choice and refreshes the rows,
										// then shows an apology dialog if no other dialog is open.
										moment.getContest().setWinnerId(0L);
										refreshVisibleItems();
										FragmentActivity activity = getActivity();
										if (activity != null && dialog == null) {
											dialog = DialogHelper.showViewDialog(activity,
													null, ProgramAccess.getStringById(R.string.sorry_we_cant_mark_this_comment_as_best_right_now),
													ProgramAccess.getStringById(R.string.ok), null, null, null);
											dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
												@Override
												public void onDismiss(
														DialogInterface dialogInterface) {
													FragmentEQItemDetails.this.dialog = null;
												}
											});
										}
									}
								});
					}
				} else {
					Toast.makeText(ProgramAccess.getAppContext(),
							R.string.cannot_choose_winner, Toast.LENGTH_LONG)
							.show();
				}
			}
		}

		@Override
		public void onItemClick(MomentCommentItem item) {
			showItemMenu(item);
		}

		@Override
		public void onServerEntityClick(TranslationProvider item) {
			translateIfAllowed(item);
		}

	};

	/**
	 * Receives the fetched moment. Results are ignored when no session exists. An empty or null
	 * list means the moment is gone, a null first element or an error means it could not be
	 * loaded, and both close the screen after a toast. Otherwise the first moment becomes the post
	 * row, is reported as read, and the contest panel and list are refreshed.
	 */
	private ResultCallback2<Moment> momentLoadListener = new ResultCallback2<Moment>() {
		@Override
		public void onResults(List<Moment> result, boolean fromServer) {
			if (session == null) {
				return;
			}
			if (result != null && !result.isEmpty()) {
				Moment moment = result.get(0);

				hideLoading();
				// show post
				if (moment != null) {
					currentMoment = momentItem.create(moment, session.getType());
					if (currentMoment != null) {
						currentMoment.reportRead();
					}
					updateContestOver();
					updateView();
				} else {
					Toast.makeText(ProgramAccess.getAppContext(),
							ProgramAccess.getStringById(R.string.sorry_we_cant_load_this_post_right_now),
							Toast.LENGTH_SHORT).show();
					if (listener != null) {
						listener.onFinish();
					}
				}

			} else {
				Toast.makeText(ProgramAccess.getAppContext(),
						ProgramAccess.getStringById(R.string.this_moment_is_not_longer_available),
						Toast.LENGTH_SHORT).show();
				if (listener != null) {
					listener.onFinish();
				}
			}
		}

		@Override
		public void onError(TaskMomentException e) {
			super.onError(e);
			Toast.makeText(ProgramAccess.getAppContext(),
					ProgramAccess.getStringById(R.string.sorry_we_cant_load_this_post_right_now),
					Toast.LENGTH_SHORT).show();
			if (listener != null) {
				listener.onFinish();
			}
		}
	};

	/**
	 * Delivers a comments page. The second flag sets hasMoreComments. On error an empty page is
	 * passed on, which applyCommentsPage turns into the empty-state row or removes the
	 * placeholder.
	 */
	private ResultCallback2<MomentSection> commentsRefreshListener = new ResultCallback2<MomentSection>() {
		@Override
		public void onResults(List<MomentSection> lst,
				boolean onServer) {
			hasMoreComments = onServer;
			applyCommentsPage(lst);
		}

		@Override
		public void onError(TaskMomentException e) {
			super.onError(e);
			onResults(null, false);
		}
	};

	private ResultCallback2<MomentSection> commentsLoadListener = new ResultCallback2<MomentSection>() {
		@Override
		public void onResults(List<MomentSection> result,
				boolean fromServer) {
		}

		@Override
		public void onError(TaskMomentException e) {
			super.onError(e);
			onResults(null, false);
		}
	};

	/**
	 * Adds newly arrived comments to the list. On error the null list makes insertComments return
	 * at once.
	 */
	private ResultCallback2<Moment> commentsAppendListener = new ResultCallback2<Moment>() {
		@Override
		public void onResults(List<Moment> result, boolean fromServer) {
			insertComments(result, fromServer);
		}

		@Override
		public void onError(TaskMomentException e) {
			super.onError(e);
			onResults(null, false);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_eqitemdetails,
				container, false);
	}

	/**
	 * Order matters: context must be set before bindViews builds the input bar, views must be
	 * bound before setupList uses them, and the adapter must exist before loadMomentIfChanged
	 * clears it.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		context = view.getContext();
		// Set so the first updateView rebuilds the list.
		needsRefresh = true;

		FragmentActivity activity = getActivity();
		// The listener and session come only from a host that implements ItemHost.
		if (activity instanceof ItemHost) {
			ItemHost actItems = (ItemHost) activity;
			listener = (EqItemListener) actItems.getItem(EqItemListener.class.hashCode());
			session = (EqItemSession) actItems.getItemStore();
		}

		bindViews(view);
		setupList(view);

		// start loading
		loadMomentIfChanged();
	}

	/**
	 * The input bar receives keyboardBridge before keyboardDetector is assigned, so keyboard calls
	 * through the bridge only work after this method returns.
	 */
	protected void bindViews(View view) {
		backButton = view.findViewById(R.id.btnBack);
		headerText = (TextView) view.findViewById(R.id.txtHeader);
		dataList = (RecyclerView) view.findViewById(R.id.listData);
		contestOverPanel = view.findViewById(R.id.pnlContestOver);
		hudRoot = (HudRootView) view.findViewById(R.id.pnlHudRoot);
		progressStub = (ViewStub) view
				.findViewById(R.id.viewStubProgressInProcess);
		inputPanel = new ChatInputBar(getProfileSession(),
				view.findViewById(R.id.viewInputComment),
				view.findViewById(R.id.pnlSuggestions), context, hudRoot,
				keyboardBridge);
		keyboardDetector = (ControlKeyboardDetector) view
				.findViewById(R.id.keyboardDetector);
	}

	/**
	 * Sets the header by content type and registers one factory per row type: 0 progress, 1
	 * moment, 6 best answer, 2 comment, 3 empty state, 4 footer and 5 load more. The prototypes
	 * kept in fields are later copied or create()d to make rows of that type.
	 */
	protected void setupList(View view) {
		headerText.setText(ProgramAccess.getStringById(session.getType() == ContentType.Exercise
				? R.string.more_on_this_exercise
				: R.string.more_on_this_question));
		backButton.setOnClickListener(this);
		adapter = new MultiTypeRecyclerAdapter(context);

		// progress item
		adapter.registerFactory(
				headerItem = new CopyableHolder(0),
				new ProgressItemView(context));

		// moments display item
		adapter.registerFactory(
				momentItem = new ChatMessageItem(getProfileSession(), 1),
				new PostItem(context, getProfileSession(),
						momentActionListener, hudRoot).setSelectable(false).setExpanded(false));

		// best answer item
		adapter.registerFactory(
				replyItem = new MomentCommentItem(getProfileSession(), 6),
				new CommentHolder(context, getProfileSession(),
						commentActionListener).setSelectable(true));

		// comment display item
		adapter.registerFactory(
				commentItem = new MomentCommentItem(getProfileSession(), 2),
				new CommentHolder(context, getProfileSession(),
						commentActionListener).setSelectable(true));

		// comments not found
		adapter.registerFactory(
				noCommentsText = new StyledText(3),
				new InfoListItem(context));

		// footer
		adapter.registerFactory(
				footerItem = new CopyableItem(4),
				new BorderItemView(context, ProgramAccess.getResources()
						.getDimensionPixelSize(R.dimen.indent_10)));

		// comment load more item
		adapter.registerFactory(
				loadMoreItem = new ListItemBuilder(5),
				new TextItem(context, R.layout.layout_moments_btnloadmore)
						.setListener(this));

		dataList.setNestedScrollingEnabled(false);
		dataList.setLayoutManager(new LinearLayoutManager(context,
				LinearLayoutManager.VERTICAL, false));
		DividerItemDecoration2 divider = new DividerItemDecoration2(context, LinearLayoutManager.VERTICAL).setStartOffset(2);
		divider.setDrawable(ProgramAccess.getDrawableById(R.drawable.divider_momentcomments));
		dataList.addItemDecoration(divider);
		dataList.setAdapter(adapter);

		// Voice comments run only when posting is allowed. They store the local file path as the
		// audio URL, queue the file for upload through the session's upload queue, then submit the
		// comment. Text comments are submitted under the same check.
		inputPanel.setListener(new ChatInputBar.ChatInputListener() {
			@Override
			public void onVoiceSent(DefaultFileAttachment file,
					MomentMessage message) {
				if (!canPostNow()) {
					return;
				}
				Audio audio = new Audio();
				audio.setDuration(file.getDuration());
				String key = file.getFile().getAbsolutePath();
				audio.setUrl(key);
				PendingFile pendingFile = new PendingFile();
				pendingFile.setRequest(new MediaRequest().setFullUrl(key).setDuration(Integer.valueOf(file.getDuration()))
						.setName(file.getFile().getName())
						.setFileType(Integer.valueOf(2)));
				getProfileSession().getUploadQueue()
						.queueTask(pendingFile);
				submitComment(audio, message);
			}

			@Override
			public void onTextSent(MomentMessage message) {
				if (canPostNow()) {
					submitComment(null, message);
				}
			}
		});

		// Registers this fragment with the detector through the bridge, so keyboard show, hide and
		// height changes reach the input panel.
		keyboardBridge.onKeyboardStateChanged(this);
	}

	/**
	 * Posting requires an attached activity, no open dialog, and a silent ChatRestrictions check.
	 */
	private boolean canPostNow() {
		FragmentActivity activity = getActivity();
		return activity != null && dialog == null
				&& ChatRestrictions.canCreatePostSilently(activity,
						getProfileSession());
	}

	/**
	 * Does nothing when neither audio nor a message is given. The role comes from the session, but
	 * when the screen was opened from the settings or user moments screens it is recomputed from
	 * the moment's locale. The comment is sent for the session's moment id, then the contest panel
	 * is refreshed.
	 */
	private void submitComment(Audio audio, MomentMessage data) {
		if (audio == null && data == null)
			return;
		int role = session.getRole().getValue();
		if (isOpenedFromSettings() && currentMoment != null) {
			role = resolveRole(currentMoment.getRecord(), role);
		}
		getMomentTasks().sendFeedback(audio, data, role,
				session.getMomentId(), commentsLoadListener);
		updateContestOver();
	}

	/**
	 * Changes the role only when the current user does not own the moment and the moment has a
	 * non-empty locale. The teacher locales are checked first and the student locales second, so a
	 * locale in both lists gives STUDENT. In every other case the given role is returned
	 * unchanged.
	 */
	public int resolveRole(MomentRecord moment, int role) {
		if (moment != null
				&& !moment.getOwnerKey().equals(getProfileSession().getUserKey())) {
			// current user is not owner of the moment
			String locale = moment.getLocale();
			if (!StringUtils.isEmpty((CharSequence) locale)) {
				ProfileDetails profile = getProfileSession().getDetails();
				// check teacher locales
				for (LocaleRecord lr : profile.getTeacherLocales()) {
					if (lr.getLocale().equals(locale)) {
						role = UserRole.TEACHER.getValue();
						break;
					}
				}
				// check student locales
				for (LocaleRecord lr : profile.getStudentLocales()) {
					if (lr.getLocale().equals(locale)) {
						role = UserRole.STUDENT.getValue();
						break;
					}
				}
			}
		}
		return role;
	}

	/**
	 * Compares the stored launcher name with the simple class names of the two launching
	 * activities; a null name gives false.
	 */
	private boolean isOpenedFromSettings() {
		String launcherClassName = session.getLauncherName();
		return launcherClassName != null && (launcherClassName.equals(ActivityNavigationSettings.class.getSimpleName()) ||
				launcherClassName.equals(ActivityMomentsUser.class.getSimpleName()));
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		if (viewId == backButton.getId()) {
			if (listener != null)
				listener.onFinish();
		}
	}

	/**
	 * Replaces the tapped "view more" row in place with a new placeholder and forgets that row so
	 * it is not reused. It then requests the next page, using the object key of the first comment
	 * row as the cursor.
	 */
	private void loadMoreComments() {
		if (commentsLoading) {
			return;
		}
		commentsLoading = true;
		adapter.setItem(viewMoreItem.getPosition(), commentsPlaceholder = headerItem.copy());
		viewMoreItem = null;
		requestComments(10, getReplyText());
	}

	/**
	 * Refetches when no moment is loaded or the session now names a different id; the same id does
	 * nothing. The list is cleared and the spinner shown only once views are bound, which
	 * headerText being non-null indicates.
	 */
	private void loadMomentIfChanged() {
		boolean reload = currentMoment == null
				|| !currentMoment.getMomentId().equals(
						session.getMomentId());
		if (reload) {
			currentMoment = null;
			needsRefresh = true;
			if (headerText != null) {
				adapter.clearItems();
				showLoading();
			}
			getMomentTasks().fetchById(
					session.getMomentId(),
					momentLoadListener);
		}
	}

	private MomentTasks getMomentTasks() {
		return getProfileSession().getMomentChatConnection().getSchedule();

	}

	/**
	 * Comment loading and view updates need a session, a loaded moment and bound views.
	 */
	private boolean isReady() {
		return session != null && currentMoment != null
				&& headerText != null;
	}

	/**
	 * Appends the placeholder after the moment and footer rows, then requests the first page with
	 * an empty cursor.
	 */
	private void loadComments() {
		if (commentsLoading) {
			return;
		}
		if (isReady()) {
			commentsLoading = true;
			List<Positioned> items = new ArrayList<>();
			items.add(commentsPlaceholder = headerItem.copy());
			adapter.addItems(items);
			requestComments(10, "");
		}
	}

	/**
	 * Turns moments into comment rows. With more than one row present, it scans upward from the
	 * last row. The first row of type 0, 5 or 2 found has the new rows inserted after it, while an
	 * empty-state row (type 3) found first is replaced. For example, [moment, footer, empty] has
	 * index 2 replaced, and [moment, footer, comment] gets the new rows at index 3.
	 */
	private void insertComments(List<Moment> moments, boolean fromServer) {
		if (moments == null || moments.isEmpty()) {
			return;
		}
		List<Positioned> items = new ArrayList<>(moments.size());
		for (Moment m : moments) {
			items.add(commentItem.create(m, currentMoment));
		}
		if (adapter.getItemCount() > 1) {
			List<Positioned> lst = adapter.getItems();
			Positioned insertAfter = null;
			Positioned placeholder = null;
			for (int i = lst.size() - 1; i >= 0; i--) {
				Positioned item = lst.get(i);
				int type = item.getType();
				if (type == 0 || type == 5 || type == 2) {
					insertAfter = item;
					break;
				}
				if (type == 3) {
					placeholder = item;
					break;
				}
			}
			if (placeholder != null) {
				adapter.replaceItems(placeholder.getPosition(), items);
				return;
			}
			if (insertAfter != null) {
				adapter.insertItems(insertAfter.getPosition() + 1, items);
			}
		}
	}

	/**
	 * Ignored unless a load is pending, and applied only while the placeholder's position is still
	 * inside the list. An empty page turns the placeholder into the empty-state row when no
	 * comments exist, and removes it otherwise. A non-empty page builds rows from the first
	 * section and replaces the placeholder with them.
	 */
	private void applyCommentsPage(List<MomentSection> sections) {
		if (!commentsLoading) {
			return;
		}
		if (commentsPlaceholder != null && commentsPlaceholder.getPosition() < adapter.getItemCount()) {
			if (sections == null || sections.size() <= 0 || sections.get(0).getMoments().isEmpty()) {
				boolean noComments = true;
				for (Positioned item : adapter.getItems()) {
					if (item.getType() == 2) {
						noComments = false;
						break;
					}
				}
				if (noComments) {
					adapter.setItem(commentsPlaceholder.getPosition(),
							noCommentsText.create(ProgramAccess.getStringById(R.string.there_are_no_any_comments)));
				} else {
					adapter.removeItem(commentsPlaceholder.getPosition());
				}
			} else {
				MomentSection section = sections.get(0);
				List<Moment> moments = section.getMoments();
				List<Positioned> items = new ArrayList<>(moments.size());
				for (Moment m : moments) {
					items.add(commentItem.create(m, currentMoment));
				}
				// The "view more" row goes at index 0 of the page, so it sits above the comments
				// that replace the placeholder. Its type 0 is what onTextClick reacts to.
				if (hasMoreComments) {
					items.add(0, viewMoreItem = loadMoreItem.copy().setType(0)
							.setLabel(ProgramAccess.getStringById(R.string.view_more)));
				}
				// show the chosen best answer under the moment
				if (currentMoment.getContentType() == ContentType.Exercise && currentMoment.getContest().hasWinner()) {
					Moment winner = section.getMoment();
					if (!winner.isRemoved() && adapter.getItemCount() > 0 && adapter.getItemViewType(1) != 6) {
						adapter.insertItem(1, replyItem.create(winner, currentMoment));
					}
				}
				adapter.replaceItems(commentsPlaceholder.getPosition(), items);
			}
			commentsPlaceholder = null;
		}
		// Cleared even when the placeholder is gone, so a later load can start.
		commentsLoading = false;
	}

	/**
	 * Returns the object key of the first comment row, or "" when the list has none;
	 * loadMoreComments uses it as the paging cursor.
	 */
	private String getReplyText() {
		String text = "";
		List<Positioned> lst = adapter.getItems();
		for (Positioned i : lst) {
			if (i.getType() == 2) {
				MomentCommentItem reply = (MomentCommentItem) i;
				text = reply.getObjectKey();
				break;
			}
		}
		return text;
	}

	private void requestComments(int count, String cursor) {
		if (isReady()) {
			commentsLoading = true;
			session.getCommentsQuery();
			ReportType.REPORT.getValue();
		}
	}

	/**
	 * Keyboard tracking starts here and stops in onPause. The spinner is shown while no moment has
	 * loaded yet.
	 */
	@Override
	protected void onProfileReady(ProfileSession profile) {
		super.onProfileReady(profile);
		keyboardDetector.startTracking();
		if (currentMoment == null)
			showLoading();
		updateView();
	}

	/**
	 * Reports the moment as read again when leaving the screen.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (currentMoment != null) {
			currentMoment.reportRead();
		}
		keyboardDetector.stopTracking();
	}

	@Override
	public int getListSize() {
		return 0;
	}

	/**
	 * Rebuilds only when a refresh is due and no page is loading: the list is cleared, the moment
	 * and footer are added, then comment loading starts. The input mode follows the moment's input
	 * type: 2 is text, 3 is audio, anything else is default. A reply target stored in the session
	 * is applied at depth 0 on every call.
	 */
	private void updateView() {
		if (!isReady()) {
			return;
		}
		if (!commentsLoading && needsRefresh) {
			adapter.clearItems();
			setHeaderItems();
			loadComments();
		}
		switch (currentMoment.getRecord().getLocation().getLngInfo().getInputType()) {
		case 2:
			inputPanel.setInputMode(ChatInputBar.InputMode.TEXT);
			break;
		case 3:
			inputPanel.setInputMode(ChatInputBar.InputMode.AUDIO);
			break;
		default:
			inputPanel.setInputMode(ChatInputBar.InputMode.DEFAULT);
			break;
		}
		ObjectRef reply = session.getReplyTarget();
		if (reply != null) {
			inputPanel.setReplyTarget(0, reply);
		}
		needsRefresh = false;
	}

	/**
	 * The input bar is hidden and the "contest over" panel shown only for a contest that has
	 * finished. Non-contest moments, running contests and an unloaded moment all keep the input
	 * visible.
	 */
	private void updateContestOver() {
		if (currentMoment == null || !currentMoment.getContest().isContest()) {
			inputPanel.setPanelVisibility(View.VISIBLE);
			contestOverPanel.setVisibility(View.GONE);
		} else if (currentMoment.getContest().isFinished()) {
			inputPanel.setPanelVisibility(View.GONE);
			contestOverPanel.setVisibility(View.VISIBLE);
		} else {
			inputPanel.setPanelVisibility(View.VISIBLE);
			contestOverPanel.setVisibility(View.GONE);
		}
	}

	/**
	 * A fresh footer copy is added each time so the row is a new object; loadComments appends the
	 * placeholder after it.
	 */
	private void setHeaderItems() {
		List<Positioned> list = new ArrayList<>();
		list.add(currentMoment);
		list.add(footerItem.copy());
		adapter.addItems(list);
	}

	/**
	 * A ViewStub can be inflated only once, so the inflated view and its animator are kept and
	 * reused on later calls.
	 */
	@Override
	protected void showLoading() {
		if (progressView == null) {
			progressView = progressStub.inflate();
			progressAnimator = (ControlSpriteAnimator) progressView
					.findViewById(R.id.progress);
			progressAnimator.setProgressStyle(SpriteAnimatorPreset
					.createDefault());
		}
		progressView.setVisibility(View.VISIBLE);
		progressAnimator.start();
	}

	@Override
	protected void hideLoading() {
		if (progressView != null)
			progressView.setVisibility(View.GONE);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Back first closes a visible keyboard; if no keyboard is shown, the input panel may consume
	 * it. A false result leaves the key to the host.
	 */
	@Override
	public boolean onKey(int keyCode, KeyEvent keyEvent) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (keyboardDetector.getCurrentKeyboardState() == ControlKeyboardDetector.KeyboardState.SHOWN) {
				keyboardDetector.hideKeyboard();
				result = true;
			}
			if (!result) {
				result = inputPanel.handleBackPressed();
			}
		}
		return result;
	}

	@Override
	public void onKeyboardShown() {
		inputPanel.onKeyboardShown();
	}

	@Override
	public void onKeyboardHidden() {
		inputPanel.onKeyboardHidden();
	}

	@Override
	public void onHeightChanged(int height) {
		inputPanel.onHeightChanged(height);
	}

	/**
	 * Adapts the keyboard detector to the listener interface ChatInputBar expects, forwarding each
	 * call directly.
	 */
	private class KeyboardBridge implements KeyboardListener {

		@Override
		public void onKeyboardStateChanged(ControlKeyboardDetector.KeyboardListener listener) {
			keyboardDetector.addListener(listener);
		}

		@Override
		public ControlKeyboardDetector.KeyboardState getKeyboardMode() {
			return keyboardDetector.getCurrentKeyboardState();
		}

		@Override
		public void onShow() {
			keyboardDetector.showKeyboard();
		}

		@Override
		public void onHide() {
			keyboardDetector.hideKeyboard();
		}

		@Override
		public int getKeyboardHeight() {
			return keyboardDetector.getKeyboardHeight();
		}
	}

	@Override
	protected String getReportSource() {
		return "FM";
	}

	/**
	 * Only rows of type 0 react. The "view more" copy is given type 0 in applyCommentsPage.
	 */
	@Override
	public void onTextClick(ListItemBuilder item) {
		if (item.getType() == 0) {
			loadMoreComments();
		}
	}

	@Override
	public void onRetryClick() {
		checkAttached();
	}

	@Override
	public void onReconnect() {
		checkAttached();
	}

	/**
	 * Each loading change re-checks the session's moment id; a refetch happens only when it
	 * changed or nothing is loaded.
	 */
	@Override
	public void onLoadingChanged(boolean isLoading) {
		loadMomentIfChanged();
	}

	private void checkAttached() {
		if (!isAdded()) {
			return;
		}
		getActivity();
	}
}
