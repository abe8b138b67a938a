/*
 * Renders a list row for a MomentHeader model, treated as a MomentChatItem, with an avatar, a
 * name, an age and gender row, a nationality badge and a follow toggle. onModelBound leads to
 * bindItem and then bindProfile, which fills the views. onModelChanging leads to attachItem, which
 * registers this holder as the ProfileItem's listener so that item callbacks come back through
 * onItemClick. Avatar and follow clicks go to a ProfileClickListener kept as the holder's tag. An
 * ITEM_LOCK payload clears the item's chat state and rebinds without a full rebind.
 */
package com.zenvitor.language.android.controllers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.MomentsUpdateAdapter;
import com.zenvitor.language.android.adapters.StableItem;
import com.zenvitor.language.android.chatitem.LocationHolder;
import com.zenvitor.language.android.chatitem.MomentChatItem;
import com.zenvitor.language.android.chatitem.ProfileItem;
import com.zenvitor.language.android.controllers.moments.MomentItem;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.profile.ProfileBasics;
import com.zenvitor.language.android.entities.relations.FollowActions;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.ToggleViewPair;
import com.zenvitor.language.android.moments.items.MomentHeader;
import com.zenvitor.language.android.ui.custom.ImageViewButton;
import com.zenvitor.moment.Availability;

import java.util.List;

public class ProfileItemHolder extends BaseItemViewHolder<MomentHeader> implements View.OnClickListener, MomentsDetailView, MomentItem {
    public interface ProfileClickListener {
        void onProfileClick(ProfileBasics profile);
    }

    private MomentsViewTypeFactory listener;
    private ImageView avatarView;
    private TextView nameView;
    private View ageRoot;
    private TextView ageView;
    private ImageView genderView;
    private ImageValueViewHolder nationalityView;
    /**
     * Primary is the progress bar and secondary is the follow button; the whole container can also
     * be hidden.
     */
    private ToggleViewPair<ProgressBar, ImageViewButton> followToggle;
    private boolean clickable;

    @Override
    protected void onModelBound(MomentHeader item) {
        bindItem(item);
    }

    @Override
    protected void onModelChanging(MomentHeader item) {
        attachItem(item);
    }

    @Override
    public MomentHeader getModel() {
        // Returns the base model cast to MomentChatItem, through getProfile.
        return getProfile();
    }

    ProfileItemHolder(ViewGroup parent, int layoutRes) {
        super(parent, layoutRes);
    }

    @Override
    public void setFactory(MomentsViewTypeFactory listener) {
        this.listener = listener;
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);

        avatarView = (ImageView) rootView.findViewById(R.id.imgAva);
        nameView = (TextView) rootView.findViewById(R.id.txtName);
        ageRoot = rootView.findViewById(R.id.pnlAgeRoot);
        ageView = (TextView) rootView.findViewById(R.id.txtAge);
        genderView = (ImageView) rootView.findViewById(R.id.imgGender);
        nationalityView = new ImageValueViewHolder((ImageView) rootView.findViewById(R.id.imgNationality));
        // FIT_END pins the badge image to the end edge of its view.
        nationalityView.getImage().setScaleType(ImageView.ScaleType.FIT_END);

