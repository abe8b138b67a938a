/*
 * Shows a paged feed of moments in a RecyclerView, with pull-to-refresh, loading more at the end
 * of the list, a per-post action menu and translation. When the search filter matches All and the
 * location check is true, an info text replaces the list. Loading runs from onProfileReady, a
 * swipe, a scroll or the version listener, through loadFeed and loadFeedPage to requestPosts. The
 * server replies arrive in reloadCallback or loadMoreCallback and are written to the adapter by
 * onFeedLoaded. These steps share the loading, clearOnLoad, hasMore and loadingMoreItem fields,
 * and each new load is refused while loading is true.
 */
package com.zenvitor.language.android.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.common.text.Positioned;
import com.zenvitor.android.common.text.StyledText;
import com.zenvitor.android.common.ui.controls.ControlSpriteAnimator;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.dialogs.DialogHolder;
import com.zenvitor.android.common.ui.menu.BottomSheetMenu;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.MultiTypeRecyclerAdapter;
import com.zenvitor.language.android.chatitem.ChatMessageItem;
import com.zenvitor.language.android.chatitem.CopyableHolder;
import com.zenvitor.language.android.chatitem.MessageText;
import com.zenvitor.language.android.controllers.InfoListItem;
import com.zenvitor.language.android.controllers.PostItem;
import com.zenvitor.language.android.controllers.ProgressItemView;
import com.zenvitor.language.android.entities.profile.ProfileHelper;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppInfo;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.DividerItemDecoration2;
import com.zenvitor.language.android.help_classes.FeatureFlags;
import com.zenvitor.language.android.help_classes.MomentSearchFilter;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.SpriteAnimatorPreset;
import com.zenvitor.language.android.help_classes.VersionInfoHandler;
import com.zenvitor.language.android.help_classes.cache.DataRepository;
import com.zenvitor.language.android.help_classes.cache.ResultListener;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.help_classes.feed.ContentType;
import com.zenvitor.language.android.servers.translate.LanguageResolver;
import com.zenvitor.language.android.servers.translate.TranslationManager;
import com.zenvitor.language.android.servers.translate.TranslationProvider;
import com.zenvitor.language.android.servers.web.catalog.LanguageInfo;
import com.zenvitor.language.android.ui.custom.ScrollDirectionListener;
import com.zenvitor.language.android.ui.grp_exercise_question.ChatRestrictions;
import com.zenvitor.chat.conversation.CodeSets;
import com.zenvitor.moment.FeedType;
import com.zenvitor.moment.FeedFilter;
import com.zenvitor.moment.UserRole;
import com.zenvitor.moment.contract.Marker;
import com.zenvitor.moment.contract.ResultCallback2;
import com.zenvitor.moment.model.Moment;
import com.zenvitor.moment.model.ObjectRef;
import com.zenvitor.moment.tasks.TaskMomentException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@Deprecated
public class FragmentEQFeeds extends FragmentProfileRemote {

	/**
	 * Feed types marked for a reload the next time they are shown. The set is static, so every
	 * instance shares it; setUserVisibleHint and onProfileReady remove the current type after
	 * acting on it.
	 */
	public static Set<FeedType> pendingRefreshIds = new HashSet<FeedType>();
	/**
	 * Bundle key for the feedType value. onSaveInstanceState writes it and onViewCreated reads it
	 * back.
	 */
	public static String KEY_TYPE = "t";
	/**
	 * Bundle key for the filter value, used in the same save and restore pair as KEY_TYPE.
	 */
	public static String KEY_FILTER = "r";

	private VersionChecker versionChecker = new VersionChecker();

