/*
 * Scales a source image to fit a ThumbnailSpec, saves it as JPEG in the target folder, and
 * optionally saves a smaller thumbnail from the same bitmap, returning the files and the main
 * size. The main bitmap is recycled in the finally block on success or failure.
 */
package com.zenvitor.language.android.help_classes;

import android.graphics.Bitmap;

import java.io.File;

import org.apache.commons.io.FileUtils;

import com.zenvitor.android.common.help_classes.BitmapUtils;
import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.language.android.core.ThumbnailSpec;

public class ImageProcessor {

    public static ProcessedImage process(File source, String name, File destDir, ThumbnailSpec spec) {

        // Returns null when the source or destination folder is missing, and below when the bitmap
        // cannot be loaded.
        if (!source.exists() || !destDir.exists()) {
            return null;
        }

        Bitmap bitmapMain = null;

        try {
            Bitmap bitmapBase = ImageLoaderHelper.loadFileBitmapSized(source, spec.getWidth(), spec.getHeight());
            if (bitmapBase == null) {
                return null;
            }

            // Подгоняем изображение в пределах размеров
            bitmapMain = bitmapBase;
            // Shrinks only when a side exceeds the spec; the base is recycled at once since
            // bitmapMain now holds the resized copy, while with no resize both names point at one
            // bitmap that finally recycles.
            if (bitmapBase.getWidth() > spec.getWidth() || bitmapBase.getHeight() > spec.getHeight()) {
                bitmapMain = BitmapUtils.resize(bitmapBase, spec.getWidth(), spec.getHeight());
                bitmapBase.recycle();
            }

            String fileName = StringUtils.isEmpty(name) ? source.getName() : name;
            // Strips only the last extension and only when the dot is not first: photo.png becomes
            // photo, a.b.c becomes a.b, .hidden stays as is.
            fileName = fileName.lastIndexOf('.') > 0 ? fileName.substring(0, fileName.lastIndexOf('.')) : fileName;

            // Сохраняем основной файл
            File fileImage = BitmapUtils.save(new File(destDir, fileName + spec.getSuffix() + ".jpg"), bitmapMain, spec.getQuality());
            Size resultImageSize = new Size(bitmapMain.getWidth(), bitmapMain.getHeight());

            ProcessedImage processedImage = new ProcessedImage();
            processedImage.setFile(fileImage);
            processedImage.setSize(resultImageSize);

            // Создаем превью
            ThumbnailSpec specThumb = spec.getSmallThumbnail();
            if (specThumb != null) {
                File fileThumb = new File(destDir, fileName + specThumb.getSuffix() + ".jpg");
                // The main file is copied as the thumbnail when it is smaller than the thumb spec
                // on both sides, or when the spec has a zero side; e.g. 300x200 against 400x400 is
                // copied, 800x600 against 200x200 is resized.
                if (resultImageSize.getHeight() < specThumb.getHeight() && resultImageSize.getWidth() < specThumb.getWidth() || specThumb.getHeight() == 0 || specThumb.getWidth() == 0) {
                    try {
                        // Копируем поток основного изображения в поток превью
                        FileUtils.copyFile(fileImage, fileThumb);
                        processedImage.setThumb(fileThumb);
                    } catch (Exception ex) {
                        AppLogger.logThrowable(ex);
                    }
                } else {
                    Bitmap bitmapThumb = BitmapUtils.resize(bitmapMain, specThumb.getWidth(), specThumb.getHeight());
                    BitmapUtils.save(fileThumb, bitmapThumb, specThumb.getQuality());
                    processedImage.setThumb(fileThumb);
                    bitmapThumb.recycle();
                }
            }
            return processedImage;
        } finally {
            if (bitmapMain != null) {
                bitmapMain.recycle();
            }
        }
    }

    public static class ProcessedImage {
        private File file;
        private Size size;
        private File thumb;

        public File getFile() {
            return file;
        }

        void setFile(File file) {
            this.file = file;
        }

        void setSize(Size size) {
            this.size = size;
        }

        public File getThumb() {
            return thumb;
        }

        void setThumb(File thumb) {
            this.thumb = thumb;
        }
    }
}
