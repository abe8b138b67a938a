/*
 * An extended user list row that shows the name, the nationality image, two language text fields
 * and a chat button. Binding a model registers this holder with the item, and switching models
 * unregisters it from the previous one. refreshUi fills the text and image again from the current
 * model. Taps on the row or the chat button go through onClick. There the model and the banned
 * flag are checked first, and then the UserProxyActions in the tag is called.
 */
package com.zenvitor.language.android.controllers.users;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.users.UserProfileItem;
import com.zenvitor.language.android.controllers.BaseItemViewHolder;
import com.zenvitor.language.android.controllers.ImageValueViewHolder;
import com.zenvitor.language.android.controllers.moments.MomentChatItem;
import com.zenvitor.language.android.help_classes.ProgramAccess;

public class UserProxyExtendedViewHolder extends BaseItemViewHolder<UserProfileItem> implements View.OnClickListener, UserItemView, MomentChatItem {

    private ImageView avatarView;
    private TextView nameView;
    private TextView fluentLangView;
    private TextView learningLangView;
    private ImageValueViewHolder nationalityView;
    private View chatButton;

    UserProxyExtendedViewHolder(ViewGroup parent) {
        super(parent, R.layout.layout_userproxy2);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);

        avatarView = (ImageView) view.findViewById(R.id.imgAva);
        nameView = (TextView) view.findViewById(R.id.txtName);

        chatButton = view.findViewById(R.id.btnChat);
        fluentLangView = (TextView) view.findViewById(R.id.txtFluentLangValues);
        learningLangView = (TextView) view.findViewById(R.id.txtLearningLangValues);
        nationalityView = new ImageValueViewHolder((ImageView) view.findViewById(R.id.imgNationality));
        // Fits the whole nationality image inside its bounds.
        nationalityView.getImage().setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        // The chat button and the root row share one handler that tells them apart by view id.
        chatButton.setOnClickListener(this);
        view.setOnClickListener(this);
    }

    @Override
    protected void onModelChanging(UserProfileItem item) {
        super.onModelChanging(item);
        // Gets the item shown before the switch, which is null on first bind.
        UserProfileItem previous = getModel();
        if (previous != null)
            previous.unbindView(this);
    }

    @Override
    protected void onModelBound(UserProfileItem item) {
        super.onModelBound(item);
        // Registers this holder with the item. onModelChanging undoes this when the holder is rebound.
        item.bindView(this);
        fillViews(item);
    }

    private void fillViews(UserProfileItem item) {

        nameView.setText(item.getDisplayName());

        nationalityView.bind(item.getAvatar());
        // The learning field gets the item's last name and the fluent field gets its first name.
        learningLangView.setText(item.getLastName());
        fluentLangView.setText(item.getFirstName());
    }

    @Override
    public void onClick(final View v) {
        UserProfileItem item = getModel();
        // Taps before any model is bound are ignored.
        if (item == null)
            return;

        // A banned user only shows a toast, and neither callback runs.
        if (item.isBanned()) {
            Toast.makeText(ProgramAccess.getContext(), ProgramAccess.getString(R.string.user_was_deleted_or_banned), Toast.LENGTH_SHORT).show();
            return;
        }

        // The tag is expected to hold UserProxyActions. A missing tag ignores the tap.
        UserProxyActions callback = (UserProxyActions)getTag();
        if (callback == null)
            return;

        switch (v.getId()) {
            // A row tap reaches this case only if the root view's id is pnlContent. Otherwise it
            // matches no case and does nothing.
            case R.id.pnlContent:
                callback.onUserSelected(item.getProfile());
                break;
            case R.id.btnChat:
                // The chat button passes the item's id text rather than the full profile.
                callback.onProfileSelected(item.getIdText());
                break;
        }
    }

    @Override
    public void refreshUi() {
        // Expects a bound model, because fillViews reads from it right away.
        UserProfileItem item = getModel();
        fillViews(item);
    }

    @Override
    public ImageView getAvatarView() {
        return avatarView;
    }

    /**
     * Adds selection by profile id, which the chat button uses, on top of the UserActions
     * callbacks.
     */
    public interface UserProxyActions extends UserActions {
        void onProfileSelected(String profileId);
    }
}
