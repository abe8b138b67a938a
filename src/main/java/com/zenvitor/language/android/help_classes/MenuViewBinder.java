/*
 * Sets the icon and badge of a menu item view. bindMenuItem tags the view with its role and picks
 * the active or plain icon, and setBadgeCount shows or hides the numeric badge.
 */
package com.zenvitor.language.android.help_classes;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.ChatEnums;

public class MenuViewBinder {

	public static final MenuViewBinder instance = new MenuViewBinder();

	public void bindMenuItem(View view, ChatEnums.ViewRole item, boolean selected) {
		view.setTag(item);
		ImageView imgAva = (ImageView)view.findViewById(R.id.imgAva);

		Integer resId = getMenuIcon(item, selected);
		// Roles that getMenuIcon has no drawable for clear the image instead of keeping the old
		// one.
		if (resId == null)
			imgAva.setImageDrawable(null);
		else
			ImageLoaderHelper.setResourceImage(imgAva, resId);
	}

	public void setBadgeCount(View view, int count) {
		TextView txtBadge = (TextView)view.findViewById(R.id.txtBadge);
		// Zero or negative counts hide the badge with GONE, so it takes no layout space.
		if (count > 0) {
			txtBadge.setVisibility(View.VISIBLE);
			txtBadge.setText(String.valueOf(count));
		} else
			txtBadge.setVisibility(View.GONE);

		txtBadge.invalidate();
	}

	private Integer getMenuIcon(ChatEnums.ViewRole item, boolean selected) {
		Integer resId = null;
		// Chat, Student, Teacher and Settings each have an active and a plain drawable; any other
		// role leaves resId null.
		switch(item) {
			case Chat:
				resId = selected ? R.drawable.ic_menu_chat_active : R.drawable.ic_menu_chat;
				break;
			case Student:
				resId = selected ? R.drawable.ic_menu_student_active : R.drawable.ic_menu_student;
				break;
			case Teacher:
				resId = selected ? R.drawable.ic_menu_teacher_active : R.drawable.ic_menu_teacher;
				break;
			case Settings:
				resId = selected ? R.drawable.ic_menu_me_active : R.drawable.ic_menu_me;
				break;
		}
		return resId;
	}
}
