/*
 * Drives the phrasebook input panel of a chat. getView inflates the layout once and starts loading
 * the phrasebook list from the profile's phrasebook server. The list is filtered, wrapped as
 * TranslationSummary groups and bound to the selector. A selection then syncs that phrasebook and
 * requests its categories, which fill categoryList behind search and favorites entries; picking a
 * category requests its phrases. One PhrasebookResponseHandler (loadListener) receives the server
 * callbacks and checks each result against the currently bound product and selected category.
 * getView must run before the other methods, because they use views created in initViews.
 */
package com.zenvitor.language.android.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.common.list.PhraseBookState;
import com.zenvitor.android.common.list.Product;
import com.zenvitor.android.common.help_classes.KeyboardListener;
import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.help_classes.ViewItem;
import com.zenvitor.android.common.servers.query.ServerQuery;
import com.zenvitor.android.common.ui.controls.ControlSpriteAnimator;
import com.zenvitor.android.common.ui.controls.ControlTableList;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.dialogs.DialogHolder;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.UserListAdapter;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.entities.ChatEnums.InputMode;
import com.zenvitor.language.android.entities.phrase.PhraseNode;
import com.zenvitor.language.android.entities.phrase.PhraseSyncManager;
import com.zenvitor.language.android.entities.phrase.TranslationSummary;
import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.entities.profile.ProfileHelper;
import com.zenvitor.language.android.entities.profile.ProfileInfo;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ContainerShownWaiter;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.help_classes.LanguageResolver;
import com.zenvitor.language.android.help_classes.LocaleRecord;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.SpriteAnimatorPreset;
import com.zenvitor.language.android.help_classes.AppSession;
import com.zenvitor.language.android.help_classes.messages.TextMessage;
import com.zenvitor.language.android.media.MediaRequest;
import com.zenvitor.language.android.servers.api.SearchListener;
import com.zenvitor.language.android.servers.api.SearchResult;
import com.zenvitor.language.android.servers.api.SearchSettings;
import com.zenvitor.language.android.servers.web.catalog.LanguageInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class PhrasebookController extends ChatInputController implements View.OnClickListener, PhraseController.Listener {
	private SearchSettings chatSession;
	private View phraseBookView;
	private ControlTableList categoryList;
	private View dataPanel;
	private TextView categoriesCountText;
	private View catsActionPanel;
	private View progressCats;
	private View retryButton;
	/**
	 * Count of category loads started by retryLoad. onResults retries automatically while it is
	 * below 2, and only the manual retry in onClick resets it to 0.
	 */
	private int retryCount = 0;
	/**
	 * Categories of the bound phrasebook. onItemBound sets it to null, and while it is null
	 * onUpdate shows no favorites.
	 */
	private List<PhraseNode> phraseEntries;
	/**
	 * Shared receiver for list, category, phrase, search and favorites responses.
	 */
	private PhrasebookResponseHandler loadListener = new PhrasebookResponseHandler();
	/**
	 * Category remembered across a language change so showEntries can select it again after the
	 * reload.
	 */
	private ViewItem selectedCategory;
	/**
	 * Set when the language changes inside the dialog; onMessage reopens the dialog once the new
	 * phrasebook list arrives.
	 */
	private boolean reopenPending;
	/**
	 * Text of the last search. onCancel shows only results whose query equals it, then clears it.
	 */
	private String searchQuery;
	/**
	 * True when categories arrived while the panel was hidden; onShown then renders them.
	 */
	private boolean pendingLoad = false;
	private boolean visible;
	private boolean searchEnabled = false;
	private UserListAdapter adapter;
	private ClickableItemView phraseBookSelector;
	private DialogHolder dialog;
	private boolean dialogShowing;

	private PhrasebookListener listener;
	/**
	 * While true, the next showEntries fills the category list without selecting anything.
	 */
	private boolean firstLoad = true;
	private PhraseController phraseBookPanel;

	// Full bar progress
	private View progressMain;
	private View progressPanel;
	private ControlSpriteAnimator progressAnimator;

	/**
	 * Only stores state here; no view exists until getView is called.
	 */
	public PhrasebookController(Context context, ProfileSession profile, SearchSettings chatSession, HudRootView rootView, KeyboardListener keyboardListener, boolean optIsInitialized, boolean searchVisible) {
		super(context, profile, rootView, keyboardListener);
		this.chatSession = chatSession;
		firstLoad = optIsInitialized;
		searchEnabled = searchVisible;
	}

	@Override
	public View getView() {
		if (phraseBookView == null) {
			phraseBookView = LayoutInflater.from(getContext()).inflate(R.layout.control_chatinputphrasebook, null, false);
			phraseBookView.setVisibility(View.GONE);
			// initViews calls getView again, which returns the view just stored, so the field must
			// be assigned before this call.
			initViews();
			refreshContent();
		}
		return phraseBookView;
	}

	/**
	 * Re-enables the selector, which a failed list load disables, resets the adapter and
	 * listeners, then requests the phrasebook list again.
	 */
	private void refreshContent() {
		phraseBookSelector.setEnabled(true);
		setupListeners();
		loadPhraseBooks();
	}

	private void initViews() {
		ImageView categoriesListSelector = (ImageView) getView().findViewById(R.id.btnPhrasebookList);
		phraseBookSelector = new ClickableItemView(categoriesListSelector, categoriesListSelector, null);
		phraseBookPanel = new PhraseController(context, getProfile()
				, getView().findViewById(R.id.pnlPhraseBooks)
				, getView().findViewById(R.id.pnlPhraseDetails)
				, hudRootView
				, getHost()
				, chatSession
				, this);
		phraseBookPanel.getDetailsPanel().setActionsHidden(searchEnabled);
		categoryList = (ControlTableList) getView().findViewById(R.id.listCategories);
		dataPanel = getView().findViewById(R.id.pnlData);
		catsActionPanel = getView().findViewById(R.id.pnlCatsAction);
		progressCats = catsActionPanel.findViewById(R.id.progressCats);
		retryButton = catsActionPanel.findViewById(R.id.btnRetryLoadCats);
		categoriesCountText = (TextView) getView().findViewById(R.id.txtPhrasebookCategoriesCount);

		retryButton.setOnClickListener(this);
		// The tag selects what the retry button does: 0 nothing, 1 reload the phrasebook list, 2
		// reload the categories of the bound phrasebook.
		retryButton.setTag(0);
		phraseBookPanel.getPhrasesList().refreshLayout();
		setActionsVisible(false, false);

		// Full screen progress
		progressMain = getView().findViewById(R.id.pnlProgressMain);
		progressMain.setBackgroundResource(R.drawable.skin_back_white_transparency);
		progressPanel = progressMain.findViewById(R.id.pnlProgress);
		progressAnimator = (ControlSpriteAnimator) progressMain.findViewById(R.id.progress);
		progressAnimator.setProgressStyle(SpriteAnimatorPreset.createDefault());
		progressAnimator.start();
		setProgressVisible(false);

		// On a first load the phrases list stays hidden until a category is chosen.
		if (firstLoad)
			phraseBookPanel.getPhrasesList().setVisible(false);
	}

	//region Phrasebook box support
	private void setActionsVisible(boolean isLoading, boolean isRetryAvailable) {
		// Loading wins when both flags are true: the spinner shows and the retry button hides.
		// (false, true) shows retry and hides the phrases list; (false, false) hides the whole
		// action panel.
		if (isLoading || isRetryAvailable) {
			catsActionPanel.setVisibility(View.VISIBLE);
			if (isLoading) {
				progressCats.setVisibility(View.VISIBLE);
				retryButton.setVisibility(View.GONE);
			} else {
				retryButton.setVisibility(View.VISIBLE);
				progressCats.setVisibility(View.GONE);
				phraseBookPanel.getPhrasesList().setVisible(false);
			}
		} else
			catsActionPanel.setVisibility(View.GONE);
	}

	private void showPhrasebookDialog() {
		Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
		// Opens only when the adapter holds phrasebooks, no dialog is already up and there is a
		// current activity. dialogShowing blocks a second dialog until the dismiss listener clears
		// it.
		if (adapter != null && adapter.getItemCount() > 0 && !dialogShowing && activity != null) {
			getHost().onHide();
			dialogShowing = true;
			final PhrasebookListController listCtrl = new PhrasebookListController(chatSession, getProfile(), activity, adapter);
			listCtrl.setPhrasebooks(chatSession.getTags());
			listCtrl.setListener(new PhrasebookListController.PhrasebookListener() {
				@Override
				public void onDownloadMore() {
					// Closes the dialog and hands control to the host through onDone.
					if (dialog != null)
						dialog.dismiss();
					if (listener != null)
						listener.onDone();
				}

				@Override
				public void onPhraseSelected(TranslationSummary groupItem) {
					if (dialog != null)
						dialog.dismiss();
					// Binds the chosen group to the selector and also adds it to the adapter.
					phraseBookSelector.bindEntity(groupItem);
					adapter.addItem(groupItem);
				}

				@Override
				public void onLanguageChanged() {
					// Acts only while the dialog exists. It stores the current category and sets
					// reopenPending, then reloads everything. onMessage reopens the dialog, and
					// showEntries restores the category.
					if (dialog != null) {
						dialog.dismiss();
						reopenPending = true;
						selectedCategory = categoryList.getSelectedEntry();
						refreshContent();
					}
				}
			});

			// The list controller is refreshed only once its container has been shown.
			ContainerShownWaiter waitLang = new ContainerShownWaiter(activity) {
				@Override
				protected void onShown() { listCtrl.refresh(); }
			};
			waitLang.setView(listCtrl.getView());

			DialogView viewDialog = new DialogView(getContext());
			viewDialog.setContent(waitLang);
			viewDialog.setButton(1, getContext().getString(R.string.cancel), null);
			dialog = DialogHelper.showDialogView((Context) activity, viewDialog);
			// Clearing both fields here lets showPhrasebookDialog open a new dialog later.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					dialogShowing = false;
					dialog = null;
				}
			});
		}
	}

	public void invalidateAdapter() {
		if (adapter != null)
			adapter.invalidate();
	}


	//region loading
	private void loadPhraseBooks() {
		// The full-screen progress appears only for primary visibility, but the category spinner
		// always shows. The phrase panel is cleared before the request goes out.
		if (chatSession.getVisibility().isPrimary())
			setProgressVisible(true);
		setActionsVisible(true, false);
		phraseBookPanel.clear();

		getProfile().getPhrasebookServer().loadPhrasebooks(LanguageHelper.resolveLanguage((ProfileContext) chatSession.getProfile()), loadListener);
	}

	/**
	 * Appends the product language to the list returned by getTags and syncs that phrasebook
	 * through the session's PhraseSyncManager, reporting to the given handler.
	 */
	private void loadCategory(Product grProduct, PhrasebookResponseHandler handler) {
		List<String> languages = chatSession.getTags();
		languages.add(grProduct.getLanguage());
		ServerQuery query = new ServerQuery(grProduct.getId(), LanguageResolver.resolveLanguage(getProfile(), resolveLanguage().getCode(), grProduct))
				.setTags(languages);
		((PhraseSyncManager) chatSession.getPermissions()).sync(query, handler);
	}
	//endregion

	private LanguageInfo resolveLanguage() {
		ProfileSession profile = getProfile();
		ProfileInfo profileInfo = profile.getProfileInfo();
		LocaleRecord userLang = profileInfo != null ? profileInfo.getPrimaryLocale() : null;
		LanguageInfo lang = userLang != null
				? profile.getLanguageCatalog().find(userLang.getCode())
				:null;

		if (lang == null)
			lang = profile.getLanguageCatalog().find("en");

		return lang;
	}

	private void setupListeners() {
		// On a reload the existing adapter is emptied and given the current language, and the
		// selector is unbound. The first call creates the adapter.
		if (adapter != null) {
			// clear data if the adapter exists
			adapter.setItems(new ArrayList<TranslationSummary>());
			adapter.setServer(resolveLanguage());
			phraseBookSelector.bindEntity(null);
		}
		else
			adapter = new UserListAdapter(context, resolveLanguage(), chatSession.getProfile());


		phraseBookSelector.setListener(new ClickableItemView.ItemListener() {
			@Override
			public void onItemClick() {
				showPhrasebookDialog();
			}

			@Override
			public void onItemBound(final TranslationSummary item) {
				// A new phrasebook discards the old categories, progress and phrases before
				// anything is loaded for it.
				phraseEntries = null;
				setProgressVisible(false);
				phraseBookPanel.getPhrasesList().setVisible(false);
				if (AppSession.getConfig().getLocalSettings().isDebugInfoEnabled()) {
					categoriesCountText.setText("");
					categoriesCountText.setVisibility(View.VISIBLE);
				} else
					categoriesCountText.setVisibility(View.GONE);

				categoryList.setEntries(new ArrayList<ViewItem>());
				phraseBookPanel.clear();
				if (item != null) {
					final Product product = item.getSource();
					// The small list spinner shows only when the full-screen progress is not
					// already visible.
					if (progressMain.getVisibility() != View.VISIBLE)
						phraseBookPanel.getPhrasesList().setProgressVisible(true);

					if (product != null) {
						// Stored per chat session id so onMessage can restore this phrasebook on
						// the next load.
						AppSession.getConfig().getUserSettings().setLastPhrasebook(product.getId(), chatSession.getId2());
						setActionsVisible(true, false);
						// This is a two-step load. The phrasebook is synced first, and only when
						// that sync's onUpdate fires are its categories requested with
						// loadListener, whose onResults renders them.
						loadCategory(product, new PhrasebookResponseHandler() {
							@Override
							public void onUpdate(SearchResult result) {
								super.onUpdate(result);
								ServerQuery query = new ServerQuery(product.getId(), LanguageResolver.resolveLanguage(getProfile(), resolveLanguage().getCode(), product));
								getProfile().getPhrasebookServer().loadCategories(query, loadListener);
							}
						});
					}
				}
			}
		});

		categoryList.setListener(new ControlTableList.EntryListener() {
			@Override
			public void onImageEntrySelected(ViewItem vi) {
				// Level -2 is the search entry and -1 the favorites entry, as built in
				// addSpecialEntries; favorites also triggers a data load.
				switch (vi.getLevel()) {
					case -2:
						phraseBookPanel.onAction(1, null);
						break;
					case -1:
						phraseBookPanel.onAction(2, null);
						loadFavorites();
						break;
				}
			}

			@Override
			public void onTextEntrySelected(ViewItem entry) {
				setProgressVisible(false);
				phraseBookPanel.onAction(0, entry);
				if (entry != null) {
					// Logged once per install; the user setting flag stops repeats.
					if (!AppSession.getConfig().getUserSettings().isCategoryTracked()) {
						AppSession.getConfig().getUserSettings().setCategoryTracked(true);
						Map<String, String> eventValue = new HashMap<>();
						eventValue.put("Action", "PB Category once");
						Analytics.logEventWithParams("Action Chat", eventValue);
					}

					PhraseNode phraseNode = (PhraseNode)entry.getData();
					Product product = phraseBookSelector.getEntity().getSource();
					if (progressMain.getVisibility() != View.VISIBLE)
						phraseBookPanel.getPhrasesList().setProgressVisible(true);

					// The set removes duplicates. For example, tags [de] with product language fr
					// and resolved language es gives {de, fr, es} in the non-secondary branch. The
					// secondary branch adds "en" and all product languages instead.
					Set<String> languages = new HashSet<>(chatSession.getTags());
					if (product != null && phraseNode != null) {
						if (chatSession.getVisibility().isSecondary()) {
							languages.add("en");
							languages.addAll(product.getLanguages());
						} else {
							languages.add(product.getLanguage());
							languages.add(LanguageResolver.resolveLanguage(getProfile(), resolveLanguage().getCode(), product));
						}
						ServerQuery query = new ServerQuery(product.getId(), phraseNode.getId()
								, LanguageResolver.resolveLanguage(getProfile(), resolveLanguage().getCode(), product)
								, languages.toArray(new String[languages.size()]));
						getProfile().getPhrasebookServer().loadPhrases(query, loadListener, false);
					}
				}
			}
		});
	}

	/**
	 * Both entries are inserted at index 0, so search lands ahead of favorites. For example, [A,
	 * B] becomes [search, favorites, A, B].
	 */
	private void addSpecialEntries(List<ViewItem> data, boolean isSearchEnabled, boolean favoritesEnabled) {
		if (favoritesEnabled)
			data.add(0, new ViewItem(null, null)
							.setStyle(ViewItem.ItemType.IMG)
							.setLevel(-1)
							.setFlags(R.drawable.ic_chat_favorite_white));

		if (isSearchEnabled)
			data.add(0, new ViewItem(null, null)
							.setStyle(ViewItem.ItemType.IMG)
							.setLevel(-2)
							.setFlags(R.drawable.ic_search_white));
	}

	/**
	 * Converts categories to list items and restores or picks a selection, unless the host
	 * listener takes over the panels.
	 */
	private void showEntries(List<PhraseNode> entries) {
		setProgressVisible(false);
		List<ViewItem> data = new ArrayList<>();
		int selectedDefaultIndex = 0;
		for(int i = 0; i < entries.size(); ++i) {
			PhraseNode entry = entries.get(i);
			data.add(new ViewItem(entry.getText(), entry));
			// Records the index of the remembered category by id. Once a match at a non-zero index
			// is found the index stops changing, so later duplicates are ignored.
			if ( selectedCategory != null && selectedCategory.getType() == ViewItem.ItemType.DEFAULT && selectedDefaultIndex == 0 && ((PhraseNode)selectedCategory.getData()).getId() == entry.getId() )
				selectedDefaultIndex = i;
		}
		// Special entries appear only when there is at least one category.
		addSpecialEntries(data, data.size() > 0, data.size() > 0);

		boolean contentReady = false;
		// With a listener, its onPanelsReady result decides whether selection is skipped. Without
		// a listener, contentReady stays false and the branches below fill the list.
		if (listener != null) {
			categoryList.setEntries(data);
			contentReady = listener.onPanelsReady(dataPanel, phraseBookSelector.getView(), categoryList);
		}

		if (contentReady) {
			firstLoad = false;
			phraseBookPanel.getPhrasesList().setVisible(false);
		}
		else if (firstLoad) {
			firstLoad = false;
			categoryList.setEntries(data);
		} else {
			// Later loads restore the remembered category once, clearing it, and fall back to the
			// first default entry.
			categoryList.setEntries(data);
			boolean restored = false;
			if (entries.size() > 0 && selectedCategory != null) {
				restored = categoryList.selectEntry(new Pair<ViewItem.ItemType, Integer>(selectedCategory.getType(), selectedDefaultIndex));
				selectedCategory = null;
			}
			if (!restored)
				categoryList.selectEntry(new Pair<ViewItem.ItemType, Integer>(ViewItem.ItemType.DEFAULT, 0));
		}
	}

	@Override
	public void onSearch(String text) {
		// The one-time event is logged once per install; the plain search event is logged on every
		// search.
		if (!AppSession.getConfig().getUserSettings().isSearchTracked()) {
			AppSession.getConfig().getUserSettings().setSearchTracked(true);
			Map<String, String> eventValue = new HashMap<>();
			eventValue.put("Action", "PB Search once");
			Analytics.logEventWithParams("Action Chat", eventValue);
		}

		Map<String, String> eventValue = new HashMap<>();
		eventValue.put("Action", "PB Search");
		Analytics.logEventWithParams("Action Chat", eventValue);
		
		searchQuery = text;
		// Assumes a bound entity; with none, getEntity() is null and this line throws.
		Product product = phraseBookSelector.getEntity().getSource();
		if ( product != null ) {
			List<String> languages = chatSession.getTags();
			languages.add(product.getLanguage());
			// Results are displayed in the handler's onCancel, which requires result.query to
			// equal the stored searchQuery.
			ServerQuery query = new ServerQuery(product.getId(), text, LanguageResolver.resolveLanguage(getProfile(), resolveLanguage().getCode(), product)
					, languages.toArray(new String[languages.size()]));
			getProfile().getPhrasebookServer().search(query, loadListener);
		}
	}


	/**
	 * Shows the no-favorites text when nothing usable is bound. Otherwise it syncs the phrasebook,
	 * and onUpdate shows favorites if the favorites entry is still selected.
	 */
	private void loadFavorites() {
		TranslationSummary selectedCategory = phraseBookSelector.getEntity();
		if (selectedCategory == null)
			phraseBookPanel.getPhrasesList().setInfoText(ProgramAccess.getString(R.string.no_favorite_items));
		else {
			final Product product = selectedCategory.getSource();
			if (product == null)
				phraseBookPanel.getPhrasesList().setInfoText(ProgramAccess.getString(R.string.no_favorite_items));
			else {
				phraseBookPanel.getPhrasesList().setProgressVisible(true);
				loadCategory(product, loadListener);
			}
		}
	}
	//endregion

	public void setListener(PhrasebookListener listener) {
		this.listener = listener;
	}

	@Override
	public InputMode getInputType() {
		return InputMode.PHRASE_BOOK;
	}

	@Override
	public void onDetach() {

	}

	@Override
	public void onClick(View v) {
		// Tag 1 is set when the phrasebook list failed and tag 2 when the automatic category
		// retries ran out; both reset the tag to 0 first.
		if ( v.getId() == retryButton.getId() ) {
			if (((Integer) retryButton.getTag()) == 1) {
				retryButton.setTag(0);
				setActionsVisible(true, false);
				refreshContent();
			} else if (((Integer) retryButton.getTag()) == 2) {
				retryButton.setTag(0);
				setActionsVisible(true, false);
				// Starts a fresh retry sequence. retryLoad makes it 1, so one more automatic retry
				// follows a failure (count 2), then the button returns.
				retryCount = 0;
				retryLoad();
			}
		}
	}

	private void retryLoad() {
		// Any exception, including the NullPointerException from an unbound selector, is logged
		// and swallowed, leaving the spinner showing.
		try {
			Product product = phraseBookSelector.getEntity().getSource();
			AppSession.getConfig().getUserSettings().setLastPhrasebook(product.getId(), chatSession.getId2());
			ServerQuery query = new ServerQuery(product.getId(), LanguageResolver.resolveLanguage(getProfile(), resolveLanguage().getCode(), product));
			setActionsVisible(true, false);
			retryCount++;
			getProfile().getPhrasebookServer().loadCategories(query, loadListener);
		} catch(Exception ex) {
			AppLogger.logThrowable(ex);
		}
	}

	@Override
	public void onDeactivate() {
		// Marks the panel hidden so later categories are deferred through pendingLoad, and cancels
		// any pending dialog reopen.
		visible = false;
		reopenPending = false;
		progressAnimator.stop();
		getHost().onHide();
		phraseBookPanel.getPhrasesList().onHide();
		MediaRequest mediaRequest = (MediaRequest)chatSession.getPlayer();
		// Playback stops only when it belongs to the phrasebook (phrase, phrase diction or vocab).
		// The kind is cleared before stop.
		if (mediaRequest.kind == MediaRequest.MediaType.PHRASE_DICTION ||
				mediaRequest.kind == MediaRequest.MediaType.PHRASE ||
				mediaRequest.kind == MediaRequest.MediaType.VOCAB) {
			mediaRequest.kind = null;
			mediaRequest.stop();
		}
	}

	@Override
	public void onShown(boolean firstTime, Object args) {
		visible = true;
		phraseBookPanel.getPhrasesList().onShown();
		// Renders categories that onResults deferred while the panel was hidden.
		if ( pendingLoad ) {
			pendingLoad = false;
			if ( phraseEntries != null ) {
				showEntries(phraseEntries);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		phraseBookPanel.getPhrasesList().onHide();
	}

	@Override
	public void onResume() {
		super.onResume();
		phraseBookPanel.getPhrasesList().onResume();
	}

	@Override
	public void onSendText(TextMessage message) {
		// Before forwarding, the message is labelled with the bound product's title, icon and
		// language; nothing happens without a listener.
		if (listener != null) {
			Product product = phraseBookSelector.getEntity().getSource();
			message.title = product.getTitle();
			message.icon = product.getIcon();
			message.subtitle = product.getLanguage();
			listener.onPhraseSelected(message);
		}
	}

	@Override
	public boolean handleBackPressed() {
		// The base result is ignored. The phrase panel handles back first, then clearing the
		// category selection counts as handled.
		super.handleBackPressed();
		boolean handled = phraseBookPanel.handleBack();
		if (!handled)
			handled = categoryList.clearSelection();
		return handled;
	}

	@Override
	public void onStop() {
		super.onStop();
		categoryList.clearSelection();
	}


	@Override
	public void onVisibilityChanged(boolean isVisible) {
		// Full-screen progress follows the panel's visibility.
		setProgressVisible(isVisible);
	}

	public void setProgressVisible(boolean isVisible) {
		if (isVisible)
			showProgress();
		else
			hideProgress();
	}

	private void hideProgress() {
		// The visibility check makes hiding idempotent and stops the animator only once.
		if (progressMain.getVisibility() == View.VISIBLE) {
			progressMain.setVisibility(View.GONE);
			progressPanel.setVisibility(View.GONE);
			progressAnimator.setVisibility(View.GONE);
			progressAnimator.stop();
		}
	}

	private void showProgress() {
		// Acts only from GONE, so repeated calls do not restart the animator.
		if (progressMain.getVisibility() == View.GONE) {
			progressMain.setVisibility(View.VISIBLE);
			progressPanel.setVisibility(View.VISIBLE);
			progressAnimator.setVisibility(View.VISIBLE);
			progressAnimator.start();
		}
	}

	@Override
	public void onHoldTick(int progress) {
		if (listener != null)
			listener.onProgressChanged(progress);
	}

	@Override
	public void onBusyChanged(boolean loading) {
		if (listener != null)
			listener.onLoadingChanged(loading);
	}

	public ControlTableList getCategoryList() {
		return categoryList;
	}
	//endregion

	private class PhrasebookResponseHandler extends SearchListener {
		@Override
		public void onMessage(String source, Collection<Product> products) {
			setProgressVisible(false);
			if (products != null) {
				setActionsVisible(false, false);
				boolean isAdmin = getProfile().isAdmin();
				List<Product> items = new ArrayList<>();
				for (Product product : products) {
					// Keeps products whose data flags have bit 1 set and whose state is ON, or
					// ADMIN_ONLY when the user is an admin.
					if ( (product.getData().getFlags() & 1) == 1 &&
							( product.getState() == PhraseBookState.ON || (product.getState() == PhraseBookState.ADMIN_ONLY && isAdmin)))
						items.add(product);
				}

				List<TranslationSummary> groupedItems = toGroups(items);
				adapter.setItems(groupedItems);
				if (groupedItems.size() > 0) {
					// Restores the last phrasebook stored for this chat session, where -1 means
					// none; with no match, pickDefaultGroup chooses one.
					int lastSelectedId = AppSession.getConfig().getUserSettings().getLastPhrasebook(chatSession.getId2());
					boolean selectedFound = false;
					if (lastSelectedId != -1) {
						for(int i = 0; i < groupedItems.size(); ++i) {
							TranslationSummary grSummary = groupedItems.get(i);
							if (grSummary.getSource().getId() == lastSelectedId) {
								selectedFound = true;
								phraseBookSelector.bindEntity(grSummary);
								break;
							}
						}
					}
					if (!selectedFound)
						phraseBookSelector.bindEntity(pickDefaultGroup(groupedItems));
				}
				else
					AppSession.getConfig().getUserSettings().setLastPhrasebook(-1, chatSession.getId2());

				if (reopenPending) {
					reopenPending = false;
					showPhrasebookDialog();
				}
			} else {
				phraseBookSelector.setEnabled(false);
				retryButton.setTag(1);
				setActionsVisible(false, true);
			}
		}

		/**
		 * Indexes the first group per language and tries the main locale, then each profile locale
		 * in order, then "zh-CN" or "en" by the session language, then the first group. For
		 * example, groups [fr#5, en#7, fr#9] with main locale de and locales [de, fr] pick fr#5.
		 * The choice is stored as the last phrasebook.
		 */
		private TranslationSummary pickDefaultGroup(List<TranslationSummary> groupedItems) {
			TranslationSummary item = null;
			ProfileInfo pf = getProfile().getProfileInfo();
			if ( pf != null ) {
				Map<String, TranslationSummary> idx = new HashMap<>();
				for (TranslationSummary gr : groupedItems) {
					if (!idx.containsKey(gr.getSource().getLanguage()))
						idx.put(gr.getSource().getLanguage(), gr);
				}
				LocaleRecord loc = ProfileHelper.getMainLocale(pf);
				if (loc != null)
					item = idx.get(loc.getCode());
				if (item == null) {
					for (LocaleRecord locale : pf.getLocales())
						if ((item = idx.get(locale.getCode())) != null)
							break;
				}
				if (item == null) {
					ProfileContext profile = (ProfileContext) chatSession.getProfile();
					if (LanguageHelper.resolveLanguage(profile).compareTo(LanguageHelper.getChineseLanguage()) == 0)
						item = idx.get("zh-CN");
					else
						item = idx.get("en");
				}
			}
			if (item == null)
				item = groupedItems.get(0);
			AppSession.getConfig().getUserSettings().setLastPhrasebook(item.getSource().getId(), chatSession.getId2());
			return item;
		}

		/**
		 * One summary per product, in input order.
		 */
		private List<TranslationSummary> toGroups(List<Product> items) {
			List<TranslationSummary> grouped = new ArrayList<>();
			for(Product item : items)
				grouped.add(new TranslationSummary(chatSession.getProfile(), item));
			return grouped;
		}

		@Override
		public void onResults(SearchResult result) {
			setProgressVisible(false);
			if (result != null && result.hasProfiles()) {
				setActionsVisible(false, false);
				pendingLoad = false;
				Product grDetails = phraseBookSelector.getEntity().getSource();
				if (grDetails.getId() == result.pageIndex) {
					phraseEntries = new ArrayList<>(result.profileItems);
					// The debug build of the UI shows the category count, for example "[12]".
					if (AppSession.getConfig().getLocalSettings().isDebugInfoEnabled()) {
						categoriesCountText.setText(String.format(Locale.ENGLISH, "[%d]", phraseEntries.size()));
						categoriesCountText.setVisibility(View.VISIBLE);
					} else
						categoriesCountText.setVisibility(View.GONE);
					if (visible)
						showEntries(phraseEntries);
					else

						pendingLoad = true;
				}
			} else if (retryCount < 2) {
				setActionsVisible(true, false);
				retryLoad();
			} else {
				retryButton.setTag(2);
				setActionsVisible(false, true);
			}
		}

		@Override
		public void onError(SearchResult result) {
			setProgressVisible(false);
			if (result == null || !result.hasUsers())
				return;
			Product product = phraseBookSelector.getEntity().getSource();
			if (product == null || product.getId() != result.pageIndex)
				return;

			ViewItem category = categoryList.getSelectedEntry();
			if (category == null || !(category.getData() instanceof PhraseNode) || ((PhraseNode)category.getData()).getId() != result.pageCount)
				return;

			phraseBookPanel.getPhrasesList().showRecentPhrases(result, product);
		}

		@Override
		public void onUpdate(SearchResult result) {
			super.onUpdate(result);
			if (phraseEntries != null && result != null && result.hasUsers()) {
				ViewItem category = categoryList.getSelectedEntry();
				if (category == null || category.getData() != null || category.getLevel() != -1)
					return;

				Product product = phraseBookSelector.getEntity().getSource();
				if (product == null || product.getId() != result.pageIndex)
					return;

				phraseBookPanel.getPhrasesList().showFavorites(result, product, phraseEntries);
			}
		}

		@Override
		public void onCancel(SearchResult result) {
			if (result == null || !result.hasUsers())
				return;

			Product product = phraseBookSelector.getEntity().getSource();
			if (product == null || product.getId() != result.pageIndex)
				return;

			ViewItem category = categoryList.getSelectedEntry();
			if (category == null || category.getData() != null || category.getLevel() != -2
					|| StringUtils.isEmpty(searchQuery) || result.query.compareTo(searchQuery) != 0)
				return;

			searchQuery = "";
			phraseBookPanel.getPhrasesList().showSearchResults(result, product);
		}
	}

	/**
	 * Host callbacks. onPanelsReady receives the detail, selector and category views, and
	 * returning true makes showEntries skip selecting a category.
	 */
	public interface PhrasebookListener {
		boolean onPanelsReady(View pnlDetail, View pnlAction, View content);
		void onPhraseSelected(TextMessage textMessage);
		void onProgressChanged(int progress);
		void onLoadingChanged(boolean loading);
		void onDone();
	}
}
