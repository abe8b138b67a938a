/*
 * A list row that shows one user: avatar, name, a country-and-gender line, a badge image and a
 * follow control. The base item view drives the lifecycle: onViewCreated looks up the child views,
 * onViewReady wires the click handlers, and each bind runs bindItem, which refreshes the follow
 * control and the text. onClick dispatches by view id to the callback for the row or the avatar,
 * or to the follow handler. newInstance makes an equivalent cell from the same context, profile,
 * callback and selectable flag.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvitor.android.common.text.Positioned;
import com.zenvitor.android.common.view.BaseItemView;
import com.zenvitor.android.common.view.ItemView;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.MomentItemHolder;
import com.zenvitor.language.android.chatitem.ProfileItem;
import com.zenvitor.language.android.controllers.moments.MomentItem;
import com.zenvitor.language.android.entities.ChatEnums.Gender;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.ToggleViewPair;
import com.zenvitor.language.android.ui.custom.ImageViewButton;

public class FansFollowsCell extends BaseItemView implements View.OnClickListener, MomentItem {
	/**
	 * Supplied by the owner of the list. It may be null; every call site checks it first.
	 */
	public interface FansFollowsCallback {
		void onAvatarClick(MomentItemHolder mi);
		boolean isFollowAllowed();
		void onItemClick(MomentItemHolder mi);
	}

	private ToggleViewPair<ProgressBar, ImageViewButton> addFollowButton;
	private ImageView avatarView;
	private TextView nameView;
	private View ageRoot;
	private TextView ageView;
	private ImageView genderView;
	/**
	 * Whether a tap on the whole row is reported. It is applied in onViewReady, so it must be set
	 * before the view is ready.
	 */
	private boolean clickable;
	private ProfileSession profile;
	private FansFollowsCallback callback;
	private ImageValueViewHolder nationalityView;

	@Override
	protected void onBindItem(Positioned item) {
		bindItem((MomentItemHolder) item);
	}

	@Override
	protected void onUnbindItem(Positioned item) {
		unbindItem((MomentItemHolder) item);
	}

	public FansFollowsCell(Context context, ProfileSession profile, FansFollowsCallback callback) {
		super(context, R.layout.layout_cell_fansfollows);
		this.profile = profile;
		this.callback = callback;
	}

	/**
	 * Returns this so that it can be chained after the constructor, as newInstance does.
	 */
	public FansFollowsCell setSelectable(boolean value) {
		clickable = value;
		return this;
	}
	
	@Override
	public ItemView newInstance() {
		return new FansFollowsCell(context, profile, callback)
			.setSelectable(clickable);
	}

	@Override
	protected void onViewCreated() {
		View v = getView();
		
		avatarView = (ImageView) v.findViewById(R.id.imgAva);
		nameView = ((TextView) v.findViewById(R.id.txtName));
		ageRoot = v.findViewById(R.id.pnlAgeRoot);
		ageView = ((TextView) v.findViewById(R.id.txtAge));
		genderView = (ImageView) v.findViewById(R.id.imgGender);
		
		nationalityView = new ImageValueViewHolder((ImageView) v.findViewById(R.id.imgNationality));
		// FIT_END keeps the badge aligned to the end edge of its view.
		nationalityView.getImage().setScaleType(ImageView.ScaleType.FIT_END);

		View pnlMore = itemView.findViewById(R.id.pnlAddToFollowers);
		// The progress bar and the follow button share one container. Only the button (the
		// secondary view) gets a click listener.
		addFollowButton = new ToggleViewPair<ProgressBar, ImageViewButton>(pnlMore
				, (ProgressBar)itemView.findViewById(R.id.prgrsAddToFollowers)
				, (ImageViewButton)itemView.findViewById(R.id.btnAddToFollowers));
	}
	
	@Override
	protected void onViewReady() {
		View v = getView();	

		// A non-selectable row gets a plain white background and no row listener, so only the
		// avatar and follow taps reach onClick.
		if (clickable) {
			v.setBackgroundResource(R.drawable.skin_white_gray_btn);
			v.setOnClickListener(this);
		} else {
			v.setBackgroundColor(ProgramAccess.getColorById(R.color.lrp_white));
			v.setOnClickListener(null);
		}
		
		avatarView.setOnClickListener(this);
        addFollowButton.getSecondary().setOnClickListener(this);
	}

	protected void unbindItem(MomentItemHolder h) {
		super.onUnbindItem(h);
		if (h != null)
			((ProfileItem) h).setListener(this);
	}

	protected void bindItem(MomentItemHolder h) {
		super.onBindItem(h);
		((ProfileItem) h).setAvatarListener(this);
		updateFollowButton();
		updateViews();		
	}
	
	// The follow control is hidden on the user's own profile
	private void updateFollowButton() {
		// The user key is dereferenced directly, so a bound item with a null key throws here.
		if (((MomentItemHolder) item).getUserKey().equals(profile.getUserId())) {
            addFollowButton.setContainerVisible(false);
        }
        else {
            addFollowButton.setContainerVisible(true);
		}
	}

	private void updateViews() {
		if (item == null)
			return;
		
		nameView.setText(((MomentItemHolder) item).getDisplayName());
		int gender = ((MomentItemHolder) item).getGender();
		// A gender value of 0 hides the whole country-and-gender line; any other value fills the
		// line with the country text and a gender icon.
		if (gender == 0) {
			ageRoot.setVisibility(View.GONE);
		} else {
			ageView.setText(((MomentItemHolder) item).getCountry());
			updateGender(Gender.fromValue(gender));
			ageRoot.setVisibility(View.VISIBLE);
		}
		nationalityView.bind(((MomentItemHolder) item).getBadge());
	}
	
	private void updateGender(Gender gender) {
		// MALE and FEMALE get their own icons; any other gender, including an unknown value mapped
		// by fromValue, falls back to the no-gender icon.
		int iconId = gender == Gender.MALE ? 
				R.drawable.ic_gender_boy : gender == Gender.FEMALE ? R.drawable.ic_gender_girl : R.drawable.ic_settings_no_gender;
		ImageLoaderHelper.setResourceImage(genderView, iconId);
	}

	@Override
	public void onClick(View v) {
		// Views are told apart by id, so the root, the avatar and the follow button need distinct
		// ids for each branch to be reached.
		if (v.getId() == getView().getId()) {
			if (callback != null) {
                callback.onItemClick((MomentItemHolder) item);
			}
            return;
		}
        if (v.getId() == avatarView.getId()) {
            if (callback != null) {
                callback.onAvatarClick((MomentItemHolder) item);
            }
            return;
        }
        if (v.getId() == addFollowButton.getSecondary().getId()) {
            onFollowClicked();
        }
    }
	
	@Override
	public void refreshUi() {
		updateViews();
	}

    private void onFollowClicked() {
        // The tap is ignored while the program controller reports a block.
        if (ProgramAccess.getProgramController().isBlocked(true))
            return;

        if (callback != null && callback.isFollowAllowed())
            return;
    }

	@Override
	public ImageView getAvatarView() {
		return avatarView;
	}
	
}
