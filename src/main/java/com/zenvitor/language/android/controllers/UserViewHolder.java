/*
 * Binds a user list row from a profile item: avatar, name, trust badge, age and gender chip,
 * languages, nationality, last-seen status and flag-driven logos. The constructor gathers view
 * references through initViews. onModelBound and PAYLOAD_FILTER payloads lead to bindUserData, and
 * onModelChanging first releases the previous item's avatar. Row clicks, avatar clicks and long
 * clicks go through the ChatMenuListener stored as the tag and the MomentsItemViewFactory set with
 * setFactory. That factory's home tab also decides whether status fields show. Subclasses extend
 * binding by overriding initViews, bindViews and bindUserData.
 */
package com.zenvitor.language.android.controllers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.MomentsAdapter;
import com.zenvitor.language.android.adapters.StableItem;
import com.zenvitor.language.android.chatitem.AvatarItem;
import com.zenvitor.language.android.chatitem.ProfileItem2;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileHelper;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.TrustBadge;
import com.zenvitor.language.android.moments.items.ComparableItem;
import com.zenvitor.language.android.servers.chat.ChatAvatarHolder;
import com.zenvitor.language.android.servers.chat.ChatMessageItem2;
import com.zenvitor.language.android.servers.chat.conversations.ChatManager;

import java.util.List;

public class UserViewHolder extends BaseItemViewHolder<ComparableItem> implements View.OnClickListener, View.OnLongClickListener, MomentsItemView, ChatAvatarHolder {
    private ImageView avatarImage;
    private TextView nameText;
    private TextView lastSeenText;
    private View ageRoot;
    private TextView ageText;
    private ImageView genderIcon;
    private View avatarBack;
    private View infoPanel1;
    private TextView fluentLangText;
    private TextView learningLangText;
    private View infoPanel2;
    private View fluentRoot;
    private View learningRoot;
    private ImageView logoHp;
    private ImageView logoLp;
    private ImageView logoTp;
    private View activeStatusPanel;
    private View onlineMark;
    private ImageValueViewHolder nationalityHolder;
    private TextView systemText;
    private TrustBadge trustBadge;
    private MomentsItemViewFactory listMode;
    private ImageView privilegeIcon;

    public UserViewHolder(ViewGroup container, int layoutId) {
        super(container, layoutId);
        // initViews is overridable and called from this constructor, so a subclass override runs
        // before the subclass's own field initialisers; fields it assigns must not have
        // initialisers, or those would overwrite them.
        initViews(getView());
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);

        infoPanel1 = v.findViewById(R.id.pnlInfo1);
        infoPanel2 = v.findViewById(R.id.pnlInfo2);
        avatarImage = (ImageView) v.findViewById(R.id.imgAva);

        nameText = (TextView) v.findViewById(R.id.txtName);
        ageRoot = v.findViewById(R.id.pnlAgeRoot);
        ageText = (TextView) ageRoot.findViewById(R.id.txtAge);
        genderIcon = (ImageView) ageRoot.findViewById(R.id.imgGender);
        fluentLangText = (TextView) v.findViewById(R.id.txtFluentLangValues);
        learningLangText = (TextView) v.findViewById(R.id.txtLearningLangValues);
        lastSeenText = (TextView) v.findViewById(R.id.txtLastSeen);
        avatarBack = v.findViewById(R.id.pnlBackAva);
        fluentRoot = v.findViewById(R.id.pnlFluentRoot);
        learningRoot = v.findViewById(R.id.pnlLearningRoot);
        systemText = (TextView) v.findViewById(R.id.txtSystem);
        // These views are looked up on getView() rather than on v; both are the same view only
        // because the constructor passes getView().
        privilegeIcon = (ImageView)getView().findViewById(R.id.imgPrivilege);

        logoHp = (ImageView) getView().findViewById(R.id.imgLogoHP);
        logoLp = (ImageView) getView().findViewById(R.id.imgLogoLP);
        logoTp = (ImageView) getView().findViewById(R.id.imgLogoTP);
        onlineMark = v.findViewById(R.id.markOnline);
        activeStatusPanel = v.findViewById(R.id.pnlActiveStatus);

        nationalityHolder = new ImageValueViewHolder((ImageView) v.findViewById(R.id.imgNationality));
        // FIT_CENTER keeps the whole nationality image visible inside its bounds.
        nationalityHolder.getImage().setScaleType(ImageView.ScaleType.FIT_CENTER);

