/*
 * Turns a local image file into a saved moment photo and returns null when the storage directory
 * can't be read or the image doesn't load. The image is loaded within the spec's bounds, scaled
 * down if still too large, and saved as a JPEG in the profile's storage directory. The returned
 * PhotoItem holds that file's path and size. If the spec has a small-thumbnail spec, a second file
 * is written beside it and its path goes into the item's tag.
 */
package com.zenvitor.language.android.controllers.moments;

import android.graphics.Bitmap;

import com.zenvitor.android.common.help_classes.BitmapUtils;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.MediaIdGenerator;
import com.zenvitor.language.android.help_classes.Size;
import com.zenvitor.language.android.core.ThumbnailSpec;
import com.zenvitor.moment.model.PhotoItem;

import org.apache.commons.io.FileUtils;

import java.io.File;

public class MomentImageFactory {
    public PhotoItem buildMomentImage(ProfileSession profileSession, File fileSrc, ThumbnailSpec spec) {
        Bitmap bitmapResized = null;
        try {
            File file;
            try {
                file = profileSession.getStorage().getDirectory();
            } catch (Exception e) {
                AppLogger.logThrowable(e);
                return null;
            }
            // The loader gets a square bound taken from the larger side, so the result can still
            // overflow the smaller side: a 1024x768 spec gives a 1024x1024 bound, and a 1000x900
            // image passes the load but fails the height check below.
            int maxSize = Math.max(spec.getWidth(), spec.getHeight());
            Bitmap bitmapSrc = ImageLoaderHelper.loadFileBitmapSized(fileSrc, maxSize, maxSize);
            if (bitmapSrc == null) {
                return null;
            }

            if (bitmapSrc.getWidth() > spec.getWidth() || bitmapSrc.getHeight() > spec.getHeight()) {
                // the source is recycled by the finally block if scaling fails
                bitmapResized = bitmapSrc;
                bitmapResized = BitmapUtils.scaleBitmap(bitmapSrc, spec.getWidth(), spec.getHeight());
                bitmapSrc.recycle();
            } else {
                bitmapResized = bitmapSrc;
            }

            String filename = fileSrc.getName();
            // A name matching this media id pattern, with or without a _small ending, is kept as
            // the base name; any other name is replaced by a new id for the profile's user.
            if (!MediaIdGenerator.matches(filename, "(u\\d+_\\d_\\d_\\d+_[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12})(_small)?\\.([a-z0-9]{3,4})"))
                filename = MediaIdGenerator.instance.generateUserId(profileSession.getUserId(), 1);
            // Everything from the first dot on is dropped before the spec suffix and .jpg are
            // added.
            String filename_noext = filename.split("\\.")[0];

            File fileDst = new File(file, filename_noext + spec.getSuffix() + ".jpg");
            fileDst = BitmapUtils.saveBitmap(fileDst, bitmapResized, spec.getQuality());
            Size size = new Size(bitmapResized.getWidth(), bitmapResized.getHeight());

            PhotoItem photoItem = new PhotoItem();
            photoItem.setUrl(fileDst.getAbsolutePath());
            photoItem.setSize(size.toString());

            ThumbnailSpec specSmall = spec.getSmallThumbnail();
            if (specSmall == null)
                return photoItem;

            File fileTmbDesc = new File(file, filename_noext + specSmall.getSuffix() + ".jpg");
            // The main image is copied rather than scaled when it is smaller than the thumbnail
            // spec on both sides, or when the thumbnail spec has a zero side: 150x100 against
            // 200x200 is copied, while 800x600 against 200x200 is scaled. A failed copy is only
            // logged and leaves the tag unset.
            if ((size.getHeight() < specSmall.getHeight() && size.getWidth() < specSmall.getWidth()) || specSmall.getHeight() == 0 || specSmall.getWidth() == 0) {
                try {
                    FileUtils.copyFile(fileDst, fileTmbDesc);
                    photoItem.setTag(fileTmbDesc.getAbsolutePath());
                } catch (Exception e) {
                    AppLogger.logThrowable(e);
                }
            } else {
                Bitmap bitmapTmb = BitmapUtils.scaleBitmap(bitmapResized, specSmall.getWidth(), specSmall.getHeight());
                BitmapUtils.saveBitmap(fileTmbDesc, bitmapTmb, specSmall.getQuality());
                photoItem.setTag(fileTmbDesc.getAbsolutePath());
                bitmapTmb.recycle();
            }
            return photoItem;
        } finally {
            if (bitmapResized != null)
                bitmapResized.recycle();
        }
    }
}
