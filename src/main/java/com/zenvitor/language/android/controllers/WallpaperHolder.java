/*
 * Shows one built-in wallpaper chosen by index, using the same layout and highlight colours as the
 * downloadable wallpaper view. setImagePosition decodes the small background at that index to
 * about 90% of the device width, for example 972 px on a 1080 px screen. getView must run first.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.zenvitor.android.common.help_classes.AppInfo;
import com.zenvitor.android.common.help_classes.BitmapUtils;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.ProfileBackgrounds;
import com.zenvitor.language.android.help_classes.ProgramAccess;

public class WallpaperHolder {
    private Context context;
    private View rootView;
    private ImageView imageView;

    /**
     * Index from the last setImagePosition call.
     */
    private int position;

    public WallpaperHolder(Context context) {
        this.context = context;
    }

    public View getView() {
        if (null == rootView) {
            rootView = LayoutInflater.from(context).inflate(R.layout.control_wallpaper, null);
            rootView.setTag(this);
            bindViews();
        }
        return rootView;
    }

    private void bindViews() {
        imageView = (ImageView) rootView.findViewById(R.id.imgWallpaper);
    }

    public void setImagePosition(int value) {
        position = value;
        imageView.setImageBitmap(BitmapUtils.decodeSizedResource(ProfileBackgrounds.instance.getBackgroundSmallResource(position),
                (int)(AppInfo.deviceInfo.getWidth() * 0.9f)));
    }

    public void setHighlighted(boolean value) {
        rootView.setBackgroundColor(ProgramAccess.getColor(value ? R.color.lrp_blue3 : R.color.lrp_white));
    }
}