        ImageView imgConfirmState = (ImageView) v.findViewById(R.id.imgConfirmState);
        trustBadge = new TrustBadge(imgConfirmState, R.drawable.ic_settings_trust, R.drawable.ic_settings_suspicious);
    }

    @Override
    protected void bindViews(View v) {
        super.bindViews(v);
        // The whole row and the avatar share this holder as click listener, and onClick tells them
        // apart by view id; only the row takes long clicks.
        v.setOnClickListener(this);
        v.setOnLongClickListener(this);
        avatarImage.setOnClickListener(this);
    }

    @Override protected void onModelBound(ComparableItem item) {
        bindUserData(item);
    }

    @Override protected void onModelChanging(ComparableItem item) {
        // Releases the avatar of the model still bound, read from the base class, before the next
        // model is set.
        unbindUserData(super.<ComparableItem>getModel());
    }

    @Override
    public ComparableItem getModel() {
        return getUserItem();
    }

    protected void bindUserData(ComparableItem item) {
        // Calls the base onModelBound directly, because this class's own override routes back here
        // and would recurse.
        super.onModelBound(item);
        AvatarItem userData = (AvatarItem) item;
        // Both language rows are reset to visible up front because the system-profile branch hides
        // them and the view may be reused.
        fluentRoot.setVisibility(View.VISIBLE);
        learningRoot.setVisibility(View.VISIBLE);

        userData.loadAvatar(avatarImage);
        ProfileDetails profile = userData.getDetails();
        trustBadge.bind(userData.getDetails());
        nameText.setText(userData.getName());
        if (profile != null) {
            if (ProfileHelper.hasLocations(profile)) {
                ImageLoaderHelper.setResourceImage(privilegeIcon, R.drawable.ic_staruser_meda);
                privilegeIcon.setVisibility(View.VISIBLE);
            } else {
                privilegeIcon.setImageBitmap(null);
                privilegeIcon.setVisibility(View.GONE);
            }
            // When the flag test with 64 holds, the row switches to the system layout: the age
            // chip and language rows are hidden and the title text is shown instead.
            boolean isSystem = ProfileHelper.hasFlagsAs(profile, 64);
            if (!isSystem) {
                infoPanel1.setVisibility(View.VISIBLE);
                ageRoot.setVisibility(View.VISIBLE);
                setGender(ChatEnums.Gender.fromValue(profile.getGender()));
                ageText.setText(userData.getAgeText());
                learningLangText.setText(userData.getLearningLanguages());
                nationalityHolder.bind(userData.getCountry());
                fluentLangText.setText(userData.getFluentLanguages());
                systemText.setVisibility(View.GONE);
                fluentRoot.setVisibility(View.VISIBLE);
                learningRoot.setVisibility(View.VISIBLE);
                infoPanel2.setVisibility(View.VISIBLE);
            } else {
                ageText.setText("");
                infoPanel1.setVisibility(View.VISIBLE);
                ageRoot.setVisibility(View.GONE);
                systemText.setVisibility(View.VISIBLE);
                fluentRoot.setVisibility(View.GONE);
                learningRoot.setVisibility(View.GONE);
                systemText.setText(userData.getTitleText());
            }

            // setFactory must have been called before binding a profile, since its home tab is
            // read here; the Forward and Favorites tabs hide the online status and last-seen text.
            ChatEnums.HomeTab homeTabMode = getListMode().getSettings();
            if (homeTabMode == ChatEnums.HomeTab.Forward || homeTabMode == ChatEnums.HomeTab.Favorites) {
                activeStatusPanel.setVisibility(View.GONE);
                lastSeenText.setVisibility(View.GONE);
            } else {
                lastSeenText.setVisibility(View.VISIBLE);
                lastSeenText.setText(userData.getLabel());
                activeStatusPanel.setVisibility(View.VISIBLE);
                // onlineMark is made visible in both cases, and only its background switches
                // between the online and offline marks.
                onlineMark.setVisibility(View.VISIBLE);
                if (userData.isOnline()) {
                    onlineMark.setBackground(ProgramAccess.getDrawableById(R.drawable.mark_online));
                } else {
                    onlineMark.setBackground(ProgramAccess.getDrawableById(R.drawable.mark_offline));
                }
            }

            // Each logo picks its active or inactive drawable from a profile flag test with its
            // own mask.
            ImageLoaderHelper.setResourceImage(logoHp, ProfileHelper.hasFlagsBa(profile, 3) ? R.drawable.ic_chat_active_hp : R.drawable.ic_chat_inactive_hp);
            ImageLoaderHelper.setResourceImage(logoLp, ProfileHelper.hasFlagsBa(profile, 3072) ? R.drawable.ic_chat_active_lp : R.drawable.ic_chat_inactive_lp);
            ImageLoaderHelper.setResourceImage(logoTp, ProfileHelper.hasFlagsBa(profile, 12) ? R.drawable.ic_chat_active_tp : R.drawable.ic_chat_inactive_tp);
        } else {
            // Without details, only the name, avatar and trust badge bound above remain, and all
            // panels and status views are hidden.
            privilegeIcon.setImageBitmap(null);
            privilegeIcon.setVisibility(View.GONE);
            infoPanel1.setVisibility(View.GONE);
            infoPanel2.setVisibility(View.GONE);
            lastSeenText.setVisibility(View.GONE);
            onlineMark.setVisibility(View.GONE);
            activeStatusPanel.setVisibility(View.GONE);
        }
    }

    protected void unbindUserData(ComparableItem item) {
        if (item != null) {
            AvatarItem userItem = (AvatarItem) item;
            userItem.clearAvatar(avatarImage);
        }
    }

    /**
     * Casts the base model to ProfileItem2, so every model bound to this holder or its subclasses
     * must be one, or this throws ClassCastException.
     */
    public ProfileItem2 getUserItem() {
        return (ProfileItem2) super.getModel();
    }

    @Override
    public boolean onLongClick(View v) {

        // The tag is cast to ChatMenuListener; with no tag or no user the method returns false, so
        // the long click is not consumed.
        ChatMenuListener menuListener = (ChatMenuListener) getTag();
        ProfileItem2 user = getUserItem();
        if (menuListener == null || user == null)
            return false;

        if (v.getId() == getView().getId()) {
            MomentsItemViewFactory listMode = getListMode();
            ChatEnums.HomeTab tab = listMode.getSettings();
            // Only in the Favorites tab does a long click on the row open a menu built by the
            // factory for this user; other tabs return false.
            if (tab == ChatEnums.HomeTab.Favorites) {
                menuListener.showMenuDialog(listMode.createView(getContext(), user));
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        final ProfileItem2 profile = getUserItem();
        if (profile == null)
            return;

        final ChatMenuListener menuListener = (ChatMenuListener) getTag();
        if (menuListener == null)
            return;

        if (v.getId() == getView().getId()) {
            if (!handleDeletedUser(profile)) {
                // A row click registers a ChatManager message listener for this user, and its
                // callback passes the profile details with the message timestamp, or 0 when it
                // receives null.
                ChatManager.addListener(getListMode().getProfile(), profile.getUserIdString(), new ChatManager.MessageListener() {
                    @Override
                    public void onMessage(ChatMessageItem2 message) {
                        int timestamp = message == null ? 0 : message.getTimestamp();
                        menuListener.onProfileAction(profile.getDetails(), timestamp);
                    }
                });
            }
        } else if (v.getId() == avatarImage.getId()) {
            // An avatar click goes straight to onProfileSelected, guarded by the same
            // handleDeletedUser check as the row click.
            if (!handleDeletedUser(profile))
                menuListener.onProfileSelected(profile.getDetails());
        }
    }

    /**
     * Any gender other than MALE or FEMALE, including an unknown value, gets the neutral icon and
     * gray background.
     */
    private void setGender(ChatEnums.Gender gender) {
        int icon;
        int background;
        if (gender == ChatEnums.Gender.MALE) {
            icon = R.drawable.ic_settings_age_male;
            background = R.drawable.skin_gender_male2;
        } else if (gender == ChatEnums.Gender.FEMALE) {
            icon = R.drawable.ic_settings_age_female;
            background = R.drawable.skin_gender_female2;
        } else {
            icon = R.drawable.ic_settings_no_gender;
            background = R.drawable.skin_gender_gray2;
        }

        ageRoot.setBackgroundResource(background);
        ImageLoaderHelper.setResourceImage(genderIcon, icon);
    }

    @Override
    public void bindPayloads(List<Object> payloads) {
        super.bindPayloads(payloads);

        ProfileItem2 item = getUserItem();
        if (payloads == null || item == null)
            return;

        // Each PAYLOAD_FILTER entry rebinds the whole row, while other payloads are handled only
        // by the base class.
        for (Object payload : payloads) {
            if (MomentsAdapter.PAYLOAD_FILTER.equals(payload))
                bindUserData(item);
        }
    }

    /**
     * Returns true after showing a short toast when isOnlineOrVisible holds, which stops the
     * caller's click action; false lets the action proceed.
     */
    protected boolean handleDeletedUser(ProfileItem2 profile) {
        if (profile.isOnlineOrVisible()) {
            Toast.makeText(getContext(), ProgramAccess.getStringById(R.string.user_was_deleted_or_banned), Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    @Override
    public void setFactory(MomentsItemViewFactory listFactory) {
        listMode = listFactory;
    }

    public MomentsItemViewFactory getListMode() {
        return listMode;
    }

    @Override
    public ImageView getAvatarView() {
        return avatarImage;
    }
}
