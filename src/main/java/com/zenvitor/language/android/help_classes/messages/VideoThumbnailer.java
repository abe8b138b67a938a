/*
 * createVideo fixes the state, size, width, second length and type values and delegates to
 * buildVideo. buildVideo copies the source first, so metadata, the MD5 name and the length are all
 * read from the copy. It then fills the message from the retriever and writes a preview frame. The
 * preview path is fixed before any frame exists and goes into the message even when no frame is
 * written. Copy and number-parsing failures propagate to the caller, while a bad date is only
 * logged.
 */
package com.zenvitor.language.android.help_classes.messages;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.zenvitor.android.common.help_classes.BitmapUtils;
import com.zenvitor.language.android.core.ThumbnailSpec;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.DateUtils2;
import com.zenvitor.language.android.help_classes.Md5Hasher;
import com.zenvitor.language.android.help_classes.MediaIdGenerator;
import com.zenvitor.language.android.help_classes.Size;
import com.zenvitor.language.android.servers.BeProvider;
import com.zenvitor.language.android.servers.ServerRegistry;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.util.Date;

/**
 * Stores a video in the session's chat media folder and builds a transfer message with its metadata and a JPEG
 * preview frame.
 */
public class VideoThumbnailer {
	
	public static FileTransferMessage createVideo(ProfileSession data, String chatType, File sourceFile) throws Exception{
		return buildVideo(data, chatType, sourceFile, 1, 0, 0, 0, 2);
	}	
	
	private static BeProvider getMediaService(){
		return ServerRegistry.getProvider();
	}
	
	private static FileTransferMessage buildVideo(ProfileSession data, String chatType, File sourceFile, 
			int state, int lengthA, int width, int lengthB, int type) throws Exception{
		Bitmap oBitmap = null;
		try{
			ThumbnailSpec spec = getMediaService().getBeRoom().getSettings().getVideoSettings().getThumbnail();
			File pPath = null;
			File filesPath;
			
			filesPath = data.getStorage().getChatMediaDirectory();
			MediaMetadataRetriever oMetaData = null;
			Bitmap oFrameAt = null;

			// copy original
			String fileId = MediaIdGenerator.instance.generateChatId(chatType, data.getUserId(), 4);
			File videoPath = new File(filesPath, fileId + ".mp4");
			
			// The preview gets its own id, generated with a different last argument from the
			// video's id.
			fileId = MediaIdGenerator.instance.generateChatId(chatType, data.getUserId(), 1);
			pPath = new File(filesPath, fileId + spec.getSuffix() +".jpg");
			
			FileUtils.copyFile(sourceFile, videoPath);
			
			FileTransferMessage file = new FileTransferMessage(chatType, videoPath, pPath);
			file.setLengthD(type);

			try{
				oMetaData = new MediaMetadataRetriever();
				oMetaData.setDataSource(videoPath.getPath());
				
				String sWidth = oMetaData.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
				String sHeight = oMetaData.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);					
				// The video's dimensions are recorded only when both the width and height keys
				// return non-empty strings.
				if(!TextUtils.isEmpty(sWidth) && !TextUtils.isEmpty(sHeight))
					file.setThumbSource(new Size(Integer.parseInt(sWidth), Integer.parseInt(sHeight)));

				file.setFileSize(lengthA);
				
				Md5Hasher md5 = new Md5Hasher();
				file.setFileName(md5.hashFile(videoPath));
				
				try{
					// The date string is parsed with the pattern "yyyy MM dd" and the formatted
					// stamp is stored through setMimeType. Any failure here is logged, and the
					// rest of the metadata still fills in.
					String sDate = oMetaData.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
					if(!TextUtils.isEmpty(sDate)){
						Date d = DateUtils2.parseDate(sDate, "yyyy MM dd");
						if(d != null){
							String dateString = com.zenvitor.chat.util.DateUtils2.formatFullStamp(d);
							if(!TextUtils.isEmpty(dateString))
								file.setMimeType(dateString);
						}
					}
				} catch(Exception e){ AppLogger.logThrowable(e);}
				
				file.setWidth(width);
				// The copied file's long length is cast to int, which keeps only its low 32 bits
				// for files of 2 GiB or more.
				file.setLengthA((int)videoPath.length());

				String sDur = oMetaData.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				if(!TextUtils.isEmpty(sDur)){
					file.setDurationSec(Integer.parseInt(sDur));
				}
				
				file.setLengthB(lengthB);

				String sBitrate = oMetaData.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
				if(!TextUtils.isEmpty(sBitrate)){
					file.setLengthC(Integer.parseInt(sBitrate));
				}
				file.setState(state);
				
				//next we need to create preview image file
				oFrameAt = oMetaData.getFrameAtTime();
				if(oFrameAt != null){
					// The frame is scaled only when it exceeds the spec on some side and both spec
					// sides are positive. For example, a 1920x1080 frame with a 320x240 spec is
					// scaled, while a spec width of zero keeps the full frame.
					if ((oFrameAt.getWidth() > spec.getWidth() || oFrameAt.getHeight() > spec.getHeight()) && spec.getWidth() > 0 && spec.getHeight() > 0){
						oBitmap = BitmapUtils.scale(oFrameAt, spec.getWidth(), spec.getHeight());
						oFrameAt.recycle();
						oFrameAt = null;
					} else
						oBitmap = oFrameAt;
					
					Size pp = new Size(oBitmap.getWidth(), oBitmap.getHeight());
					file.setFileSource(pp);
					BitmapUtils.saveJpeg(pPath, oBitmap, spec.getQuality());
					oBitmap.recycle();
					oBitmap = null;
				}
			} finally {
				// The retriever is released, and any frame still held is recycled, even when
				// parsing throws. When the frame itself became oBitmap it was already recycled
				// above, and recycling it again has no effect.
				if (oFrameAt != null) {
					oFrameAt.recycle();
				}
				if (oMetaData != null) {
					oMetaData.release();
				}
			}
			
			return file;
		}finally{
			if(oBitmap != null){
				oBitmap.recycle();
			}
		}
	}
}
