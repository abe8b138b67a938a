/*
 * Runs a phrase-book panel inside a chat game screen: it loads the list of phrase books, binds one
 * to the picker, then fetches that book's phrases into a horizontal list. Every network task
 * shares the same PhraseBookCallback. Its onMessage fills the book adapter and picks a book, and
 * binding a book requests that book's phrases. onResults stores and shows them, and onError passes
 * per-entry results to the GameController panel. The categoriesLoading and gameRequesting flags
 * sit between these steps and block dialogs and further requests while a load is running. The
 * integer chat state read through the listener's ChatHost decides in applyState which panels are
 * visible. getView must run first, because it binds every view the other methods use, and most
 * host-derived values fall back to defaults until setListener supplies a host.
 */
package com.zenvitor.language.android.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.common.list.ContentFlag;
import com.zenvitor.android.common.list.PhraseBookState;
import com.zenvitor.android.common.list.Product;
import com.zenvitor.android.common.help_classes.KeyboardListener;
import com.zenvitor.android.common.help_classes.ViewItem;
import com.zenvitor.android.common.servers.query.ServerQuery;
import com.zenvitor.android.common.ui.controls.ControlSpriteAnimator;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.dialogs.DialogHolder;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.AdapterPhrases;
import com.zenvitor.language.android.adapters.UserListAdapter;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.entities.ChatEnums.ContentKind;
import com.zenvitor.language.android.entities.ChatEnums.Difficulty;
import com.zenvitor.language.android.entities.phrase.PhraseItem;
import com.zenvitor.language.android.entities.phrase.PhraseNode;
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
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.help_classes.messages.TextMessage;
import com.zenvitor.language.android.media.MediaRequest;
import com.zenvitor.language.android.servers.api.SearchListener;
import com.zenvitor.language.android.servers.api.SearchResult;
import com.zenvitor.language.android.servers.api.SearchSettings;
import com.zenvitor.language.android.servers.chat.ongoing.ChatHost;
import com.zenvitor.language.android.servers.web.catalog.LanguageInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The retry and invite buttons report to onClick. The inner GameController reports back through
 * the PhraseListener and GameController.Listener methods further down.
 */