        View pnlChat = rootView.findViewById(R.id.pnlAddToFollowers);
        ProgressBar prgChat = (ProgressBar) rootView.findViewById(R.id.prgrsAddToFollowers);
        ImageViewButton btnChat = (ImageViewButton) rootView.findViewById(R.id.btnAddToFollowers);
        followToggle = new ToggleViewPair<ProgressBar, ImageViewButton>(pnlChat, prgChat, btnChat);
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);

        // Clickable rows get a pressable background with this holder as listener. Otherwise the
        // background is plain and the listener is cleared, so a recycled view does not keep a
        // stale handler.
        if (clickable) {
            rootView.setBackgroundResource(R.drawable.skin_white_gray_btn);
            rootView.setOnClickListener(this);
        } else {
            rootView.setBackgroundColor(ProgramAccess.getColorRes(R.color.lrp_white));
            rootView.setOnClickListener(null);
        }

        avatarView.setOnClickListener(this);
        followToggle.getSecondary().setOnClickListener(this);
    }

    /**
     * Runs the base model change first, then hooks this holder to the new item so its location
     * callbacks reach it. A null item skips the hookup.
     */
    protected void attachItem(MomentHeader item) {
        super.onModelChanging(item);
        MomentChatItem profile = (MomentChatItem)item;
        if (profile != null) {
            ProfileItem profileItem  = ((ProfileItem)profile);
            profileItem.setListener(this);
        }
    }

    protected void bindItem(MomentHeader item) {
        super.onModelBound(item);
        bindProfile((MomentChatItem)item);
    }

    @Override
    public void onItemClick(MomentChatItem momentItem, LocationHolder location) {
        // Callbacks for any other item are dropped, so a recycled holder reacts only to its
        // current model.
        if (!momentItem.equals(getProfile()))
            return;

        updateFollowState(location.getVisibility());
    }

    @Override
    public void onReset() {
        // Hides the entire follow area, both the progress bar and the button.
        followToggle.setContainerVisible(false);
    }

    private void bindProfile(MomentChatItem item) {
        if (item == null)
            return;
        item.setAvatarListener(this);
        nameView.setText(item.getLanguages());
        int gender = item.getGender();
        // A gender of 0 hides the age row. Otherwise the row shows getCountry text and a gender
        // icon.
        if (gender == 0) {
            ageRoot.setVisibility(View.GONE);
        } else {
            ageView.setText(item.getCountry());
            ChatEnums.Gender g = ChatEnums.Gender.fromValue(gender);
            bindGender(g);
            ageRoot.setVisibility(View.VISIBLE);
        }

        //Country/Language
        nationalityView.bind(item.getBadge());
    }

    private void bindGender(ChatEnums.Gender gender) {
        int resIcon;
        // Any gender other than MALE or FEMALE gets the neutral icon.
        if (gender == ChatEnums.Gender.MALE)
            resIcon = R.drawable.ic_gender_boy;
        else if (gender == ChatEnums.Gender.FEMALE)
            resIcon = R.drawable.ic_gender_girl;
        else
            resIcon = R.drawable.ic_settings_no_gender;
        ImageLoaderHelper.setResourceImage(genderView, resIcon);
    }

    @Override
    public void onClick(View v) {
        // The listener is taken from the holder's tag; with no tag, or no bound profile, clicks
        // are ignored.
        ProfileItemHolder.ProfileClickListener callback = (ProfileItemHolder.ProfileClickListener) getTag();
        if (callback == null)
            return;

        MomentChatItem profile = getProfile();
        if (profile == null)
            return;

        if (v.getId() == avatarView.getId()) {
            callback.onProfileClick(profile.getProfileBean());
        } else if (v.getId() == followToggle.getSecondary().getId()) {
            requestFollow();
        }
    }

    public MomentChatItem getProfile() {
        return (MomentChatItem) super.getModel();
    }

    @Override
    public void refreshUi() {
        bindProfile(getProfile());
    }

    /**
     * Each branch sets a normal and a pressed image pair on the follow button.
     */
    private void setFollowing(boolean follows) {
        if (follows)
            followToggle.getSecondary().setImagesResources(R.drawable.ic_following, R.drawable.ic_following_pre);
        else
            followToggle.getSecondary().setImagesResources(R.drawable.ic_follow, R.drawable.ic_follow_pre);
    }

    private void updateFollowState(Availability state) {
        followToggle.setContainerVisible(true);
        // No and Yes both hide the progress bar and choose the button image. Any other state, null
        // included, shows the progress bar.
        if (state == Availability.No) {
            followToggle.setPrimaryVisible(false);
            setFollowing(false);
        } else if (state == Availability.Yes) {
            followToggle.setPrimaryVisible(false);
            setFollowing(true);
        } else {
            followToggle.setPrimaryVisible(true);
        }
    }

    private void requestFollow() {
        boolean canKeepBusy = getProfile().shouldShowChat(getContext(), new FollowActions.ActionCallback() {
            @Override
            public void onAction(boolean success) {
                followToggle.setPrimaryVisible(true);
            }
        });
        // A true return from shouldShowChat shows the progress bar at once; the callback also
        // shows it when the action reports back.
        if (canKeepBusy)
            followToggle.setPrimaryVisible(true);
    }

    @Override
    public void bindPayloads(List<Object> payloads) {
        super.bindPayloads(payloads);
        // With null payloads, only the base class handling applies.
        if (payloads == null)
            return;
        for (Object payload : payloads) {
            // Only ITEM_LOCK is handled. The break after the first match means repeated lock
            // payloads cause one rebind.
            if (!MomentsUpdateAdapter.ITEM_LOCK.equals(payload))
                continue;
            MomentChatItem chatItem = getProfile();
            if (chatItem != null) {
                chatItem.clearChatState();
                bindProfile(chatItem);
            }
            break;
        }
    }

    @Override
    public ImageView getAvatarView() {
        return avatarView;
    }
}
