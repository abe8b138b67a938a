/*
 * Tile for a local image in a picker. It inflates its layout, starts loading the file through a
 * CentralListener during construction, and displays the file once it arrives. An optional listener
 * enables taps on the tile and on an action icon. Selection recolors the background, and the
 * position is stored only for callers.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.zenvitor.android.common.servers.central.FileItem;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.CentralListener;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.ProgramAccess;

import java.io.File;

public class LocalImageItemView implements View.OnClickListener {
    private LocalImageListener listener;
    private final View rootView;
    private final Context context;
    private final CentralListener item;
    private ImageView imageView, actionView;
    private boolean selected;
    private int position;

    public View getView() {
        return rootView;
    }

    public LocalImageItemView(Context context, CentralListener item) {
        this.item = item;
        this.context = context;
        rootView = LayoutInflater.from(this.context).inflate(R.layout.layout_local_image, null);
        // Tagging the root with this controller lets code that holds only the view get back to it.
        rootView.setTag(this);
        initViews();
        // bindItem can use loadCallback here because field initializers run before the constructor
        // body.
        bindItem();
    }

    public LocalImageItemView setListener(LocalImageListener listener) {
        this.listener = listener;
        // The action icon is shown and clickable only while a listener is set; clearing the
        // listener hides it again.
        if (this.listener != null) {
            rootView.setOnClickListener(this);
            actionView.setVisibility(View.VISIBLE);
            actionView.setOnClickListener(this);
        } else {
            rootView.setOnClickListener(null);
            actionView.setVisibility(View.GONE);
            actionView.setOnClickListener(null);
        }
        return this;
    }

    private void initViews() {
        imageView = (ImageView) rootView.findViewById(R.id.img);
        actionView = (ImageView) rootView.findViewById(R.id.imgAction);
    }

    private void bindItem() {
        item.load(loadCallback);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    @Override
    public void onClick(View v) {
        // Taps are told apart by view id: the root means an item click, and the action icon means
        // an action click.
        if (v.getId() == rootView.getId()) {
            if (listener != null)
                listener.onItemClick(this);
        } else if (v.getId() == actionView.getId()) {
            if (listener != null)
                listener.onActionClick(this);
        }
    }

    private FileItem loadCallback = new FileItem() {
        @Override
        public void onReady() {
            super.onReady();
            ImageLoaderHelper.resetImage(imageView);
        }

        @Override
        public void onFile(File file) {
            super.onFile(file);
            // A null or nonexistent file falls back to onReady, which resets the image view.
            if (file != null && file.exists())
                ImageLoaderHelper.displayFile(file, imageView);
            else
                onReady();
        }
    };

    public void setSelected(boolean flag) {
        // The background is repainted only when the state actually changes: orange when selected,
        // gray otherwise.
        if (selected != flag) {
            selected = flag;
            if (selected)
                rootView.setBackgroundColor(ProgramAccess.getColorById(R.color.lrp_orange5));
            else
                rootView.setBackgroundColor(ProgramAccess.getColorById(R.color.lrp_gray18));
        }
    }

    public boolean isSelected() {
        return selected;
    }

    public interface LocalImageListener {
        void onItemClick(LocalImageItemView itemView);
        void onActionClick(LocalImageItemView itemView);
    }
}