	/**
	 * Switches between the feed and the info text for the All filter, and listens to
	 * VersionInfoHandler while registered so the view follows changes to the location check.
	 */
	private class VersionChecker {
		private VersionInfoHandler.VersionInfoListener listener = new VersionInfoHandler.VersionInfoListener() {
			@Override
			public void onVersionChanged() {
				// Only the All filter reacts to version changes; under other filters the feed
				// stays as it is.
				if (!isAllFeedEnabled()) {
					return;
				}
				// Acts only when the location check differs from the last applied state, so
				// repeated notifications with the same value do nothing.
				if (updateShown != isLocationEnabled()) {
					updateShown = isLocationEnabled();

					if (updateShown) {
						setLoadingState(false);
						// Empties the list so no posts remain behind the prompt.
						adapter.clearItems();
						showUpdatePrompt();

						final FragmentActivity activity = getActivity();
						if (activity != null) {
							// While activeDialog is non-null, other dialogs are not opened and
							// isLikeAllowed() returns false. The dismiss listener resets it.
							activeDialog = DialogHelper.showAlert(activity, null, ProgramAccess.getString(R.string.for_using_location_feature_update_your_build), ProgramAccess.getString(R.string.ok), null, null, null, ProgramAccess.getString(R.string.update), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									AppInfo.Version.canShare();
								}
							});
							activeDialog.setCanceledOnTouchOutside(false);
							activeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									activeDialog = null;
								}
							});
						}
					} else {
						// Back from the prompt: the list is shown again, and with clear false the
						// adapter is replaced by a single progress row until the first page
						// arrives.
						showFeed();
						loadFeed(false, false);
					}
				}
			}
		};
		/**
		 * Last applied prompt state. It starts false, so the first true value from the listener
		 * shows the prompt.
		 */
		boolean updateShown = false;

		/**
		 * Returns true when the feed may load and false when the prompt is shown. loadFeed,
		 * setUserVisibleHint and onProfileReady start loads only on true.
		 */
		private boolean refreshUpdateState() {
			if (FragmentEQFeeds.this.isAllFeedEnabled() && isLocationEnabled()) {
				updateShown = true;
				setLoadingState(false);
				showUpdatePrompt();
				return false;
			} else {
				updateShown = false;
				showFeed();
				return true;
			}
		}

		private boolean isLocationEnabled() {
			return FeatureFlags.hasFlag32768();
		}

		private void showFeed() {
			// infoText is null until initViews runs, so calls made before the view exists are
			// ignored.
			if (infoText == null) {
				return;
			}
			infoText.setVisibility(View.GONE);
			feedList.setVisibility(View.VISIBLE);
			swipeRefresh.setEnabled(true);
		}

		private void showUpdatePrompt() {
			if (infoText == null) {
				return;
			}
			infoText.setVisibility(View.VISIBLE);
			feedList.setVisibility(View.GONE);
			swipeRefresh.setRefreshing(false);
			swipeRefresh.setEnabled(false);
		}

		private void unregister() {
			// Only the All filter adds or removes the listener, and register and unregister use
			// the same condition.
			if (isAllFeedEnabled()) {
				VersionInfoHandler.INSTANCE.removeListener(listener);
			}
		}

		public void register() {
			if (isAllFeedEnabled()) {
				VersionInfoHandler.INSTANCE.addListener(listener);
			}
		}
	}

	private ContentType feedType;
	private UserRole filter;
	private HudRootView hudRoot;
	private ViewStub progressStub;
	private View progressView;
	private ControlSpriteAnimator progressAnimator;
	private BottomSheetMenu actionMenu;
	private DialogHolder activeDialog;

	private TextView infoText;
	private CopyableHolder progressItem;
	private ChatMessageItem userItem;

	private StyledText noPostsItem;
	private CopyableHolder loadingMoreItem;
	private SwipeRefreshLayout swipeRefresh;
	private RecyclerView feedList;
	private MultiTypeRecyclerAdapter adapter;
	private TranslationManager translator;

	private boolean autoRefreshActive;
	private boolean hasMore = false;
	private boolean loading = false;
	private boolean clearOnLoad = false;

	private boolean firstLoad = true;
	private boolean resumed = false;
	private String pendingPostId;
	private int pendingPosition;
	/**
	 * Runs autoRefreshTask on the thread that constructed the fragment.
	 */
	private Handler timeoutHandler = new Handler();
	// Touches the visible items and re-posts itself every minute while active.
	private Runnable autoRefreshTask = new Runnable() {
		@Override
		public void run() {
			if (!autoRefreshActive)
				return;

			final LinearLayoutManager lv = (LinearLayoutManager) feedList.getLayoutManager();
			int firstVisible = lv.findFirstVisibleItemPosition();
			int lastVisible = lv.findLastVisibleItemPosition();
			// The layout manager reports -1 when nothing is visible. The loop is also bounded by
			// items.size(), so a list that has shrunk is not read past its end.
			if (firstVisible >= 0 && lastVisible >= 0) {
				List<Positioned> items = adapter.getItems();
				while (firstVisible <= lastVisible && firstVisible < items.size()) {
					items.get(firstVisible).getCode();
					firstVisible++;
				}
			}

			// Checked again after the loop, so a stopAutoRefresh call ends the one-minute cycle
			// instead of being undone here.
			if (autoRefreshActive) {
				startAutoRefresh();
			}
		}
	};

	private final Marker momentEvents = new Marker() {
	};

	/**
	 * Receives clicks and requests from the PostItem rows that initViews registers for row code 1.
	 */
	private PostItem.PostItemListener itemListener = new PostItem.PostItemListener() {

		@Override
		public void onUserClick(final ChatMessageItem message) {
			if (message.isUserDeletedOrBanned()) {
				Toast.makeText(ProgramAccess.getContext(), ProgramAccess.getString(R.string.user_was_deleted_or_banned), Toast.LENGTH_SHORT).show();
			} else {
				loadProfile(message.getUserInfo());
			}
		}

		@Override
		public void onAnswersClick(ChatMessageItem message) {
			// Remembers the opened post, so that onProfileReady can find it again on return and
			// refresh or remove it.
			pendingPosition = message.getIndex();
			pendingPostId = message.getMessageId();
		}

		@Override
		public void onAnswerClick(ChatMessageItem message) {
			prepareReply(message);
		}

		@Override
		public void onExerciseRequest(final TranslationProvider conversationItem) {
			// First shows a flagged placeholder text in the source language. It then asks for a
			// translation into the language's short name, or the raw code when the repository has
			// no LanguageInfo for it. The result comes back through getTranslator.
			final ProfileSession profile = getProfileSession();
			final String sourceLang = LanguageResolver.getLanguage(profile);
			conversationItem.onMomentUpdated(new MessageText(sourceLang).setFlag(true));
			final LanguageInfo li = profile.getDataRepository().getLanguageInfo(sourceLang);
			getTranslator().translate(conversationItem, "", li != null ? li.getShortName() : sourceLang);
		}

		@Override
		public void onMenuClick(final ChatMessageItem message) {

			final Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
			if (activity == null) {
				return;
			}

			// While actionMenu is set, further clicks do nothing. onDismissed clears it, and the
			// menu is rebuilt for the clicked message on each opening.
			if (actionMenu == null) {
				final String userId = message.getUserInfo();
				actionMenu = new BottomSheetMenu(new BottomSheetMenu.Listener() {

					@Override
					public void onItemClick(int menuId) {
						handleMenuAction(menuId, message);
					}

					@Override
					public void onDismissed() {
						actionMenu = null;
					}
				});

				// Admin items use negative ids. handleMenuAction routes -3 together with delete
				// (1) and -2 together with report (3).
				final boolean isAdmin = ProfileHelper.hasFlagsAo(getProfileState(), 4);
				boolean devView = AppConfig.getInstance().getLocalSettings().getStLong();
				if (isAdmin) {
					actionMenu.addItem(-1, null, ProgramAccess.getString(R.string.verify_admin_moment));
					actionMenu.addItem(-2, null, ProgramAccess.getString(R.string.report_admin_moment));
					actionMenu.addItem(-3, null, ProgramAccess.getString(R.string.delete_admin_moment));
					actionMenu.addItem(-4, null, ProgramAccess.getString(R.string.ban_admin_moment));
				}

				if (devView)
					actionMenu.addItem(8, null, ProgramAccess.getString(R.string.object_data_dev_moment));

				if (message.canDelete()) {
					actionMenu.addItem(1, null, ProgramAccess.getString(R.string.delete));
				}

				if (message.canReply()) {
					actionMenu.addItem(2, null, ProgramAccess.getString(R.string.reply));
				}

				if (!message.isOtherView() && message.isStranger() && getProfileState() != null) {
					CodeSets.isKnownCode(userId);
				}

				if (!message.isMine()) {
					actionMenu.addItem(7, null, ProgramAccess.getString(R.string.view_user_profile));
				}

				if (message.canReport()) {
					actionMenu.addItem(3, null, ProgramAccess.getString(R.string.report));
				}

				// If showing the menu fails, actionMenu is reset so later clicks can open a new
				// one.
				try {
					actionMenu.show(activity);
				} catch (Exception e) {
					actionMenu = null;
					AppLogger.logThrowable(e);
				}

			}
		}

		@Override
		public boolean setLiked(boolean isLiked) {
			return loadProfileData(isLiked);
		}

		@Override
		public boolean isLikeAllowed() {
			Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
			// A like is allowed only with a current activity, no dialog open, and ChatRestrictions
			// permitting a post without a prompt.
			return activity != null && activeDialog == null && ChatRestrictions.canPostNoPrompt(activity, getProfileSession());
		}

	};

	/**
	 * Handles pages requested with history true, the first load from onProfileReady. After the
	 * page is shown, it chains loadFeed(true, false), which fetches all the latest posts with
	 * clearOnLoad set.
	 */
	private ResultCallback2<Moment> reloadCallback = new ResultCallback2<Moment>() {
		@Override
		public void onResults(List<Moment> items, boolean hasMore) {
			FragmentEQFeeds.this.hasMore = hasMore;
			onFeedLoaded(items);
			// Loading must be cleared before loadFeed; otherwise loadFeedPage would see loading
			// still true and return without a request.
			setLoadingState(false);
			loadFeed(true, false);
		}

		@Override
		public void onError(TaskMomentException error) {
			// Errors go through onResults with a null list and hasMore false. onFeedLoaded then
			// shows the empty message or drops the placeholder, and scrolling stops requesting
			// more.
			super.onError(error);
			onResults(null, false);
		}
	};

	private ResultCallback2<Moment> loadMoreCallback = new ResultCallback2<Moment>() {
		@Override
		public void onResults(List<Moment> items, boolean hasMore) {
			FragmentEQFeeds.this.hasMore = hasMore;
			onFeedLoaded(items);
			setLoadingState(false);
			// After a page or a refresh, starts the delayed check of the first row at try 0.
			retryFirstItemCheck(0);
		}

		@Override
		public void onError(TaskMomentException error) {
			super.onError(error);
			onResults(null, false);
		}
	};

	private void handleMenuAction(int menuId, final ChatMessageItem message) {
		Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
		switch (menuId) {
			// Admin delete (-3) and the user's own delete (1) share one confirmation path.
			case -3:
			case 1 : {
				if (ProgramAccess.getProgramController().isBlocked(true))
					return;

				// A confirmation opens only when an activity exists and no other dialog is
				// showing.
				if (activity != null && activeDialog == null) {
					activeDialog = DialogHelper.showAlert(activity, null, ProgramAccess.getString(R.string.delete_moment_post_confirmation), ProgramAccess.getString(R.string.yes), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The delete is sent and the row is removed at once. If that empties
							// the adapter, the no-posts row is added so the list is not left
							// blank.
							message.delete(feedType.getType());
							adapter.removeItem(message.getIndex());
							if (adapter.getItemCount() == 0) {
								adapter.addItem(noPostsItem.withText(getEmptyMessage()));
							}
						}
					}, null, null, ProgramAccess.getString(R.string.no), null);

					activeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							activeDialog = null;
						}
					});
				}
			}
			break;
			case 2 : {
				prepareReply(message);
			}
			break;
			case 3:
			case -2: {
				if (message.isUserDeletedOrBanned()) {
					Toast.makeText(ProgramAccess.getContext(), ProgramAccess.getString(R.string.user_was_deleted_or_banned), Toast.LENGTH_SHORT).show();
				} else {
					reportUser(message.getUserInfo(), message.getObjectType(), message.getMessageId());
				}
			}
			break;
			case -1: {
				// Asks whether to clear the reported flag; yes calls unreport for this feed type.
				activeDialog = DialogHelper.showAlert(activity, null, ProgramAccess.getString(R.string.ask_unflag_from_reported), ProgramAccess.getString(R.string.yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (message != null) {
							message.unreport(feedType.getType());
						}
					}
				}, null, null, ProgramAccess.getString(R.string.no), null);

				activeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						activeDialog = null;
					}
				});
			}
			break;
			case 6 : {
				checkSession(message);
			}
			break;
			case 7 : {
				loadProfile(message.getUserInfo());
			}
			break;
			case -4 : {
				Toast.makeText(ProgramAccess.getContext(), "Coming soon...", Toast.LENGTH_SHORT).show();
			}
			break;
			case 8: {
				if (ProgramAccess.getProgramController().isBlocked(true))
					return;
				if (activity != null && activeDialog == null) {
					// Shows the message's raw text. Both the button and the dismissal reset
					// activeDialog.
					activeDialog = DialogHelper.showAlert(activity, ProgramAccess.getString(R.string.object_data_dev_moment), message.getRawText(), ProgramAccess.getString(R.string.yes), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							activeDialog = null;
						}
					}, null, null, null, null);

					activeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							activeDialog = null;
						}
					});
				}
			}
			break;
		}
	}

	private void checkSession(ChatMessageItem message) {
		if (ProgramAccess.getProgramController().isBlocked(true))
			return;
	}

	private void prepareReply(ChatMessageItem message) {
		pendingPosition = message.getIndex();
		pendingPostId = message.getMessageId();
		ObjectRef postReply = new ObjectRef();
		postReply.setId(message.getObjectId());
		postReply.setUid(message.getUserInfo());
		postReply.setObjectUserName(message.getDisplayName());
		postReply.setType(0);
	}

	/**
	 * Tries at most three times, for tryNo 0, 1 and 2, each 100 ms after a post. It runs only for
	 * the All filter when the list has children and scrollY is 0, and it retries while the first
	 * row, a post (type 1), is not shown.
	 */
	private void retryFirstItemCheck(final int tryNo) {
		if (tryNo >= 3) {
			return;
		}
		if (isAllFeedEnabled()) {
			if (feedList.getChildCount() > 0 && feedList.getScrollY() == 0) {
				feedList.postDelayed(new Runnable() {
					@Override
					public void run() {
						LinearLayoutManager lm = (LinearLayoutManager) feedList.getLayoutManager();
						int firstItem = lm.findFirstVisibleItemPosition();
						if (firstItem == 0 && adapter.getItemViewType(0) == 1) {
							View view = feedList.getChildAt(0);
							if (!view.isShown()) {
								retryFirstItemCheck(tryNo + 1);
							} else {
								Object holded = view.getTag();
								if (holded instanceof PostItem) {
									PostItem holderView = (PostItem) holded;
								}
							}
						}
					}
				}, 100);
			}
		}
	}

	/**
	 * Results are written only while a load is in progress. When loading is already false, the
	 * call just re-applies that state.
	 */
	private void onFeedLoaded(List<Moment> results) {
		if (isLoading()) {
			if (swipeRefresh.isRefreshing()) {
				swipeRefresh.setRefreshing(false);
			}

			// With clearOnLoad set, the old rows are removed and the placeholder reference is
			// dropped. atLeastOne is then false, and the results are appended to the empty list.
			if (clearOnLoad) {
				clearOnLoad = false;
				loadingMoreItem = null;
				adapter.clearItems();
			}
			// True when the progress placeholder still lies within the adapter. Example: 10 posts
			// plus a placeholder at index 10 gives 10 < 11, so new rows are written starting at
			// index 10 instead of after it.
			final boolean atLeastOne = loadingMoreItem != null && loadingMoreItem.getIndex() < adapter.getItemCount();
			if (results == null || results.isEmpty()) {
				boolean hasPosts = false;
				for (final Positioned item : adapter.getItems()) {
					// Code 1 is the post row registered in initViews; 0 is the progress row and 2
					// is the info row.
					if (item.getCode() == 1) {
						hasPosts = true;
						break;
					}
				}
				if (!hasPosts) {
					final String msg = getEmptyMessage();
					// The placeholder becomes the empty message when it is still present;
					// otherwise the message is appended.
					if (atLeastOne) {
						adapter.setItem(loadingMoreItem.getIndex(), noPostsItem.withText(msg));
					} else {
						adapter.addItem(noPostsItem.withText(msg));
					}
				} else {
					if (atLeastOne) {
						adapter.removeItem(loadingMoreItem.getIndex());
					}
				}
			} else {
				// Each Moment becomes a post row built by the userItem prototype for the current
				// feedType.
				final List<Positioned> convertedEntities = new ArrayList<Positioned>(results.size());
				for (Moment element : results) {
					convertedEntities.add(userItem.toListItem(element, feedType));
				}
				if (atLeastOne) {
					adapter.replaceItems(loadingMoreItem.getIndex(), convertedEntities);
				} else {
					adapter.addItems(convertedEntities);
				}
			}
			loadingMoreItem = null;
		}
		setLoadingState(false);
	}

	/**
	 * Only Question and Exercise feeds get a text; other types return null. When isFilterEmpty is
	 * true (it returns hasFilters()), the filter-specific text is chosen.
	 */
	private String getEmptyMessage() {
		String msg = null;
		final boolean isFilterEmpty = isFilterEmpty();
		switch (feedType) {
			case Question :
			case Exercise : {
				msg = isFilterEmpty ? ProgramAccess.getString(R.string.there_are_no_posts_who_match_your_filter) : ProgramAccess.getString(R.string.there_no_posts);
			}
			break;
		}
		return msg;
	}

	private boolean isFilterEmpty() {
		MomentSearchFilter state = getProfileSession().getSearchHolder().getFilter(filter, feedType);
		return state.hasFilters();
	}

	private MomentSearchFilter getFeedState() {
		return getProfileSession().getSearchHolder().getFilter(filter, feedType);
	}

	/**
	 * True only when a filter state exists for this filter and feed type and its data matches
	 * FeedFilter.All.
	 */
	public boolean isAllFeedEnabled() {
		MomentSearchFilter state = getFeedState();
		return state != null && state.getFilterData().matches(FeedFilter.All);
	}

	@Override
	public void setUserVisibleHint(boolean isFragmentVisible) {
		super.setUserVisibleHint(isFragmentVisible);
		// Acts only while visible, between onProfileReady and onPause, and when the prompt is not
		// showing. A marked type scrolls to the top and reloads unless a load is running, and the
		// mark is cleared in either case.
		if (isFragmentVisible && resumed && versionChecker.refreshUpdateState()) {
			if (!isLoading() && pendingRefreshIds.contains(feedType.getType())) {
				feedList.smoothScrollToPosition(0);
				loadFeed(false, false);
			}
			pendingRefreshIds.remove(feedType.getType());
		}
	}

	/**
	 * Created on first use. Empty translations are shown as the no-translation text instead of a
	 * blank.
	 */
	private TranslationManager getTranslator() {
		if (translator == null) {
			translator = new TranslationManager(getProfileSession()) {
				@Override
				public void onTranslated(TranslationProvider conversationItem, String targetLanguage, String sourceText, String translatedText) {
					super.onTranslated(conversationItem, targetLanguage, sourceText, translatedText);
					if (!TextUtils.isEmpty(translatedText)) {
						conversationItem.onMomentUpdated(new MessageText(sourceText).setText(translatedText));
					} else {
						conversationItem.onMomentUpdated(new MessageText("").setText(ProgramAccess.getString(R.string.msg_no_translation)));
					}
				}
			};
		}
		return translator;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_eqfeeds, container, false);
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Restores the feed type, the filter and the remembered post after the fragment is
		// recreated, using the keys that onSaveInstanceState writes.
		if (savedInstanceState != null) {
			feedType = ContentType.fromValue(savedInstanceState.getInt(KEY_TYPE));
			filter = UserRole.fromValue(savedInstanceState.getInt(KEY_FILTER));
			if (savedInstanceState.containsKey("pdid")) {
				pendingPostId = savedInstanceState.getString("pdid");
				pendingPosition = savedInstanceState.getInt("pdpos");
			}
		}
		// Makes the next onProfileReady run a full first load instead of the return-to-post
		// update.
		firstLoad = true;
		initViews(view);
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_TYPE, feedType.getValue());
		outState.putInt(KEY_FILTER, filter.getValue());
		if (pendingPostId != null) {
			outState.putString("pdid", pendingPostId);
			outState.putInt("pdpos", pendingPosition);
		}
	}

	/**
	 * Registers three row factories with codes 0 (progress), 1 (post) and 2 (info). The prototypes
	 * are kept in progressItem, userItem and noPostsItem for copying and conversion.
	 */
	protected void initViews(final View view) {
		swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
		feedList = (RecyclerView) view.findViewById(R.id.list);
		progressStub = (ViewStub) view.findViewById(R.id.viewStubProgressInProcess);
		hudRoot = (HudRootView) view.findViewById(R.id.pnlHudRoot);
		infoText = (TextView) view.findViewById(R.id.txtInfo);
		Context cnt = view.getContext();

		swipeRefresh.setColorSchemeResources(R.color.lrp_purple2);
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull during a load is cancelled at once. Otherwise clear is true, so the
				// current rows stay until onFeedLoaded replaces them with the latest posts.
				if (!isLoading()) {
					swipeRefresh.setRefreshing(true);
					loadFeed(true, false);
				} else {
					swipeRefresh.setRefreshing(false);
				}
			}
		});
		adapter = new MultiTypeRecyclerAdapter(cnt);
		adapter.registerFactory(progressItem = new CopyableHolder(0), new ProgressItemView(cnt, R.layout.layout_transparency_progress));
		adapter.registerFactory(userItem = new ChatMessageItem(getProfileSession(), 1), new PostItem(cnt, getProfileSession(), itemListener, hudRoot).setExpanded(true).setSelectable(true));
		adapter.registerFactory(noPostsItem = new StyledText(2), new InfoListItem(cnt));

		feedList.setLayoutManager(new LinearLayoutManager(cnt));
		DividerItemDecoration2 mDividerItemDecoration = new DividerItemDecoration2(cnt, LinearLayoutManager.VERTICAL);
		mDividerItemDecoration.setDivider(ProgramAccess.getDrawable(R.drawable.divider_moments));
		feedList.addItemDecoration(mDividerItemDecoration);
		feedList.setAdapter(adapter);
		feedList.addOnScrollListener(scrollListener);
	}

	private ScrollDirectionListener scrollListener = new ScrollDirectionListener() {
		@Override
		protected void onVisibleItemsChanged(RecyclerView recyclerView, int firstVisibleItem, int lastVisibleItem) {
			// Loads more only when scrolling down, when idle, when the server reported more posts
			// and when the location check is false.
			if (!isScrollingUp() && !isLoading() && hasMore && !versionChecker.isLocationEnabled()) {
				// itemCount is the index of the last row. Example: with 12 rows it is 11, and
				// loading starts once lastVisibleItem reaches 10. A list with one row gives 0 and
				// is skipped.
				int itemCount = recyclerView.getLayoutManager().getItemCount() - 1;
				if (lastVisibleItem >= itemCount - 1 && itemCount != 0 && hasMore) {
					setLoadingState(true);
					// Appends a progress row as the placeholder that onFeedLoaded will replace.
					// loadNextPage then uses the last post as the cursor.
					adapter.addItem(loadingMoreItem = progressItem.copy());
					loadNextPage();
				}
			}
		}
	};

	@Override
	protected void onProfileReady(ProfileSession profile) {
		super.onProfileReady(profile);
		
		// Starts loading the data repository when it is not yet loaded, before the listener, the
		// auto refresh and the feed loads are started.
		DataRepository dataRepository = getProfileSession().getDataRepository();
		if (!dataRepository.isLoaded()) {
			dataRepository.load(new ResultListener() {
			});
		}

		versionChecker.register();
		startAutoRefresh();

		final FeedType feedId = feedType.getType();
		final boolean isExerciseDiabled = getProfileSession().getMomentService().getSettings().getPolicy().isFeedDisabled(feedId);
		// With the prompt hidden and no load running, a type that is not marked and not disabled
		// either loads for the first time with resave true, or updates the post remembered on
		// leaving.
		if (versionChecker.refreshUpdateState() && !isLoading()) {
			if (!pendingRefreshIds.contains(feedId) && !isExerciseDiabled) {
				if (firstLoad) {
					loadFeed(false, true);
				} else if (pendingPostId != null) {
					// Starts searching 5 rows before the remembered position, clamped at 0.
					// Example: position 3 searches from 0, and position 20 searches from 15.
					int minpos = pendingPosition - 5;
					if (minpos < 0) {
						minpos = 0;
					}
					List<Positioned> items = adapter.getItems();
					for (int i = minpos; i < items.size(); i++) {
						final Positioned item = items.get(i);
						if (item.getCode() == 1) {
							ChatMessageItem message = (ChatMessageItem) item;
							if (message.getMessageId().equals(pendingPostId)) {
								// A matching post that holds only emoji is removed; any other
								// matching post is rebound.
								if (message.hasOnlyEmoji()) {
									adapter.removeItem(message.getIndex());
								} else {
									adapter.notifyItemChanged(message.getIndex());
								}
							}
						}
					}
				}
			} else {
				// Marked or disabled types scroll to the top and fetch the latest posts.
				// bypassMessage puts up the progress row even though clear is true.
				feedList.smoothScrollToPosition(0);
				loadFeedPage(true, false, true);
			}
		}
		// Runs on every call, so marks and the remembered post are consumed even when no load was
		// started.
		pendingRefreshIds.remove(feedId);
		pendingPostId = null;
		pendingPosition = 0;
		firstLoad = false;
		resumed = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clearing resumed stops setUserVisibleHint from reloading until onProfileReady runs
		// again.
		resumed = false;
		versionChecker.unregister();
		stopAutoRefresh();
	}

	private void loadFeed(final boolean clear, final boolean resave) {
		if (versionChecker.refreshUpdateState()) {
			// A load runs only when refreshUpdateState reports that the feed is shown.
			loadFeedPage(clear, resave, false);
		}
	}

	private void loadFeedPage(final boolean clear, final boolean resave, final boolean bypassMessage) {
		// Returns while a load is running, so overlapping triggers produce a single request.
		if (isLoading()) {
			return;
		}
		clearOnLoad = clear;
		setLoadingState(true);
		// For a non-clearing load, or with bypassMessage, the list is replaced by one progress row
		// that onFeedLoaded later overwrites.
		if (!clear || bypassMessage) {
			List<Positioned> items = new ArrayList<Positioned>();
			items.add(loadingMoreItem = progressItem.copy());
			adapter.clearItems();
			adapter.addItems(items);
		}
		// Asks for 10 posts with an empty cursor, which starts from the newest. clear selects
		// fetchFeedAll and resave selects the history callback.
		requestPosts(10, "", clear, resave);
	}

	private boolean isLoading() {
		return loading;
	}

	/**
	 * Ending a load always re-enables the swipe. Starting one disables it, except for a clearing
	 * load, where the swipe state is left unchanged.
	 */
	private void setLoadingState(final boolean state) {
		loading = state;
		if (!loading) {
			swipeRefresh.setEnabled(true);
		}
		else if (!clearOnLoad) {
			swipeRefresh.setEnabled(!state);
		}
	}

	private void loadNextPage() {
		requestPosts(10, getLastMomentId(), false, false);
	}

	private void requestPosts(int take, final String lastId, final boolean topLatest, final boolean history) {
		setLoadingState(true);
		// A clearing load calls fetchFeedAll, which ignores take and lastId. History pages go to
		// reloadCallback, and other pages go to loadMoreCallback.
		if (topLatest) {
			getProfileSession().getMomentChatConnection().getSchedule().fetchFeedAll(filter, feedType.getType(), loadMoreCallback);
		} else if (history) {
			getProfileSession().getMomentChatConnection().getSchedule().fetchFeedPage(filter, feedType.getType(), take, lastId, reloadCallback);
		} else {
			getProfileSession().getMomentChatConnection().getSchedule().fetchFeedPage(filter, feedType.getType(), take, lastId, loadMoreCallback);
		}
	}

	@Override
	protected void showLoading() {
		// A ViewStub inflates only once, so the inflated view and its animator are kept and reused
		// on later calls.
		if (progressView == null) {
			progressView = progressStub.inflate();
			progressAnimator = (ControlSpriteAnimator) progressView.findViewById(R.id.progress);
			progressAnimator.setProgressStyle(SpriteAnimatorPreset.createDefault());
		}
		progressView.setVisibility(View.VISIBLE);
		progressAnimator.start();
	}

	@Override
	protected void hideLoading() {
		if (progressView != null) {
			progressView.setVisibility(View.GONE);
		}
	}

	private void startAutoRefresh() {
		// Removes any pending run first, so at most one refresh task is queued.
		stopAutoRefresh();

		autoRefreshActive = true;
		timeoutHandler.postDelayed(autoRefreshTask, 60000);
	}

	private void stopAutoRefresh() {
		autoRefreshActive = false;

		timeoutHandler.removeCallbacks(autoRefreshTask);
	}

	private String getLastMomentId() {
		Positioned item;
		final List<Positioned> items = adapter.getItems();
		// Walks back from the end past trailing progress or info rows to the last post and uses
		// its post id as the page cursor. When there are no posts it returns "", the same cursor
		// as a first page.
		for (int i = items.size() - 1; i >= 0; i--) {
			item = items.get(i);
			if (item.getCode() == 1) {
				return ((ChatMessageItem) item).getPostId();
			}
		}
		return "";
	}

	@Override
	protected String getReportSource() {
		// Source tag passed along with reports made from this feed.
		return "EQ";
	}
}
