/*
 * A compact user list row that shows the name and nationality image and opens the user when the
 * avatar is tapped. Binding a model registers the holder with the item and fills the views.
 * Changing models unregisters the holder from the old item. A FILTER_LOCK payload reruns the full
 * bind, which refreshes the row without a new model.
 */
package com.zenvitor.language.android.controllers.users;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.FilterableAdapter;
import com.zenvitor.language.android.chatitem.users.UserProfileItem;
import com.zenvitor.language.android.controllers.BaseItemViewHolder;
import com.zenvitor.language.android.controllers.ImageValueViewHolder;
import com.zenvitor.language.android.controllers.moments.MomentChatItem;
import com.zenvitor.language.android.help_classes.ProgramAccess;

import java.util.List;

public class UserProxyViewHolder extends BaseItemViewHolder<UserProfileItem> implements View.OnClickListener, UserItemView, MomentChatItem {

    private ImageView avatarView;
    private TextView nameView;
    private ImageValueViewHolder nationalityView;

    UserProxyViewHolder(ViewGroup parent) {
        super(parent, R.layout.layout_userproxy);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);

        avatarView = (ImageView) view.findViewById(R.id.imgAva);
        nameView = (TextView) view.findViewById(R.id.txtName);

        nationalityView = new ImageValueViewHolder((ImageView) view.findViewById(R.id.imgNationality));
        nationalityView.getImage().setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        // Only the avatar responds to taps. The rest of the row is not clickable here.
        avatarView.setOnClickListener(this);
    }

    @Override
    protected void onModelChanging(UserProfileItem item) {
        super.onModelChanging(item);
        // Takes the previous model, if any, so that item drops this holder before the new one
        // binds.
        UserProfileItem previous = getModel();
        if (previous != null)
            previous.unbindView(this);
    }

    @Override
    protected void onModelBound(UserProfileItem item) {
        super.onModelBound(item);
        item.bindView(this);
        fillViews(item);
    }


    private void fillViews(UserProfileItem item) {
        nameView.setText(item.getDisplayName());
        nationalityView.bind(item.getAvatar());
    }

    @Override
    public void onClick(final View v) {

        switch (v.getId()) {
            case R.id.imgAva:
                // Expects a bound model and a UserActions tag, because neither is checked before
                // use.
                UserProfileItem item = getModel();
                // Banned users show a toast instead of being selected.
                if (item.isBanned())
                    Toast.makeText(ProgramAccess.getContext(), ProgramAccess.getString(R.string.user_was_deleted_or_banned), Toast.LENGTH_SHORT).show();
                else
                    ((UserActions)getTag()).onUserSelected(item.getProfile());
                break;
        }
    }

    @Override
    public void refreshUi() {
        UserProfileItem item = getModel();
        fillViews(item);
    }

    @Override
    public void bindPayloads(List payloads) {
        super.bindPayloads(payloads);
        UserProfileItem item = getModel();
        // A null payload list or no bound model skips payload handling.
        if (payloads == null || item == null)
            return;

        // Each FILTER_LOCK payload calls onModelBound again. That binds the holder to the item
        // again and refills the views, so two such payloads do it twice.
        for (Object payload : payloads) {
            if (FilterableAdapter.FILTER_LOCK.equals(payload))
                onModelBound(item);
        }
    }

    @Override
    public ImageView getAvatarView() {
        return avatarView;
    }
}
