/*
 * Feeds a list of profile avatar tiles from `items`, which holds one `AvatarItem` per image and,
 * while edit mode is on, a `SystemAddItem` add tile at the end. `getView` builds an inner
 * `ProfileImageHolder` for each call. The holder inflates its layout and requests the avatar file
 * through the profile's media cache queue. It also sends clicks, long clicks and action-icon
 * clicks back to the adapter's private handlers. Those handlers report through
 * `ImageActionListener` or change the shared `items` list and `selectedAvatar`. Whether an avatar
 * can be shown or chosen depends on `restricted` together with the local settings value
 * `getStLong()`.
 */
package com.zenvitor.language.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.Toast;

import com.zenvitor.android.common.servers.central.FileItem;
import com.zenvitor.android.common.servers.central.download.DownloadItem;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.FileHolder;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AvatarItem;
import com.zenvitor.language.android.help_classes.FileCacheEntry;
import com.zenvitor.language.android.help_classes.ImageInfo;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.ListItem;
import com.zenvitor.language.android.help_classes.ListItem.ItemType;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.SystemAddItem;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class AdapterProfileImages extends BaseAdapter {
	public interface ImageActionListener {
		public void onAvatarSelected(String avatarUrl, int pos);
		public void onAddClick();
		public void onAvatarEdit(String avatarUrl);
		public boolean canSelectAvatar();
	}

	/**
	 * Avatars in order, followed by exactly one add tile only while `editMode` is true:
	 * `setAvatars` rebuilds it that way and `setEditMode` adds or removes the tile.
	 */
	private List<ListItem> items = new ArrayList<ListItem>();
	/**
	 * URL of the highlighted avatar, matched by exact string comparison; it may be null.
	 */
	private String selectedAvatar;
	private final Context context;
	private ImageActionListener listener;
	private final ProfileSession profile;
	private boolean editMode;
	/**
	 * When true and `getStLong()` is false, avatars show a banned placeholder instead of
	 * downloading, and clicks do not report a selection.
	 */
	private boolean restricted;
	
	public AdapterProfileImages(Context context, ProfileSession profile) {
		this.context = context;
		this.profile = profile;
	}

	/**
	 * Counts the add tile too, so in edit mode with one avatar this returns 2, the value the
	 * delete and edit checks look for.
	 */
	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift when an item is removed.
		return position;
	}
	
	public String getSelectedAvatar() {
		return selectedAvatar;
	}
	
	public void setSelectedAvatar(String selectedAvatar) {
		this.selectedAvatar = selectedAvatar;
		// Rebinds every tile so `getView` re-evaluates each highlight.
		this.notifyDataSetChanged();
	}
	
	/**
	 * Replaces the content with new `AvatarItem` wrappers; a null list throws in the loop.
	 */
	public void setAvatars(List<ImageInfo> items) {
		this.items.clear();
		for (ImageInfo avatar : items)
			this.items.add(new AvatarItem(avatar));
		// The add tile goes last, so avatar positions start at 0.
		if (editMode)
			this.items.add(new SystemAddItem());
		notifyDataSetChanged();
	}
	
	public void setListener(ImageActionListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Turning edit mode on appends the add tile at the end. Turning it off removes the first
	 * SYSTEM_ADD item. Both call notifyDataSetChanged here.
	 */
	public void setEditMode(boolean value) {
		// The early return stops a second add tile from being appended when edit mode is already
		// on.
		if (value == editMode)
			return;

		editMode = value;
		if (!editMode) {
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).getType() == ItemType.SYSTEM_ADD) {
					items.remove(i);
					break;
				}
			}
			notifyDataSetChanged();
		} else {
			items.add(new SystemAddItem());
			notifyDataSetChanged();
		}
	}
	
	public ListItem getItemAt(int position) {
        // Positions past the end give null; negative positions are not checked and would throw
        // from `List.get`.
        if (items.size() > position)
        	return items.get(position);
        return null;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItem item = getItemAt(position);
		// A new holder and view are made on every call; `convertView` is not used.
		ProfileImageHolder holder = new ProfileImageHolder(context);
		View view = holder.getItemView();
		// The position must be set before `setItem`, because `refreshViews` overwrites it with -1
		// for the add tile.
		holder.setPosition(position);
		holder.setItem(item);
		
		// Only avatar tiles can be highlighted. For example, `selectedAvatar` "a.jpg" highlights
		// only the tile whose URL is exactly "a.jpg".
		if (selectedAvatar != null && item.getType() == ItemType.AVATAR)
			holder.setSelected(((AvatarItem)item).getAvatar().getUrl().compareTo(selectedAvatar) == 0);
		else
			holder.setSelected(false);
		return view;
	}

	private void onItemClick(ProfileImageHolder holder) {
		// A click on the add tile always goes to `onAddClick`, in either mode.
		if (holder.getProfileItem().getType() == ItemType.SYSTEM_ADD) {
			if (listener != null)
				listener.onAddClick();
		} else if (!editMode) {
			// Outside edit mode the selection is only reported to the listener, not stored;
			// `getStLong()` being true overrides `restricted`.
			if (listener != null && (AppConfig.getInstance().getLocalSettings().getStLong() || !restricted))
				listener.onAvatarSelected(((AvatarItem)holder.getProfileItem()).getAvatar().getUrl(), holder.position);
		} else {
			// In edit mode the selection is stored here and highlighted by walking the parent's
			// children, with no notifyDataSetChanged. Each child holder's adapter position is
			// compared with the clicked holder's position.
			if (listener != null && listener.canSelectAvatar()) {
				selectedAvatar = ((AvatarItem)holder.getProfileItem()).getAvatar().getUrl();
				ViewParent parent = holder.getItemView().getParent();
				if (parent != null) {
					ViewGroup viewgroup = (ViewGroup)parent;
					for(int i = 0; i < viewgroup.getChildCount(); ++i) {
						View view = viewgroup.getChildAt(i);
						Object tag = view.getTag();
						if (tag instanceof ProfileImageHolder) {
							ProfileImageHolder img = (ProfileImageHolder)tag;
							img.setSelected(img.position == holder.position);
						}
					}
				}
			}
		}
	}
	
	private void onItemLongClick(ProfileImageHolder holder) {
		// A long press does something only in edit mode and only on an avatar. The listener for it
		// is attached only if edit mode was on when the tile's view was built.
		if (!editMode || listener == null)
			return;
		if (holder.getProfileItem().getType() == ItemType.AVATAR) {
			if (AppConfig.getInstance().getLocalSettings().getStLong() || !restricted)
				listener.onAvatarSelected(((AvatarItem)holder.getProfileItem()).getAvatar().getUrl(), holder.position);
		}
	}
	
	private void confirmDelete(final ProfileImageHolder holder) {
		if (!editMode)
			return;
		// The size includes the add tile, so 2 means one avatar is left and it cannot be removed;
		// below 2 nothing happens.
		if (items.size() == 2)
			Toast.makeText(context, ProgramAccess.getStringById(R.string.you_cant_remove_last_item), Toast.LENGTH_SHORT).show();
		else if (items.size() > 2) {
			Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
			// Without a current activity no dialog can be shown, so the delete is dropped.
			if (activity == null)
				return;
            DialogHelper.showAlert(activity, null, ProgramAccess.getStringById(R.string.delete_avatar_confirmation), 
            		ProgramAccess.getStringById(R.string.yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// If the deleted avatar was the selected one, the selection moves to the first
					// remaining item. For example, with A (selected), B and the add tile, deleting
					// A leaves B selected.
					if (!TextUtils.isEmpty(selectedAvatar) && selectedAvatar.compareTo(((AvatarItem)holder.getProfileItem()).getAvatar().getUrl()) == 0) {
						items.remove(holder.getProfileItem());
						selectedAvatar = ((AvatarItem)items.get(0)).getAvatar().getUrl();
					} else
						items.remove(holder.getProfileItem());
					// The rebind also redraws the action icons, which switch from delete to edit
					// once the count drops to 2.
					AdapterProfileImages.this.notifyDataSetChanged();
				}
            }, ProgramAccess.getStringById(R.string.no), null, null, null);
		}
	}
	
	private void onEditClick(ProfileImageHolder holder) {
		// Edit is offered only when exactly one avatar remains beside the add tile, and it passes
		// that avatar's URL.
		if (editMode && items.size() == 2) {
			if (listener != null)
				listener.onAvatarEdit(((AvatarItem)holder.getProfileItem()).getAvatar().getUrl());
		}
	}

	/**
	 * One holder per tile view, stored as the view's tag so `onItemClick` can reach sibling
	 * holders. It extends `FileItem` to receive the download callbacks `onReady` and `onResult`.
	 */
	private class ProfileImageHolder extends FileItem implements View.OnClickListener {
		/**
		 * Adapter position of the tile, or -1 for the add tile.
		 */
		private int position;
		private ListItem item;
		private ImageView imageView;
		private ImageView roundedImageView;
		private View itemView;
		private ImageView actionView;
		private ImageView selectionView;
		private final Context context;
		
		private ProfileImageHolder(Context context) {
			this.context = context;
		}

		public void setPosition(int position) {
			this.position = position;
		}
		
		public void setItem(ListItem item) {
			this.item = item;
			refreshViews();
		}
		
		private void refreshViews() {
			if (item.getType() == ItemType.SYSTEM_ADD) {
				// The add tile gets position -1, so no avatar position matches it when onItemClick
				// highlights the selection.
				position = -1;
				ImageLoaderHelper.setResourceImage(imageView, R.drawable.ic_plus_gray);
				imageView.setScaleType(ScaleType.CENTER_INSIDE);
				actionView.setVisibility(View.GONE);
			} else {
				imageView.setScaleType(ScaleType.CENTER_CROP);
				// Restricted avatars get the banned image and no download. Otherwise the avatar
				// URL's file cache entry is queued with this holder as the callback target.
				if (restricted && !AppConfig.getInstance().getLocalSettings().getStLong())
					ImageLoaderHelper.setResourceImage(imageView, R.drawable.ic_user_avatar_banned);
				else
					profile.getMediaCache().getFileQueue().request(new com.zenvitor.android.common.servers.central.download.FlaggedDownloadItem(profile.getFileCache().urlEntry(((AvatarItem)item).getAvatar().getUrl())), this);

				// In edit mode the icon's click goes to this holder's `onClick`, which picks
				// delete or edit by item count.
				if (editMode) {
					actionView.setVisibility(View.VISIBLE);
					actionView.setOnClickListener(this);
					if (getCount() == 2) //Edit mode. When only one profile image exists (and System Add item), then edit button must be enabled
						ImageLoaderHelper.setResourceImage(actionView, R.drawable.btn_edit_angle_normal);
					else
						ImageLoaderHelper.setResourceImage(actionView, R.drawable.btn_delete_angle_normal);
				} else {
					// Outside edit mode the icon is hidden and its listener cleared.
					actionView.setVisibility(View.GONE);
					actionView.setOnClickListener(null);
				}
			}
		}
		
		public ListItem getProfileItem() {
			return item;
		}
		
		public View getItemView() {
			// The view is inflated once per holder. The tag must be set before any click can
			// arrive, because `onItemClick` reads it, and `findViews` needs `itemView` to exist.
			if (itemView == null) {
				itemView = LayoutInflater.from(context).inflate(R.layout.layout_settings_profile_image, null);
				itemView.setTag(this);
				findViews();
				setListeners();
			}
			return itemView;
		}
		
		private void findViews() {
			imageView = (ImageView)itemView.findViewById(R.id.imgProfile);
			roundedImageView = (ImageView)itemView.findViewById(R.id.imgProfileRounded);
			actionView = (ImageView)itemView.findViewById(R.id.imgAction);
			selectionView = (ImageView)itemView.findViewById(R.id.imgSelection);
			
			// Only the square image is used; the rounded one stays hidden.
			imageView.setVisibility(View.VISIBLE);
			roundedImageView.setVisibility(View.GONE);
		}
		
		private void setListeners() {
			itemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onItemClick(ProfileImageHolder.this);
				}
			});
			if (editMode) {
				itemView.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						onItemLongClick(ProfileImageHolder.this);
						return true;
					}
				});
			}
		}

		@Override
		public void onClick(View v) {
			// Only the action icon, and only in edit mode, leads to delete or edit.
			if (v.getId() == actionView.getId() && editMode) {
				if(AdapterProfileImages.this.getCount() > 2) //When more than one profile image exists, delete button must be enabled
					confirmDelete(this);
				else
					onEditClick(this);
			}
		}

		public void setSelected(boolean value) {
			// Calling `getItemView` here makes sure the views exist before the background and
			// badge are set.
			getItemView().setBackgroundColor(ProgramAccess.getColorById(value ? R.color.lrp_green4 : R.color.lrp_gray7));
			if (value)
				selectionView.setVisibility(View.VISIBLE);
			else
				selectionView.setVisibility(View.GONE);
		}

		@Override
		public void onReady() {
			super.onReady();
			// Shows the placeholder figure; `onResult` also falls back to this when the download
			// did not finish.
			ImageLoaderHelper.setResourceImage(imageView, R.drawable.ic_head_portrait_placeholder_figure);
		}

		@Override
		public void onResult(DownloadItem item) {
			super.onResult(item);
			if (item.isDownloaded()) {
				ImageLoaderHelper.displayFile(item.getFile(), imageView);
			} else
				onReady();
		}
	}

	public List<ImageInfo> getAvatars() {
		// Skips the add tile and returns a new list on each call.
		List<ImageInfo> avatars = new ArrayList<ImageInfo>();
		for(ListItem item : items) {
			if (item.getType() == ItemType.AVATAR)
				avatars.add(((AvatarItem)item).getAvatar());
		}
		return avatars;
	}
	
	public int getAvatarCount() {
		// Counts avatars only, which is `getCount()` minus the add tile in edit mode.
		int n = 0;
		for(ListItem item : items) {
			if (item.getType() == ItemType.AVATAR)
				++n;
		}
		return n;
	}
	
	public List<FileHolder> getImageSources() {
		// Wraps each avatar in a `FileCacheEntry` bound to this profile, in display order.
		List<FileHolder> urls = new ArrayList<FileHolder>();
		for(ListItem item : items) {
			if (item.getType() == ItemType.AVATAR)
				urls.add(new FileCacheEntry(profile, ((AvatarItem)item).getAvatar()));
		}
		return urls;
	}

	public void setRestricted(boolean value) {
		// No rebind is triggered, so visible tiles change only at the next `getView`.
		this.restricted = value;
	}
}
