/*
 * Copies a file, under its own name, into a fixed subfolder of the shared public Pictures
 * directory, then asks the media scanner to index the copy so gallery apps can list it. Copy
 * errors are only logged, and the scan request is made either way. It passes null MIME types, so
 * the scanner infers the type from the file extension.
 */
package com.zenvitor.language.android.help_classes;

import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class MediaFileUtils {
    public static void saveToGallery(File file) {
        File tmpDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + File.separator + "Hello Pal");
        File outFile = new File(tmpDir, file.getName());
        // mkdirs also returns false when the folder already exists, so the method quits only when
        // the folder is still missing after the attempt.
        if (!tmpDir.mkdirs() && !tmpDir.exists())
            return;


        FileInputStream inStream = null;
        FileOutputStream outStream = null;
        try {
            inStream = new FileInputStream(file);
            // Opening the output stream truncates any earlier file of the same name in that
            // folder.
            outStream = new FileOutputStream(outFile);
            FileChannel inChannel = inStream.getChannel();
            FileChannel outChannel = outStream.getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } catch (FileNotFoundException e) {
            AppLogger.logThrowable(e);
        } catch (IOException e) {
            AppLogger.logThrowable(e);
        } finally {
            if (inStream != null)
                try {
                    inStream.close();
                } catch (IOException e) {
                    AppLogger.logThrowable(e);
                }
            if (outStream != null)
                try {
                    outStream.close();
                } catch (IOException e) {
                    AppLogger.logThrowable(e);
                }
        }


        //add to gallery
        MediaScannerConnection.scanFile(ProgramAccess.getContext(), new String[]{outFile.toString()}, null, null);
    }
}
