/*
 * Lets the user pick a chat to share content into. onSessionReady reads the ShareType extra and
 * closes the screen when it is missing or 0. Otherwise it builds the views, checks the share
 * payload in reload, and subscribes to ChatManager so that onSnapshot fills the list. Tapping a
 * profile row asks for confirmation and then forwards every extra of this intent to
 * ActivityConversation. The overflow alert and the confirmation share dialogShareGroup, so at most
 * one of them is open, and each dismiss listener clears the field.
 */
package com.zenvitor.language.android.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.dialogs.DialogHolder;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.ChatAdapter;
import com.zenvitor.language.android.controllers.ChatActionListener;
import com.zenvitor.language.android.controllers.ConversationItemFactory;
import com.zenvitor.language.android.controllers.EmptyChatActionCallback;
import com.zenvitor.language.android.controllers.SearchBoxController;
import com.zenvitor.language.android.entities.profile.ProfileBasics;
import com.zenvitor.language.android.entities.profile.ProfileInfo;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.MessageUtils;
import com.zenvitor.language.android.help_classes.ProfileCompletionDialogs;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.servers.chat.conversations.ChatManager;
import com.zenvitor.language.android.servers.chat.conversations.ChatSnapshot;
import com.zenvitor.language.android.servers.timing.CompositeTimer;
import com.zenvitor.language.android.servers.timing.ElapsedTimer;
import com.zenvitor.language.android.servers.timing.ServerTimer;
import com.zenvitor.language.android.servers.timing.Timer2;
import com.zenvitor.language.android.ui.custom.AttractionsRecyclerView;
import com.zenvitor.language.android.ui.custom.SpeedyLinearLayoutManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ActivityShareNew extends HPActivityBase implements View.OnClickListener
		, ChatManager.SnapshotListener {

	private SearchBoxController searchController;
	private View buttonBack;
	private TextView txtHeader;
	private ChatAdapter adapterChats;
	private DialogHolder dialogShareGroup;
	private int iShareType;
	private View buttonSearch;
	private View pnlHeader;
	private AttractionsRecyclerView lvChats;
	/**
	 * Only onProfileAction is overridden here; the other callbacks come from
	 * EmptyChatActionCallback.
	 */
	private ChatActionListener itemListener = new EmptyChatActionCallback(){
		@Override
		public void onProfileAction(final ProfileBasics _profileInfo, final int position) {
			// When the profile-completion dialog is shown, the tap ends here and no share prompt
			// appears.
			if (ProfileCompletionDialogs.showCompleteProfileFromSource(ProgramAccess.getProgramController().getCurrentActivity(), getProfileSession(), 1))
				return;

			ProfileInfo profile = getProfileSession().getProfileInfo();
			// The prompt appears only for source type 1 and only when no dialog is open, so a
			// quick second tap does not stack a second dialog.
			if (profile != null && profile.getSourceType() == 1 && dialogShareGroup == null){
				dialogShareGroup = DialogHelper.showAlert(ActivityShareNew.this, getTabsNavigator(), String.format(ProgramAccess.getString(R.string.share_with_mask), _profileInfo.getDisplayName()), ProgramAccess.getString(R.string.yes)
						,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = ActivityConversation.createIntent(ActivityShareNew.this, _profileInfo.getUserId(), 0);
						// Copies this intent's extras, such as ShareType, ShareData or Message, so
						// the conversation screen receives the payload, including any list trimmed
						// by reload.
						intent.putExtras(getIntent());
						startActivity(intent);
						// Closes the picker so Back from the conversation does not return here.
						finish();
					}
				}, null, null, ProgramAccess.getString(R.string.no), null);
				// The user has to answer yes or no; tapping outside does not close the dialog.
				dialogShareGroup.setCanceledOnTouchOutside(false);
				dialogShareGroup.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// Clearing the field lets the next tap or alert open a new dialog.
						dialogShareGroup = null;
					}
				});
			}
		}
	};

	@Override
	protected void onSessionReady(Bundle _savedInstanceState, final ProfileSession _profile) {
		if (isFinishing())
			return;

		Bundle bundle = getIntent().getExtras();
		// The assignment inside the condition stores the type for reload, and 0 also covers an
		// absent key.
		if (bundle == null || (iShareType = bundle.getInt("ShareType", 0)) == 0){
			finish();
			return;
		}

		// The order matters: views must exist before onSettings uses them, and reload may finish
		// the activity before the subscription starts.
		setContentView(R.layout.activity_share_new);
		initViews();
		onSettings();
		reload();
		shareWithUser();
	}

	private void reload() {
		try {
			Intent intent = getIntent();
			boolean bValid = true;
			boolean bMax10 = false;
			switch (iShareType) {
				case 2: {
					String imageMessage = intent.getStringExtra("ShareData");
					bValid = imageMessage != null;
				} break;

				// A list of more than 10 entries keeps only the first 10. For example, 14 images
				// become 10, bMax10 is set, and the trimmed list is written back into the intent.
				// A null or empty list makes the share invalid.
				case 3: {
					ArrayList<String> images = intent.getStringArrayListExtra("ShareData");
					if (images != null){
						if (images.size() > 10){
							bMax10 = true;
							ArrayList<String> listCop = new ArrayList<String>(10);
							for(int i = 0; i < 10; ++i)
								listCop.add(images.get(i));
							images = listCop;
						}

						if (images.size() > 0)
							intent.putStringArrayListExtra("ShareData", images);
						else
							bValid = false;
					}else
						bValid = false;
				} break;

				case 4: {
					String message = intent.getStringExtra("Message");
					bValid = !StringUtils.isEmpty(message);
				} break;

				// Any other type counts as valid without a payload check.
				default:
					break;
			}

			if(!bValid)
				finish();
			else if (bMax10){
				// The limit alert is skipped while another dialog is open.
				if (dialogShareGroup == null) {
					String strInfo = String.format(ProgramAccess.getString(R.string.you_cant_share_more_then_mask_images), 10);
					dialogShareGroup = DialogHelper.showAlert(this, ProgramAccess.getString(R.string.share), strInfo, ProgramAccess.getString(R.string.ok), null, null, null, null, null);
					dialogShareGroup.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							dialogShareGroup = null;
						}
					});
				}
			}
		} catch (Exception e) {
			AppLogger.logThrowable(e);
			finish();
		}
	}

	private void initViews() {
		ProfileSession profile = getProfileSession();
		// The adapter diffs on the session's background thread. onSnapshot gives it its items.
		adapterChats = new ChatAdapter(profile.getHandler()
				, new ConversationItemFactory(profile, itemListener));
		lvChats = findViewById(R.id.lvFreeChats);
		buttonBack = findViewById(R.id.btnBack);
		txtHeader = findViewById(R.id.txtHeader);
		buttonSearch = findViewById(R.id.btnSearch);
		pnlHeader = findViewById(R.id.pnlHeader);

		// The controller receives the search panel root, the search button and the header views,
		// plus an empty view array and 2, passed as given.
		searchController = new SearchBoxController(getProfileSession(), ProgramAccess.getAppContext()
				, findViewById(R.id.pnlSearchRoot), buttonSearch
				, new View[] { pnlHeader, txtHeader, buttonSearch, buttonBack }
				, new View[0], 2);
	}

	private void onSettings() {
		// INVISIBLE hides the search button but keeps its layout space.
		buttonSearch.setVisibility(View.INVISIBLE);
		txtHeader.setText(getShareHeader());
		buttonBack.setOnClickListener(this);
		lvChats.setLayoutManager(new SpeedyLinearLayoutManager(lvChats.getContext()));
		lvChats.setAdapter(adapterChats);
		// Keeps up to 8 off-screen rows cached.
		lvChats.setItemViewCacheSize(8);
	}

	/**
	 * Used as the dialog title; it reads ShareType from the intent again rather than from
	 * iShareType.
	 */
	private String getTabsNavigator(){
		return MessageUtils.getShareTitle(getIntent().getIntExtra("ShareType", 0));
	}

	private String getShareHeader(){
		return MessageUtils.getShareButtonLabel(getIntent().getIntExtra("ShareType"
				, 0));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == buttonBack.getId())
			onBackPressed();
	}

	@Override
	protected Timer2 createDataSource(){
		return new CompositeTimer(getProfileSession(), new ElapsedTimer(getProfileSession()), new ServerTimer(getProfileSession()));
	}

	/**
	 * Subscribes with a set holding at most one user id, or an empty set when none is given.
	 * Removing UserId afterwards keeps it out of the extras forwarded to the conversation.
	 */
	private void shareWithUser(){
		ProfileSession profile = getProfileSession();
		HashSet<String> mGroups = new HashSet<String>();
		Intent intent = getIntent();
		String userId = intent.getStringExtra("UserId");
		if (!StringUtils.isEmpty(userId)) {
			mGroups.add(userId);
			intent.removeExtra("UserId");
		}
		ChatManager.subscribe(profile, mGroups, this);
	}

	@Override
	public void onSnapshot(ChatSnapshot _snapshot) {
		// A null snapshot is turned into an empty list, which clears the adapter.
		List listConversations = null != _snapshot
				? _snapshot.getItems() : new ArrayList<>();
		adapterChats.setItems(listConversations, false);
	}
}
