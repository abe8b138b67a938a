/*
 * Image item that bundles its file and preview file with name, MIME type, hash, caption, width,
 * height, rotation, and integer x, y, z, depth and layer values.
 */
package com.zenvitor.chat.callbacks.items;

import java.io.File;

public interface PhotoItem extends BaseItem {

    File getFile();

    String getName();

    int getWidth();

    int getHeight();

    String getMime();

    String getHash();

    int getRotation();

    String getCaption();

    int getX();

    int getY();

    int getZ();

    int getDepth();

    int getLayer();

    File getPreviewFile();
}
