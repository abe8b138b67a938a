/*
 * Lists people the user can invite to a lesson, reusing FragmentFindPal's list with an invite
 * adapter and the header panel hidden. Tapping a person starts sendInvite, which asks the host to
 * load data for the languages involved and, once phrases are loaded, opens the invite screen for
 * that user. On first creation the fragment requests a chat snapshot, and the user ids in its
 * pending section fill excludedIds, which validate checks. The host is the find-pal listener, cast
 * both to FindPalHost and to FragmentInviteDashboardStep.DashboardStepHost, so it must implement
 * both.
 */
package com.zenvitor.language.android.ui.fragments;

import android.os.Bundle;
import android.view.View;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.ChatTimedMessage;
import com.zenvitor.language.android.chatitem.ProfileItem2;
import com.zenvitor.language.android.controllers.InviteFindapalAdapter;
import com.zenvitor.language.android.controllers.ItemSelectionListener;
import com.zenvitor.language.android.controllers.MomentsItemViewFactory;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.phrase.PhraseItem;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.servers.chat.conversations.ChatManager;
import com.zenvitor.language.android.servers.chat.conversations.ChatSection;
import com.zenvitor.language.android.servers.chat.conversations.ChatSnapshot;
import com.zenvitor.language.android.ui.view.invite.InviteItem;
import com.zenvitor.language.android.ui.view.invite.WizardCallbacks;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FragmentInviteFindPal extends FragmentFindPal implements
    ItemSelectionListener, ChatManager.SnapshotListener, InviteItem {
  private Set<String> excludedIds = new HashSet<>();

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Only on first creation; after recreation excludedIds starts empty and is not refilled here.
    if (savedInstanceState == null)
      ChatManager.requestSnapshot(getProfileSession(), this);
  }

  @Override
  public void onItemToggled(ProfileItem2 userProfileItem, boolean ignoreSelection) {
    // ignoreSelection is not used; every toggle sends an invite.
    sendInvite(getProfileSession(), userProfileItem);
  }

  @Override
  protected MomentsItemViewFactory createAdapter() {
    return new InviteFindapalAdapter(getProfileSession(), this, ChatEnums.HomeTab.Lesson);
  }

  public FindPalHost createFilterDialog() {
    return (FindPalHost) super.getFindPalListener();
  }

  @Override
  protected void showFilterDialog() {
  }

  @Override
  protected void onRestoreTabState(Bundle savedInstanceState) {
    super.onRestoreTabState(savedInstanceState);
    if (savedInstanceState != null) {
      // Profiles are reloaded only when the saved tag is this fragment's own name.
      String tag = savedInstanceState.getString("Tag");
      if (!StringUtils.isEmpty(tag))
        if (tag.equals("invite_find_pal"))
          loadProfiles(true);
    }
    // The host's filter is enabled on every restore and again when the profile is ready.
    createFilterController();
  }

  @Override
  protected void onProfileReady(ProfileSession session) {
    super.onProfileReady(session);
    createFilterController();
  }

  private void createFilterController() {
    FragmentInviteDashboardStep.DashboardStepHost dashboardHost =
        (FragmentInviteDashboardStep.DashboardStepHost) getFindPalListener();
    if (dashboardHost != null)
      dashboardHost.setFilterEnabled(true);
  }

  @Override
  protected void setupList(View view) {
    super.setupList(view);
    view.findViewById(R.id.pnlHeader).setVisibility(View.GONE);
  }

  public void sendInvite(ProfileSession session, final ProfileItem2 profileItem) {
    // Without a host, no invite is sent.
    final FindPalHost dialog = createFilterDialog();
    if (dialog == null)
      return;

    try {
      // The map pairs each user id with that user's native language code, and the set collects the
      // codes to load. For example, invitee "es", user "de" and host "fr" give {es, de, en, fr};
      // duplicates collapse into one entry.
      Map<String, String> dialogLanguageDirection = new HashMap<>();
      Set<String> languagesToLoadForPrice = new HashSet<>();

      ProfileDetails profileDetails = profileItem.getDetails();

      String langCode = profileDetails.getNativeLanguage().getCode();
      dialogLanguageDirection.put(profileDetails.getUserId(), langCode);
      languagesToLoadForPrice.add(langCode);

      String sessionLangCode = session.getProfileDetails().getNativeLanguage().getCode();
      dialogLanguageDirection.put(session.getUserId(), sessionLangCode);
      languagesToLoadForPrice.add(sessionLangCode);

      languagesToLoadForPrice.add("en");
      languagesToLoadForPrice.add(dialog.getLanguageCode());
      dialog.setLanguageMap(dialogLanguageDirection);

      // The invite screen opens only after the host reports the phrase map, with request code 7
      // and the host's invite message under "Invite".
      dialog.loadFilteredUsers(languagesToLoadForPrice, new WizardCallbacks() {
        @Override
        public void onPhraseMapLoaded(Map<Integer, PhraseItem> phraseMap) {
          super.onPhraseMapLoaded(phraseMap);

          String inviteMessage = dialog.getInviteMessage();
          Bundle fragmentArgs = new Bundle();
          fragmentArgs.putString("Invite", inviteMessage);
          dialog.openForResult(profileItem.getUserIdString(), 7, fragmentArgs);
        }
      });
    } catch (Exception ex) {
      // Any failure, such as missing profile details or a missing native language, is logged and
      // no invite is opened.
      AppLogger.logThrowable(ex);
    }
  }

  @Override
  public boolean validate(String userId) {
    // True only for ids collected from the snapshot's pending section; a null id gives false.
    return userId != null && excludedIds.contains(userId);
  }

  @Override
  public void onSnapshot(ChatSnapshot snapshot) {
    // A snapshot without a pending section leaves excludedIds unchanged.
    ChatSection addressBook = snapshot.getPendingItem();
    if (addressBook == null) {
      return;
    }
    // The pending items must be ChatTimedMessage instances. Ids go into a set, so repeats are
    // stored once.
    for (ChatTimedMessage message : (List<ChatTimedMessage>) (List<?>) addressBook.getItems()) {
      excludedIds.add(message.getProfile().getUserId());
    }
  }

  @Override
  public String getName() {
    // Matched in onRestoreTabState to decide whether to reload profiles.
    return "invite_find_pal";
  }

  @Override
  public String getScreenName() {
    return "FragmentInviteFindPal";
  }

  @Override
  public int getIconResId() {
    return 0;
  }

  public interface FindPalHost {
    void setLanguageMap(Map<String, String> languagePairMap);

    void loadFilteredUsers(Set<String> sequenceLanguages, WizardCallbacks callback);

    String getLanguageCode();

    void openForResult(String userId, int requestCode, Bundle fragmentArgs);

    String getInviteMessage();
  }
}