public class ChatGamePhraseBookController extends CellController implements android.view.View.OnClickListener,
        AdapterPhrases.PhraseListener, GameController.Listener {
	/**
	 * Callback to the owner. getChatGame supplies the ChatHost whose values drive state, selection
	 * and filters, and the other methods report user actions and ask the owner to present panels.
	 */
	public interface PhraseBookListener {
		ChatHost getChatGame();
        void onHintLevel(int hint);
		void onGameSelected(Product product, PhraseNode phrase);
		void onCustomEvent(TextMessage message);
		void onLoadingChanged(boolean loading);
        void onGameStart(PhraseNode trick, Product category, int questions, Difficulty dificulty);
        boolean onPanelAction(View resultView, View menuView);
        boolean onPanelActionWithOptions(View resultView, View menuView, View optionsView);
	    boolean onPanelActionFull(View panel, View item, View optionsView, View keyboardPanel);
        void onBack();
        void onCancel();
        void onClose();
	}

    /**
     * Last phrase list received for the bound book. onItemBound clears it, and activate and
     * syncSelection reuse it instead of asking the server again.
     */
    private List<PhraseNode> phrases;
    private final SearchSettings chatServer;
    private final ProfileSession profile;
    private View rootView;
    private  ClickableItemView categoryPicker;
    /**
     * Set when the language changes in the book selection dialog. When the next book list arrives,
     * onMessage clears it and reopens that dialog.
     */
    private boolean pendingRefresh;
    private GameController phraseBooksPanel;
    private PhraseBookListener listener;
    private ControlHorizontalList categoriesList;
    private UserListAdapter phrasesAdapter;
    /**
     * Entry that was selected before the list was cleared for a new book. applyPhrases uses it to
     * reselect the same phrase id when the host gives no phrase id.
     */
    private ViewItem selectedEntry;
    /**
     * True from requestCategories until onMessage runs. While set, requestGame and syncSelection
     * do nothing, and the start and invite buttons are ignored.
     */
    private boolean categoriesLoading;
    private View progressPanel;
    private ControlSpriteAnimator progressAnimator;
    private View progressMainPanel;
    private DialogHolder currentDialog;
    private boolean resumed;
    /**
     * Set when phrases arrive while the controller is not resumed. activate then applies the
     * stored list.
     */
    private boolean waitingForRefresh;
    private View categoriesActionPanel;
    private View retryCategoriesButton;
    private View categoriesProgress;
    /**
     * While true, the list controller stays disabled. applyPhrases clears it on its first run.
     */
    private boolean firstLoad = true;
    /**
     * One callback instance receives the book list, phrase and per-entry responses, so its methods
     * must check which book a response belongs to.
     */
    private PhraseBookCallback requestCallback = new PhraseBookCallback();
    /**
     * True while a phrase request for the bound book is pending. onResults clears it, as does a
     * thrown exception in requestGame.
     */
    private boolean gameRequesting;
    /**
     * Set when Start is pressed in the challenge dialog while data is still loading. applyPhrases
     * then calls onGameSelected once it finds a selected index.
     */
    private boolean gameStartPending;
    /**
     * Counts requestGame calls. After the retry button resets it to 0, an empty result triggers
     * one automatic retry (1 < 2), and a second empty result (2 < 2 fails) shows the retry button.
     * Only the retry button resets it.
     */
    private int retryCount;
    private View invitePanel;
    private View inviteAcceptButton;
    private View inviteDiscardButton;
    private View hideActionsPanel;
    private View hideActionsInfoPanel;
    private TextView hideActionsFirstText;
    private TextView hideActionsSecondText;
	/**
	 * Stays -1 until the first applyState, so onBackPressed treats the controller as being in
	 * neither state 0 nor state 1 until then.
	 */
	private int gameState = -1;
	private TextView categoriesCountText;
	private View dataPanel;
	/**
	 * Last host status: 0 not online, 1 online, 2 group. updateChatStatus refreshes the panel only
	 * when this value changes.
	 */
	private int chatState;
    private DialogHolder aboutDialog;
	/**
	 * Ensures showPhraseBook hands the panels to the listener through onPanelActionFull only once.
	 */
	private boolean dataShown;
	/**
	 * Blocks a second book selection dialog while one is open. The dialog's dismiss listener
	 * clears it.
	 */
	private boolean creatingDialog;
    private InviteGameParamsView inviteParams;
    private boolean hintShownYet;

	/**
	 * Only stores its arguments; no view exists until getView is called.
	 */
	public ChatGamePhraseBookController(Context context, ProfileSession profile, SearchSettings chatServer, HudRootView hudRootView,
			                            KeyboardListener keyboardListener, boolean firstLoad) {
		super(context, hudRootView, keyboardListener);
		this.chatServer = chatServer;
        this.profile = profile;
        this.firstLoad = firstLoad;
	}

	@Override
	public View getView() {
        // rootView is assigned before bindViews and initData run. Both call getView() again, and
        // without the assignment they would inflate the layout over and over.
        if (rootView ==  null) {
            rootView = LayoutInflater.from(getContext()).inflate(R.layout.control_chatgameinputphrasebook, null);
			// Nothing in this class makes the root visible.
			rootView.setVisibility(View.GONE);
			bindViews();
            initData();
        }
		return rootView;
	}

	@Override
	public ContentKind getContentKind() {
		return ContentKind.PHRASE_BOOK;
	}

	protected ProfileSession getProfile() {
		return profile;
	}

	/**
	 * Used on first inflation, after a failed book list (retry tag 1), and after a language
	 * change. It resets the adapter, starts a new book list request and reapplies the host state.
	 */
	private void initData() {
        categoryPicker.setEnabled(true);
		setupCategories();
		requestCategories();
		applyState(null);
	}

    private void bindViews() {
        // The same image view is passed as both the clickable view and the displayed view.
        final ImageView viewButton = (ImageView) getView().findViewById(R.id.btnPhrasebookList);
        categoryPicker = new ClickableItemView(viewButton, viewButton, null);
        phraseBooksPanel = new GameController(context, getView().findViewById(R.id.pnlPhraseBooks),
                                                           getView().findViewById(R.id.pnlPhraseDetails),
                                                             hudRoot, profile, chatServer, getKeyboardListener(), this);
	    categoriesList = (ControlHorizontalList) getView().findViewById(R.id.listCategories);

		this.dataPanel = getView().findViewById(R.id.pnlData);
		this.hideActionsPanel = getView().findViewById(R.id.pnlHideActions);
		this.hideActionsInfoPanel = getView().findViewById(R.id.pnlHideActionsInfo);
        hideActionsFirstText = (TextView) getView().findViewById(R.id.txtHideActionsFirst);
        hideActionsSecondText = (TextView)getView().findViewById(R.id.txtHideActionsSecond);
        invitePanel = getView().findViewById(R.id.pnlInviteGame);
        inviteAcceptButton = getView().findViewById(R.id.btnInviteAccept);
        inviteDiscardButton = getView().findViewById(R.id.btnInviteDiscard);

        categoriesActionPanel = getView().findViewById(R.id.pnlCatsAction);
        categoriesProgress = categoriesActionPanel.findViewById(R.id.progressCats);
        retryCategoriesButton = categoriesActionPanel.findViewById(R.id.btnRetryLoadCats);
        this.categoriesCountText = (TextView) getView().findViewById(R.id.txtPhrasebookCategoriesCount);
        retryCategoriesButton.setOnClickListener(this);
        // Retry tag values: 0 means idle, 1 means the book list failed and onClick runs initData,
        // 2 means phrase retries are used up and onClick runs requestGame.
        retryCategoriesButton.setTag(0);

        phraseBooksPanel.getListController().getView();
        setCategoriesActionState(false, false);
        
        progressMainPanel = getView().findViewById(R.id.pnlProgressMain);
        progressMainPanel.setBackgroundResource(R.drawable.skin_back_white_transparency);
	    progressPanel = progressMainPanel.findViewById(R.id.pnlProgress);
        progressAnimator = (ControlSpriteAnimator) progressMainPanel.findViewById(R.id.progress);
        progressAnimator.setProgressStyle(SpriteAnimatorPreset.createDefault());
        progressAnimator.start();
        // Hides the full-screen progress if the layout left it visible, which also stops the
        // animator started just above.
        onSelectionChanged(false);
        // Keeps the phrase list disabled until the first applyPhrases enables it.
        if (firstLoad)
            phraseBooksPanel.getListController().setEnabled(false);
    }

	/**
	 * On a repeat call (retry or language change) it keeps the adapter but empties it, points it
	 * at the current translation language and unbinds the picker. On the first call it creates the
	 * adapter.
	 */
	private void setupCategories() {
        if (phrasesAdapter != null) {
            phrasesAdapter.setItems(new ArrayList<TranslationSummary>());
            phrasesAdapter.setServer(getTranslationService());
            categoryPicker.bindEntity(null);
        } else
            phrasesAdapter = new UserListAdapter(ProgramAccess.getContext(), getTranslationService(), getProfile());
		categoryPicker.setListener(categoryListener);

		categoriesList.setListener(new ControlHorizontalList.OnEntrySelectedListener() {
			@Override
			public void onEntrySelected(ViewItem view) {
				onSelectionChanged(false);
				phraseBooksPanel.onAction(0, view);
				if (view != null) {
					// Logs the analytics event only the first time, because the flag is saved in
					// user settings before the event is sent.
					if (!AppConfig.getInstance().getUserSettings().isCategoryHintShown()) {
						AppConfig.getInstance().getUserSettings().setCategoryHintShown(true);
						
						Map<String, String> data = new HashMap<String, String>();
						data.put("Action", "PB Category once");
						Analytics.logEventWithParams("Action Chat", data);
					}
					final PhraseNode phrase = (PhraseNode) view.getPayload();
					final Product item = categoryPicker.getEntity().getSource();
					phraseBooksPanel.getListController().setCategoryName(phrase.getText());
					// Shows the list's own spinner only when the full-screen progress is not
					// already covering it.
					if (progressMainPanel.getVisibility() != View.VISIBLE)
						phraseBooksPanel.getListController().setProgressVisible(true);
					
					// Copied into a new HashSet so that adding the book's locales does not change
					// the server's own tag collection.
					final Set<String> tags = new HashSet<String>(chatServer.getTags());
					if (item != null) {
						tags.add(item.getMainLocale());
						tags.add(LanguageResolver.resolveLanguage(profile, getTranslationService().getShortName(), item));
						ServerQuery query = new ServerQuery(item.getId(), phrase.getId(),
								LanguageResolver.resolveLanguage(profile, getTranslationService().getShortName(), item),
								tags.toArray(new String[tags.size()]));
						// API query
						getProfile().getPhraseService().createCategoryPhrasesTask(requestCallback, true).executeOnExecutor(com.zenvitor.language.android.servers.BackgroundExecutors.getNetExecutor(), query);
					}
				} else {
					phraseBooksPanel.getListController().setCategoryName("");
				}
			}
		});

        inviteAcceptButton.setOnClickListener(this);
        inviteDiscardButton.setOnClickListener(this);

	}

    /**
     * Three outcomes: loading shows the progress and hides retry; retry alone shows the button and
     * disables the phrase list; neither hides the whole panel. If both flags are true, loading
     * wins.
     */
    private void setCategoriesActionState(boolean loading, boolean retry) {
        if (loading || retry) {
            categoriesActionPanel.setVisibility(View.VISIBLE);
            if (loading) {
                categoriesProgress.setVisibility(View.VISIBLE);
                retryCategoriesButton.setVisibility(View.GONE);
            } else {
                retryCategoriesButton.setVisibility(View.VISIBLE);
                categoriesProgress.setVisibility(View.GONE);
                phraseBooksPanel.getListController().setEnabled(false);
            }
        } else {
            categoriesActionPanel.setVisibility(View.GONE);
        }
    }

	public void setState(Integer gameState) {
        applyState(gameState);
	}
	
	/**
	 * null means read the state from the host, which is 1 when no host exists. The checks are
	 * ordered: exact 0, exact 32, exact 1, then bit 2, then bit 16. For example 3 matches the
	 * bit-2 branch, not the "1" branch, and 20 (bits 4 and 16) shows both data and invite panels
	 * with actions hidden.
	 */
	private void applyState(Integer gameState) {
		this.gameState = gameState == null ? getChatGameState() : gameState;
		// Filters are refreshed from the host's selected ids on every state change, before any
		// branch runs.
		phraseBooksPanel.setFilters(getPalIds());
		
		if (this.gameState == 0) {
			setPanelsVisible(false, false);
			setActionsVisible(true);
			setInviteInfo(false, null, null);
			phraseBooksPanel.setListVisible(false);
			phraseBooksPanel.setItems(true, null);
		} else if (this.gameState == 32) {
			setActionsVisible(true);
			setInviteInfo(false, null, null);
			phraseBooksPanel.setItems(true, getPhraseTypes());
		} else if (this.gameState == 1) {
			phraseBooksPanel.setItems(true, null);
			phraseBooksPanel.setListVisible(true);
			setPanelsVisible(true, false);
			setActionsVisible(false);
			setInviteInfo(false, null, null);
			// The phrase book is shown only when no book or phrase request is running, so it is
			// not offered with half-loaded data.
			if (!gameRequesting && !categoriesLoading)
                showPhraseBook();
		} else if ((this.gameState & 2) == 2) {
			phraseBooksPanel.setItems(false, getPhraseTypes());
			phraseBooksPanel.setListVisible(false);
			setPanelsVisible(false, false);
			// syncSelection runs after the panels are set so that tryShowHint inside it sees the
			// invite panel in its new visibility.
			syncSelection();
			if ((this.gameState & 4) == 4) {
				setActionsVisible(false);
				setInviteInfo(false, null, null);
			} else {
				setActionsVisible(true);
				// The waiting text is shown only when there is no host or the host is not
				// editable.
				if (!isPalWaiting())
					setInviteInfo(true, ProgramAccess.getStringById(R.string.waiting_for_pal),
												ProgramAccess.getStringById(R.string.you_can_also_switch_to_chat));
			}
		} else if ((this.gameState & 0x10) == 16) {
			phraseBooksPanel.setItems(true, getPhraseTypes());
			if ((this.gameState & 4) == 4) {
				setPanelsVisible(true, true);
				phraseBooksPanel.setListVisible(false);
				setActionsVisible(false);
				setInviteInfo(false, null, null);
			} else {
				setPanelsVisible(false, false);
				phraseBooksPanel.setListVisible(false);
				setActionsVisible(true);
				if (!isPalWaiting())
					setInviteInfo(true, ProgramAccess.getStringById(R.string.waiting_for_pal),
												ProgramAccess.getStringById(R.string.you_can_also_switch_to_chat));
			}

			syncSelection();
		}
        updateChatStatus();
	}
	
	private boolean isPalWaiting() {
		ChatHost host = getChatGame();
		return host != null && host.isEditable();
	}

    private boolean isPalReady() {
        ChatHost host = getChatGame();
        return host != null && host.isOnline();
    }

    private boolean isPalBusy() {
        ChatHost host = getChatGame();
        return host != null && host.isGroup();
    }

    private boolean isInviteMode() {
        // Requires both bits 4 and 16: 20 or 21 give true, 16 or 4 alone give false.
        return (gameState & 0x14) == 20;
    }

    /**
     * Status 2 (group) overrides online or offline. The panel refresh runs only when the computed
     * value differs from the stored one.
     */
    private void updateChatStatus() {
        int state = isPalReady() ? 1 : 0;
        if (isPalBusy()) {
            state = 2;
        }
        if (chatState != state) {
            chatState = state;
            phraseBooksPanel.refresh();
        }
    }
	
	private void setActionsVisible(boolean visible) {
		int newVisibility = visible ? View.VISIBLE : View.GONE;
		if (hideActionsPanel.getVisibility() != newVisibility)
			hideActionsPanel.setVisibility(newVisibility);
		
		// The details loading flag always follows the same boolean as the actions panel.
		phraseBooksPanel.setDetailsLoading(visible);
	}
	
	private void setInviteInfo(boolean visible, String textFirst, String textSecond) {
		int newVisibility = visible ? View.VISIBLE : View.GONE;
		if (hideActionsInfoPanel.getVisibility() != newVisibility)
			hideActionsInfoPanel.setVisibility(newVisibility);
		// Passing null texts clears both text views.
		hideActionsFirstText.setText(textFirst);
        hideActionsSecondText.setText(textSecond);
	}

	private List<ContentFlag> getPhraseTypes() {
		ChatHost host = getChatGame();
		// Without a host, the default types are text, transcription and translation.
		return host != null ? host.getParticipants() : getDefaultPhraseTypes();
	}
	
	private List<ContentFlag> getDefaultPhraseTypes() {
		List<ContentFlag> list = new ArrayList<ContentFlag>();
		list.add(ContentFlag.TEXT);
		list.add(ContentFlag.TRANSCRIPTION);
		list.add(ContentFlag.TRANSLATION);
		return list;
	}

	private void setPanelsVisible(boolean dataVisible, boolean inviteVisible) {
		int visibilityData = dataVisible ? View.VISIBLE : View.GONE;
		int visibilityInvite = inviteVisible ? View.VISIBLE : View.GONE;
		if (dataPanel.getVisibility() != visibilityData)
			dataPanel.setVisibility(visibilityData);
		phraseBooksPanel.setListLoading(dataVisible);
		
		// Details are hidden only when the invite panel actually changes visibility, not on every
		// call.
		if (invitePanel.getVisibility() != visibilityInvite) {
			invitePanel.setVisibility(visibilityInvite);
			
			phraseBooksPanel.hideDetails();
		}
	}
	
	private int getChatGameState() {
		ChatHost host = getChatGame();
		return host != null ? host.getChatType() : 1;
	}
	
	private List<Integer> getPalIds() {
		ChatHost host = getChatGame();
		return host != null ? host.getSelectedIds() : new ArrayList<Integer>();
	}
	
	/**
	 * A missing host gives -1, and syncSelection does nothing for ids of 0 or below.
	 */
	private int getChatGameId() {
		ChatHost host = getChatGame();
		return host != null ? host.getColorIndex() : -1;
	}
	
	private int getSelectedPhraseId() {
		ChatHost host = getChatGame();
		return host != null ? host.getChatId() : -1;
	}
	
	private Product getSelectedMessage() {
		return categoryPicker.getEntity() != null ? categoryPicker.getEntity().getSource() : null; 
	}
	
	private PhraseNode getSelectedPhrase() {
		ViewItem item = categoriesList.getSelectedEntry();
		if (item != null && item.getPayload() instanceof PhraseNode)
			return (PhraseNode) item.getPayload();
		return null;
	}
	
	/**
	 * Compares the host's book id (adjusted in invite mode by selectDefaultEntry) with the bound
	 * book. If they differ, it binds the matching adapter entry or reloads the book list when none
	 * matches. If they match, it shows the hint and requests phrases when the selected entry
	 * differs from the host's phrase id.
	 */
	private void syncSelection() {
		int gameId = getChatGameId();
		if (gameId > 0) {
			if (isInviteMode()) {
				List<TranslationSummary> entries = phrasesAdapter.getItems();
				if (entries != null && !entries.isEmpty()) {
					TranslationSummary selection = selectDefaultEntry(entries);
					if (selection != null)
						gameId = selection.getSource().getId();
				}
			}
			
			
			final Product item = getSelectedMessage();
			// Returns while the book list is loading, because onMessage makes its own choice of
			// book when the list arrives.
			if (categoriesLoading)
				return;
			if (item == null || item.getId() != gameId) {
				List<TranslationSummary> entries = phrasesAdapter.getItems();
				if (entries != null && !entries.isEmpty()) {
					TranslationSummary selection = null;
					for (TranslationSummary summary : entries) {
						if (summary.getSource().getId() == gameId) {
							selection = summary;
							break;
						}
					}
					if (selection == null)
						requestCategories();
					else	
						categoryPicker.bindEntity(selection);
				} else {
					requestCategories();
				}
			} else {
				tryShowHint();
				
				int trickId = getSelectedPhraseId();
				if (trickId > 0) {
					if (gameRequesting)
						return;
					PhraseNode trickItem = getSelectedPhrase();
					if (trickItem == null || trickItem.getId() != trickId) {
						// Stored phrases are reused first. applyPhrases returns false when the
						// host's phrase id is not among them, and only then is a new request sent.
						if (phrases == null || phrases.isEmpty())
							requestGame();
						else if (!applyPhrases(phrases))
							requestGame();
					}
				}
			}
		}
	}	
	
	/**
	 * Falls back to the "en" catalog entry when there is no profile info or no primary locale.
	 */
	private LanguageInfo getTranslationService() {
		ProfileSession session = getProfile();
		ProfileInfo info = session.getInfo();
		if (info == null)
			return session.getLanguageCatalog().getLanguage("en");
		LocaleRecord record = info.getPrimaryLocale();
		return session.getLanguageCatalog().getLanguage(record != null ? record.getLocale() : "en");
	}
	
	public void setListener(PhraseBookListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == retryCategoriesButton.getId()) {
			// The tag always holds an Integer, set in bindViews, onMessage or onResults. Each
			// branch resets it to 0 before acting, so a second tap does nothing until the next
			// failure.
			if ((Integer)retryCategoriesButton.getTag() == 1) {
				retryCategoriesButton.setTag(0);
				setCategoriesActionState(true, false);
				initData();
			} else if ((Integer)retryCategoriesButton.getTag() == 2) {
				retryCategoriesButton.setTag(0);
				setCategoriesActionState(true, false);
				retryCount = 0;
				requestGame();
			}
		} else if (v.getId() == inviteAcceptButton.getId()) {
			// Invite actions are ignored while books or phrases are loading.
			if (!categoriesLoading && !gameRequesting)
				showChallengeDialog();
		} else if (v.getId() == inviteDiscardButton.getId()) {
			if (!categoriesLoading && !gameRequesting && listener != null)
				listener.onCancel();
		}
	}
	
	/**
	 * The first call made while the invite panel is on screen asks the listener to present it, and
	 * calls onClose if the listener declines. Later calls only call onClose. Calls made before the
	 * panel is shown do nothing.
	 */
	private void tryShowHint() {
		if (!hintShownYet) {
            if (invitePanel.isShown() && listener != null) {
                hintShownYet = true;
                if (!listener.onPanelActionWithOptions(dataPanel, categoryPicker.getView(), invitePanel))
                    listener.onClose();
            }
        } else if (listener != null)
            listener.onClose();
	}

	@Override
	public void deactivate() {
		// Clearing resumed makes onResults defer any phrases that arrive by setting
		// waitingForRefresh.
		resumed = false;
		gameStartPending = false;
		pendingRefresh = false;
        progressAnimator.stop();
        getKeyboardListener().onHide();
        phraseBooksPanel.getListController().onDeactivate();
		final MediaRequest request = (MediaRequest) chatServer.getPlayer();
		// The shared player is reset only when its current request is a phrase, phrase diction or
		// vocab kind, leaving other media untouched.
		if (request.kind == MediaRequest.MediaType.PHRASE_DICTION || request.kind == MediaRequest.MediaType.PHRASE
				|| request.kind == MediaRequest.MediaType.VOCAB) {
			request.kind = null;
			request.reset();
		}
	}

	@Override
	public void activate(boolean resume, Object savedInstanceState) {
		resumed = true;
        phraseBooksPanel.getListController().onActivate();
		// Phrases that arrived while the controller was inactive are applied before the state, so
		// applyState sees the current list.
		if (waitingForRefresh) {
			waitingForRefresh = false;
			if (phrases != null)
				applyPhrases(phrases);
		}
        applyState(null);
	}
	@Override
	public void onDetach() {
		super.onDetach();
        phraseBooksPanel.getListController().onDetach();
	}	
	
	@Override
	public void onPause() {
		super.onPause();
        phraseBooksPanel.getListController().onHide();
    }

	@Override
	public void release() {

	}
	
	private void hideProgress() {
        // Both progress methods check the main panel's visibility first, so repeated calls neither
        // restart nor re-stop the animator.
        if (progressMainPanel.getVisibility() == View.VISIBLE) {
            progressMainPanel.setVisibility(View.GONE);
	        progressPanel.setVisibility(View.GONE);
            progressAnimator.setVisibility(View.GONE);
            progressAnimator.stop();
        }
	}
	
	private void showProgress() {
        if (progressMainPanel.getVisibility() == View.GONE) {
            progressMainPanel.setVisibility(View.VISIBLE);
	        progressPanel.setVisibility(View.VISIBLE);
            progressAnimator.setVisibility(View.VISIBLE);
            progressAnimator.start();
        }
	}
	
	@Override
	public void onPhraseSelected(PhraseItem entry) {
		
	}
		
	@Override
	public void onSendText(TextMessage message) {
		if (listener != null) {
			final Product item = categoryPicker.getEntity().getSource();
			message.icon = item.getIcon();
			message.icon2x = item.getIcon2x();
			message.subtitle = item.getMainLocale();
			listener.onCustomEvent(message);
		}
	}
	
	@Override
	public boolean onBackPressed() {
		super.onBackPressed();
		// The panel handles back first. Only when it consumed nothing, and the state is 0 or 1,
		// does back clear the list selection.
		boolean shown = phraseBooksPanel.handleBack();
		if (!shown && (gameState == 0 || gameState == 1))
			return categoriesList.clearSelection();
		return shown;
	}
	
	@Override
	public void prepare() {
		super.prepare();
		categoriesList.clearSelection();
	}
	
	@Override
	public void onSelectionChanged(boolean enabled) {
		if (enabled)
			showProgress();
		else
			hideProgress();
	}

	@Override
	public void onBusyChanged(boolean loading) {
		if (listener != null)
			listener.onLoadingChanged(loading);
	}

    @Override
    public void onHoldTick(int hintLevel) {
        if (listener != null)
            listener.onHintLevel(hintLevel);
    }

    @Override
    public void onStartClicked(int difficulity) {
        if (!gameRequesting && !categoriesLoading)
            showGameOptionsDialog(getSelectedMessage(), getSelectedPhrase(), difficulity);
    }

    @Override
    public boolean canShowButton(View panel, View action) {
        // showPhraseBook has side effects: it may present the panels or call onClose.
        // onPanelAction is called only when that returned false, and this method always returns
        // false.
        if (!showPhraseBook() && listener != null)
            listener.onPanelAction(panel, action);
        return false;
    }

    public void refresh() {
        if (phrasesAdapter != null)
            phrasesAdapter.invalidate();
    }

    /**
     * Resets the panel through onBackPressed and sets categoriesLoading before the lookup starts.
     * The lookup uses the profile's resolved language.
     */
    private void requestCategories() {
        categoriesLoading = true;
        phraseBooksPanel.onBackPressed();
		getProfile().getPhraseService().createLanguageLookupTask(requestCallback).executeOnExecutor(com.zenvitor.language.android.servers.BackgroundExecutors.getNetExecutor(), LanguageHelper.resolveLanguage((ProfileContext) getProfile()));
	}
	
	private void requestGame() {
		// Does nothing while the book list loads; onMessage binds a book and the request follows
		// from there.
		if (categoriesLoading)
			return;
		gameRequesting = true;
		try {
			final Product item = categoryPicker.getEntity().getSource();
			if (item != null) {
				ServerQuery query = new ServerQuery(item.getId(), LanguageResolver.resolveLanguage(profile, getTranslationService().getShortName(), item));
				setCategoriesActionState(true, false);
				// API query
				getProfile().getPhraseService().createLanguageTask(requestCallback).executeOnExecutor(com.zenvitor.language.android.servers.BackgroundExecutors.getNetExecutor(), query);

				// Counted only after the task was started, so a thrown exception does not use up a
				// retry.
				retryCount++;
			}
		} catch (Exception e) {
			gameRequesting = false;
			AppLogger.logThrowable(e);
		}
	}
	
	/**
	 * Labels the entries "1", "2" and so on, and looks for the host's phrase id. If the host id is
	 * 0 or below, it looks instead for the id of the remembered selectedEntry. Example: host id
	 * 42, phrase ids [10, 42, 7] give entries "1"–"3" with index 1 selected, and the method
	 * returns true. With no match it returns false, because filtered is always false.
	 */
	private boolean applyPhrases(List<PhraseNode> profiles) {
        boolean filtered = false;
        onSelectionChanged(false);
		List<ViewItem> items = new ArrayList<ViewItem>();
		
		int phraseId = getSelectedPhraseId();
		int selectedIdx = -1;
		int itemsCount = profiles.size();
		for(int i = 0; i < itemsCount; i++) {
			PhraseNode item = profiles.get(i);
			if (selectedIdx == -1 && phraseId == item.getId()) {
				selectedIdx = items.size();
			} else if (phraseId <= 0 && selectedIdx == -1 && selectedEntry != null) {
				if (((PhraseNode)selectedEntry.getPayload()).getId() == item.getId())
					selectedIdx = items.size();
			}
			items.add(new ViewItem(String.format(Locale.ENGLISH, "%d", i + 1), item));
		}

		boolean selectionDone = false;
		if (listener != null) {
            // With a listener and no match, the list is filled without a selection before
            // showPhraseBook runs, so the listener sees the new entries.
            if (selectedIdx == -1) {
                setEntriesAt(items, false, selectedIdx);
                selectedEntry = null;
            }
			selectionDone = showPhraseBook();
		}
		
		// Fill rules: if the listener took the panels, the list is only enabled. On the very first
		// load the entries are unchecked. Otherwise they are checked, and the match is selected
		// when there is one.
		if (selectionDone) {
			firstLoad = false;
            phraseBooksPanel.getListController().setEnabled(true);
		} else 	if (firstLoad) {
			firstLoad = false;
            setEntriesAt(items, false, selectedIdx);
            selectedEntry = null;
		} else {
			setEntriesAt(items, true, selectedIdx);
			selectedEntry = null;
		}

	    // Completes a Start that was pressed in the challenge dialog during loading. The book is
	    // saved as the last category for this server before the game is reported.
	    if (selectedIdx >= 0 && gameStartPending && listener != null) {
            gameStartPending = false;
            final Product item = getSelectedMessage();
            AppConfig.getInstance().getUserSettings().setLastCategory(item.getId(), chatServer.getId2());
            listener.onGameSelected(item, getSelectedPhrase());
        }

		return selectedIdx >= 0 ? true : filtered;
	}
	
	private String getPalLanguage() {
		ChatHost host = getChatGame();
		return host != null ? host.getSubtitle() : "en";
	}
	
	/**
	 * Keeps the first entry per main locale. It returns null when the pal's language is one of the
	 * user's locales. Otherwise it returns the first entry matching the user's locales in priority
	 * order. Failing that, it returns the "en" entry only if the pal's language is the user's
	 * resolved language or a learn locale. Example: locales [de, fr], pal "es", books in de and en
	 * gives the de book; pal "fr" gives null.
	 */
	private TranslationSummary selectDefaultEntry(Collection<TranslationSummary> entries) {
		ProfileInfo info = getProfile().getInfo();
		Map<String, TranslationSummary> groups = new HashMap<String, TranslationSummary>();
		for(TranslationSummary item : entries) {
			if (!groups.containsKey(item.getSource().getMainLocale()))
				groups.put(item.getSource().getMainLocale(), item);
		}
		if (info != null) {
			String palLang = getPalLanguage();
			List<LocaleRecord> records = ProfileHelper.sortByPriority(info.getLocales());
			for(LocaleRecord record : records) {
				if (record.getLocale().equals(palLang))
					return null;
			}
			for(LocaleRecord record : records) {
				TranslationSummary item = groups.get(record.getLocale());
				if (item != null)
					return item;
			}
			
			boolean showPhrasebook = LanguageHelper.resolveLanguage((ProfileContext) profile).equals(palLang);
			if (!showPhrasebook) {
				records = ProfileHelper.sortByPriority(info.getLearnLocales());
				for(LocaleRecord record : records) {
					if (record.getLocale().equals(palLang)) {
						showPhrasebook = true;
						break;
					}
				}
			}
			
			if (!showPhrasebook)
				return null;
		}
		
		// Also reached when the profile has no info; the result is null if no "en" book exists.
		return groups.get("en");
	}

	private boolean showPhraseBook() {
        // The first call made while bit 1 of the state is set hands the data panel, picker,
        // categories list and list view to the listener, and returns its answer. Every other call
        // only calls onClose and returns false.
        if (!dataShown && (gameState & 1) == 1) {
			final boolean selectionDone = listener.onPanelActionFull(dataPanel, categoryPicker.getView(), categoriesList,
					phraseBooksPanel.getListController().getListView());
            dataShown = true;
			return selectionDone;
		} else {
			if (listener != null)
				listener.onClose();
			return false;
		}
	}

	private void setEntries(List<ViewItem> entries, boolean checked) {
		setEntriesAt(entries, checked, -1);
	}

	private void setEntriesAt(List<ViewItem> entries, boolean checked, int selectedIdx) {
		// -1 selects the overload without an index, so no entry is preselected.
		if (selectedIdx == -1)
			categoriesList.setEntries(entries, checked);
		else
			categoriesList.setEntries(entries, checked, selectedIdx);
	}
	
	/**
	 * Only one dialog is shown at a time, and it is skipped when no activity is current. The
	 * difficulty is reduced by one and must then be at least 2, so a caller's 3 opens the dialog
	 * and 2 does not. Start passes the chosen question count and difficulty to the listener.
	 */
	public void showGameOptionsDialog(final Product category, final PhraseNode trick, int difficulity) {
		if (currentDialog != null)
			return;
		final Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
		if (activity == null)
			return;

        difficulity--;
		if (difficulity < 2 || category == null || trick == null)
			return;
		
		final DifficultySelector view = new DifficultySelector(context, difficulity);
		
		DialogView dialogView = new DialogView(context);
		dialogView.setContent(view.getView());
		dialogView.setTitle(ProgramAccess.getStringById(R.string.game_settings));
        dialogView.addIconButton(R.drawable.ic_game_info, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info button opens at most one alert. Its dismiss listener clears the
                // reference so the alert can be opened again.
                if (aboutDialog == null) {
                    aboutDialog = DialogHelper.showAlert(activity, null, ProgramAccess.getStringById(R.string.about_game_difficulty),
                            ProgramAccess.getStringById(R.string.ok), null, null, null, null, null);
                    aboutDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            aboutDialog = null;
                        }
                    });
                    aboutDialog.setCanceledOnTouchOutside(true);
                }
            }
        });
		
		dialogView.addButton(1, ProgramAccess.getStringById(R.string.cancel), null);
		dialogView.addButton(2, ProgramAccess.getStringById(R.string.start), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onGameStart(trick, category, view.getQuestionsCount(), view.getSelectedDifficulty());
			}
		});
		
		// Not cancelable by an outside touch. The dismiss listener frees the slot so another
		// dialog can open later.
		currentDialog = DialogHelper.showDialogView((Context) activity, dialogView);
		currentDialog.setCanceledOnTouchOutside(false);
		currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				currentDialog = null;
			}
		});
	}
	
	/**
	 * Does nothing if a dialog is open, there is no current activity, or no book is bound. Start
	 * either selects the game at once, or sets gameStartPending so that applyPhrases completes the
	 * selection when loading ends.
	 */
	public void showChallengeDialog() {
		try {
			if (inviteParams != null || currentDialog != null)
				return;
			final Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
			if (activity == null)
				return;

			final TranslationSummary summary = categoryPicker.getEntity();
			if (summary == null || summary.getSource() == null)
				return;	

			// Shares categoryListener with the picker, so onItemBound updates this view while the
			// dialog is open.
			inviteParams = new InviteGameParamsView(context, categoryListener);
			gameStartPending = false;
			DialogView dialogView = new DialogView(context);
			dialogView.setContent(inviteParams.getView());
			dialogView.setTitle(ProgramAccess.getStringById(R.string.youre_about_to_accept_the_challenge));
			dialogView.addButton(1, ProgramAccess.getStringById(R.string.cancel), null);
			dialogView.addButton(2, ProgramAccess.getStringById(R.string.start), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!categoriesLoading && !gameRequesting) {
						if (listener != null) {
							final Product item = getSelectedMessage();
							AppConfig.getInstance().getUserSettings().setLastCategory(item.getId(), chatServer.getId2());
							listener.onGameSelected(item, getSelectedPhrase());
						}
					} else {
						gameStartPending = true;
					}
				}
			});

			currentDialog = DialogHelper.showDialogView((Context) activity, dialogView);
			currentDialog.setCanceledOnTouchOutside(false);
			currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					currentDialog = null;
					inviteParams = null;
				}
			});
			
			// Parameters are bound after the dialog is shown, using a fresh summary built for this
			// profile.
			inviteParams.bindParams(new TranslationSummary(profile, summary.getSource()));

		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
	}
	
	private ChatHost getChatGame() {
		return listener != null ? listener.getChatGame() : null;
	}
	
	/**
	 * onItemClick opens book selection. onItemBound clears the stored phrases, the list and the
	 * count. For a bound book with a source it marks a phrase request as pending and starts it.
	 * While the source is missing, the invite view shows loading.
	 */
	private ClickableItemView.ItemListener categoryListener = new ClickableItemView.ItemListener() {

		@Override
		public void onItemClick() {
			showGameSelection();
		}

		@Override
		public void onItemBound(TranslationSummary entity) {
			phrases = null;
			onSelectionChanged(false);
			if (AppConfig.getInstance().getLocalSettings().isShowCategoryCount()) {
				categoriesCountText.setText("");
				categoriesCountText.setVisibility(View.VISIBLE);
			} else
				categoriesCountText.setVisibility(View.GONE);
			// Saved before the list is emptied so that applyPhrases can reselect the same phrase
			// in the new book.
			selectedEntry = categoriesList.getSelectedEntry();
			setEntries(new ArrayList<ViewItem>(), false);
			phraseBooksPanel.onBackPressed();
			if (entity != null) {
				if (entity.getSource() != null) {
					gameRequesting = true;
					if (inviteParams != null) {
						inviteParams.setLoading(false);
						inviteParams.bindParams(new TranslationSummary(profile, entity.getSource()));
					}
					tryShowHint();
				} else if (inviteParams != null) {
					inviteParams.setLoading(true);
				}
				if (progressMainPanel.getVisibility() != View.VISIBLE)
					phraseBooksPanel.getListController().setProgressVisible(true);
				if (gameRequesting)
					requestGame();
			} else if (inviteParams != null) {
				inviteParams.setLoading(true);
			}
		}
	};

	/**
	 * Opens a dialog listing phrase books for the server's tags. It needs an adapter, a current
	 * activity, a bound book and no other selection dialog being created.
	 */
	public void showGameSelection() {
		gameStartPending = false;
		final Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
		if (phrasesAdapter == null || creatingDialog || activity == null)
			return;
		
		if (getSelectedMessage() == null)
			return;
		
		creatingDialog = true;
		
		final PhrasebookListController listController = new PhrasebookListController(chatServer, profile, activity, phrasesAdapter);
		listController.setPhrasebooks(chatServer.getTags());
		listController.setListener(new PhrasebookListController.PhrasebookListener() {
			@Override
			public void onDownloadMore() {
				if (currentDialog != null)
					currentDialog.dismiss();
				if (listener != null) {
		            listener.onBack();
		        }
			}
			
			@Override
			public void onPhraseSelected(TranslationSummary result) {
				if (currentDialog != null)
					currentDialog.dismiss();
				categoryPicker.bindEntity(result);
				phrasesAdapter.addItem(result);
			}
			
			@Override
			public void onLanguageChanged() {
				// Acts only while the dialog is open. It remembers the selection, sets
				// pendingRefresh and reloads everything, and onMessage reopens this dialog once
				// the new book list arrives.
				if (currentDialog != null) {
					currentDialog.dismiss();
					selectedEntry = categoriesList.getSelectedEntry();
					pendingRefresh = true;
					initData();
				}
			}
		});
		
		// The list is refreshed only once its container is actually on screen.
		ContainerShownWaiter waiter = new ContainerShownWaiter(activity) {
			@Override
			protected void onShown() {
				listController.refresh();
			}
		};
		waiter.setView(listController.getView());
		
		DialogView dialogView = new DialogView(this.getContext());
		dialogView.setContent(waiter);
		dialogView.addButton(1, getContext().getString(R.string.cancel), null);
		this.currentDialog = DialogHelper.showDialogView((Context) activity, dialogView);
		this.currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				creatingDialog = false;
				currentDialog = null;
			}
		});
		
	}
    /**
     * Receives responses from all three task types that share requestCallback.
     */
    private class PhraseBookCallback extends SearchListener {
        @Override
        public void onMessage(String message, Collection<Product> products) {
            // Cleared first, so the selection logic below and any later syncSelection are no
            // longer blocked.
            categoriesLoading = false;
            if (products != null) {
	            boolean admin = getProfile().isAdmin();
	            List<Product> matches = new ArrayList<Product>();
	            for(Product item : products) {
	            	// Keeps only products with flag bit 2 set whose state is ON, or ADMIN_ONLY
	            	// when the profile is an admin.
	            	if ((item.getData().getFlags() & 2) != 2)
	            		continue;
	            	PhraseBookState state = item.getState();
	            	if (state == PhraseBookState.ON || (state == PhraseBookState.ADMIN_ONLY && admin)) {
	            		matches.add(item);
	            	}
	            }
	            List<TranslationSummary> entries = toEntries(matches);
	            
	            phrasesAdapter.setItems(entries);

                // Book choice order: the host's id. If that is 0 or below, the last category saved
                // for this server. If that is also 0 or below, the resolver's pick, which is then
                // saved. In invite mode a default entry overrides the host id. Example: host 0,
                // saved 0, resolver id 12 binds book 12; if no entry has the chosen id, the first
                // entry is bound.
                if (entries.size() > 0) {
                	boolean matchFound = false;
                	int gameId = getChatGameId();
                	if (gameId <= 0) {
                		gameId = AppConfig.getInstance().getUserSettings().getLastCategory(chatServer.getId2());
                		if (gameId <= 0) {
		                    TranslationSummary summary = LanguageResolver.selectLanguageEntry(getProfile(), entries);
		                    if (summary != null) {
		                    	gameId = summary.getSource().getId();
		                    	AppConfig.getInstance().getUserSettings().setLastCategory(gameId, chatServer.getId2());
		                    }
                		}
                	} else if (isInviteMode()) {
                		TranslationSummary selection = selectDefaultEntry(entries);
        				if (selection != null)
        					gameId = selection.getSource().getId();
                	}
                    if (gameId > 0) {
                    	for(int i = 0; i < entries.size(); i++) {
                    		TranslationSummary summary = entries.get(i);
                    		if (summary.getSource().getId() == gameId) {
                    			categoryPicker.bindEntity(summary);
                    			matchFound = true;
                    			break;
                    		}
                    	}
                    } 

                	if (!matchFound)
                		categoryPicker.bindEntity(entries.size() > 0 ? entries.get(0) : null);
                }
	            
	            // Reopens the selection dialog that a language change closed.
	            if (pendingRefresh) {
	            	pendingRefresh = false;
	            	showGameSelection();
	            }
            } else {
            	// A null product list counts as a failure: the picker is disabled and the retry
            	// button is set to reload the whole book list.
            	categoryPicker.setEnabled(false);
            	retryCategoriesButton.setTag(1);
                setCategoriesActionState(false, true);	 
                onSelectionChanged(false);
            }
        }

        private List<TranslationSummary> toEntries(List<Product> products)
        {
            List<TranslationSummary> entries = new ArrayList<TranslationSummary>();
            for (Product product : products) {
                entries.add(new TranslationSummary(profile, product));
            }
            return entries;
        }

        @Override
        public void onResults(SearchResult results) {
            gameRequesting = false;
            onSelectionChanged(false);
            
            // An empty response retries automatically while retryCount is below 2. After that the
            // retry button is set to restart phrase loading with tag 2.
            if (results == null || !results.hasProfiles()) {
            	if (retryCount < 2) {
	                setCategoriesActionState(true, false);
	            	requestGame();
            	} else {
            		retryCategoriesButton.setTag(2);
            		setCategoriesActionState(false, true);
            	}
            } else {
	            setCategoriesActionState(false, false);
	            waitingForRefresh = false;
            	
                final Product item = categoryPicker.getEntity().getSource();
                // pageIndex must equal the bound book's id. Responses for a book that was replaced
                // in the meantime are dropped without being stored.
                if (item.getId() == results.pageIndex) {
                	phrases = new ArrayList<PhraseNode>(results.profileItems);
                	if (AppConfig.getInstance().getLocalSettings().isShowCategoryCount()) {
						categoriesCountText.setText(String.format(Locale.ENGLISH, "[%d]", phrases.size()));
						categoriesCountText.setVisibility(View.VISIBLE);
					} else
						categoriesCountText.setVisibility(View.GONE);
                	// While not resumed, the list is only stored, and activate applies it later.
                	if (resumed)
                		applyPhrases(phrases);
                    else
                    	waitingForRefresh = true;
                }
            }
        }

        @Override
        public void onError(SearchResult results) {
            onSelectionChanged(false);
            if (results != null && results.hasUsers()) {
                final Product item = categoryPicker.getEntity().getSource();
                if (item == null || item.getId() != results.pageIndex)
                    return;

                final ViewItem selectedItem = categoriesList.getSelectedEntry();
                if (selectedItem == null || !(selectedItem.getPayload() instanceof PhraseNode))
                    return;
                if (((PhraseNode) selectedItem.getPayload()).getId() != results.pageCount)
                    return;

                phraseBooksPanel.showResults(results, item);
            }
        }	
    }
}
