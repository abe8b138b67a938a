/*
 * Both methods read the photo settings of the media service's room. createImage uses the full spec
 * and its small-thumbnail subspec, while createThumbnail takes only the subspec's suffix and
 * quality plus a size the caller passes in. createImage returns a FileMessage holding the main
 * file, its size and an optional thumbnail, or null when the media folder or the bitmap cannot be
 * obtained. createThumbnail returns the written or already existing file, or null after a logged
 * failure.
 */
package com.zenvitor.language.android.help_classes.messages;

import android.graphics.Bitmap;

import com.zenvitor.android.common.help_classes.BitmapUtils;
import com.zenvitor.language.android.core.ThumbnailSpec;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.MediaIdGenerator;
import com.zenvitor.language.android.help_classes.Size;
import com.zenvitor.language.android.servers.BeProvider;
import com.zenvitor.language.android.servers.ServerRegistry;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import java.io.File;

/**
 * Writes downscaled JPEGs into the session's chat media folder (createImage) or files directory (createThumbnail). The finally blocks recycle the bitmaps
 * on every exit path.
 */
public class ImageThumbnailer {
	
	private static BeProvider getMediaService(){
		return ServerRegistry.getProvider();
	}
	
	public static FileMessage createImage(ProfileSession data, String chatType, File sourceFileImage){
		Bitmap oBitmap = null;
		Bitmap oBitmapTemp = null;
		try{
			ThumbnailSpec spec = getMediaService().getBeRoom().getSettings().getPhotoSettings();
			File pi, mi;
			File filePathImages;
			try{
				filePathImages = data.getStorage().getChatMediaDirectory();
			}catch (Exception oException){
				AppLogger.logThrowable(oException);
				// A failure to get the media folder is logged and returns null before any bitmap
				// is loaded.
				return null;
			}
			oBitmapTemp = ImageLoaderHelper.loadFileBitmapSized(sourceFileImage, spec.getWidth(), spec.getHeight());
			if(oBitmapTemp == null)
				return null;
			
			// The loaded bitmap can still be larger than the spec. In that case it is scaled down
			// and the loaded copy is recycled at once; otherwise the same bitmap serves as
			// oBitmap.
			if(oBitmapTemp.getWidth() > spec.getWidth() || oBitmapTemp.getHeight() > spec.getHeight()){
				oBitmap = BitmapUtils.scale(oBitmapTemp, spec.getWidth(), spec.getHeight());
				oBitmapTemp.recycle();
				oBitmapTemp = null;
			} else
				oBitmap = oBitmapTemp;
			
			String fileId = MediaIdGenerator.instance.generateChatId(chatType, data.getUserId(), 1);
			mi = new File(filePathImages, fileId + spec.getSuffix() +".jpg");
			mi = BitmapUtils.saveJpeg(mi, oBitmap, spec.getQuality());
			
			Size sizePi = new Size(oBitmap.getWidth(), oBitmap.getHeight());
			FileMessage image = new FileMessage(chatType,  mi);
			image.setPreviewSource(sizePi);
			
			
			ThumbnailSpec subspec = spec.getSmallThumbnail();
			if(subspec != null){
				pi = new File(filePathImages, fileId + subspec.getSuffix() +".jpg");
				// The main image is copied as the thumbnail when it is smaller than the subspec on
				// both sides or when the subspec has a zero side. For example, a 300x200 image
				// with a 320x320 subspec is copied, while a 400x200 image is scaled. A failed copy
				// is logged and the message is returned without a thumbnail.
				if((sizePi.getHeight() < subspec.getHeight() && sizePi.getWidth() < subspec.getWidth()) || subspec.getHeight() == 0 || subspec.getWidth() == 0){ //copy original to thumbnail
					try{
						FileUtils.copyFile(mi, pi);
						image.setThumbFile(pi);
						image.setThumbSource(sizePi);
					}catch(Exception e){ AppLogger.logThrowable(e); }
				} else { //create thumbnail and save it
					Bitmap oBitmapThumb = BitmapUtils.scale(oBitmap, subspec.getWidth(), subspec.getHeight());
					BitmapUtils.saveJpeg(pi, oBitmapThumb, subspec.getQuality());
					image.setThumbFile(pi);
					image.setThumbSource(new Size(oBitmapThumb.getWidth(), oBitmapThumb.getHeight()));
					oBitmapThumb.recycle();
				}
			}
			return image;	
		}
		finally {
			if(oBitmap != null){
				oBitmap.recycle();
			}
			if(oBitmapTemp != null){
				oBitmapTemp.recycle();
			}
		}
	}
	
	public static File createThumbnail(ProfileSession data, File image, Size maxSize){
		Bitmap oBitmap = null;
		File fileResized = null;
		ThumbnailSpec spec = getMediaService().getBeRoom().getSettings().getPhotoSettings().getSmallThumbnail();
		
		try {
			String toLowerCaseName = image.getName().toLowerCase();
			String name = FilenameUtils.getBaseName(toLowerCaseName);
			File filePathImages = data.getStorage().getFilesDir();
			
			// The target name is the lowercased base name plus the subspec suffix, so "Photo.PNG"
			// becomes "photo" + suffix + ".jpg". An existing target is returned without decoding
			// the image again.
			File target = new File(filePathImages, name + spec.getSuffix() +".jpg");
			
			if(!target.exists()){
				oBitmap = ImageLoaderHelper.loadFileBitmap(image);
				Bitmap resized = BitmapUtils.scale(oBitmap, maxSize.getWidth(), maxSize.getHeight());
				fileResized = BitmapUtils.save(target, resized, Bitmap.CompressFormat.JPEG, spec.getQuality());
				// The resized bitmap is recycled only when it is a separate object from oBitmap,
				// which the finally block recycles.
				if (resized != null && resized != oBitmap) {
					resized.recycle();
				}
			} else
				fileResized = target;
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		} finally {
			if (oBitmap != null) {
				oBitmap.recycle();
			}
		}
		return fileResized;
	}
}
