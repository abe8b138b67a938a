/*
 * Downloads and installs one content package as a Runnable. run stores progress, removes any
 * earlier installation of the same content, creates the target directories and has the manager's
 * downloader stream to this object. On a first pass onStream checks free space and reads the
 * 60-byte header and the scheme JSON; it then hands the rest of the stream to a Downloader, which
 * reports through onProgress. Stream failures are kept in error and rethrown by run after streamTo
 * returns. install then runs the folder, content, profile and word stages in that order on one
 * OperationChain. bytesRead tracks the stream position so reads only move forward.
 */
package com.zenvitor.language.android.installation;

import android.os.Build;
import android.os.StatFs;

import com.zenvitor.android.common.content.text.ContentItem;
import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.android.common.installation.DownloadProgress;
import com.zenvitor.android.common.installation.Downloader;
import com.zenvitor.android.common.installation.FileHeader;
import com.zenvitor.android.common.installation.InstallationError;
import com.zenvitor.android.common.installation.InstallationException;
import com.zenvitor.android.common.installation.OperationChain;
import com.zenvitor.android.common.io.stream.StreamHandler;
import com.zenvitor.language.android.data_access_layer.tables.ProductsDao;
import com.zenvitor.language.android.entities.products.PackProduct;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.servers.web.notify.ProductInstallManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedByInterruptException;
import java.nio.charset.Charset;

public class InstallationTask implements StreamHandler, Downloader.ProgressListener, Runnable {

    private final InstallationItem installationInfo;
    /**
     * Set by fail before it throws, so run can detect the failure after streamTo returns, whatever
     * streamTo did with the exception.
     */
    private InstallationException error;
    private ProfileSession profileContext;
    private final ProductInstallManager downloader;
    /**
     * Bytes consumed so far from the stream; readBytes rejects any offset behind it.
     */
    private int bytesRead = 0;

    public InstallationTask(InstallationItem installationInfo, ProductInstallManager downloader, ProfileSession profileContext) {
        this.installationInfo = installationInfo;
        this.downloader = downloader;
        this.profileContext = profileContext;
    }

    @Override
    public void run() {
        AppLogger.logInfoMessage("New Installation");
        try {
            installationInfo.setProgress(1);
            profileContext.getRepositories().getInstallationDao().updateOne(installationInfo);

            installationInfo.verifyFile();
            PackProduct oldInstallation = profileContext.getRepositories().getProductsDao().loadByKey(installationInfo.getContentId());
            // An earlier product with the same content id has its records removed first; if that
            // fails, the install stops with BAD_DATABASE. The installation's file paths are then
            // cleared before the new download.
            if (oldInstallation != null) {
                InstallationRemover installationRemover = new InstallationRemover(oldInstallation);
                if (!installationRemover.remove(profileContext))
                    throw new InstallationException(InstallationError.BAD_DATABASE);
                InstallationRemover.deleteFileQuietly(installationInfo.getDatabaseFile());
                InstallationRemover.deleteFileQuietly(installationInfo.getTargetFile());
            }
            // A directory that cannot be created stops the run with a PAUSE error.
            checkDirectory(installationInfo.getDatabaseFile());
            checkDirectory(installationInfo.getTargetFile());
            downloader.createDownloader(installationInfo).streamTo(this);
            if (error != null)
                throw error;

            AppLogger.logInfoMessage("files extracted");
            install(installationInfo.getContent(), profileContext);
            installationInfo.setProgress(2);
        } catch (Exception e) {
            // NETWORK_ERROR stores progress 3. Other installation errors store 1 unless the status
            // is already 3. A remote request error stores 3 if some bytes were downloaded, else 2.
            // Anything else stores 2. Every failing path then pauses the installation.
            if (e instanceof InstallationException) {
                InstallationException ex = (InstallationException) e;
                if (ex.getError() == InstallationError.NETWORK_ERROR) {
                    installationInfo.setProgress(3);
                } else {
                    if (installationInfo.getStatus() != 3)
                        installationInfo.setProgress(1);
                }
                AppLogger.logError(ex.getCause());
            } else if (e instanceof FileRequestRemote.FileRequestRemoteException) {
                if (installationInfo.computeDownloadedBytes() > 0) {
                    installationInfo.setProgress(3);
                } else {
                    installationInfo.setProgress(2);
                }
            } else {
                installationInfo.setProgress(2);
            }
            AppLogger.logError(e);
            downloader.pauseInstallation(installationInfo);
        }
    }

    private void checkDirectory(File dir) throws InstallationException {
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                throw new InstallationException(InstallationError.PAUSE);
            }
        }
    }

    @Override
    public void onProgress(int readState, int totalSize, DownloadProgress result) throws InstallationException {
        checkCancelled();
        if (readState > 0) {
            installationInfo.setOffset(installationInfo.getOffset() + result.getBytesRead());
        }
        installationInfo.setStage(readState);
    }

    private void checkCancelled() throws InstallationException {
        if (Thread.currentThread().isInterrupted())
            throw new InstallationException(InstallationError.CANCELLED);
    }

    private void fail(InstallationError error) throws InstallationException {
        this.error = new InstallationException(error);
        throw this.error;
    }

    @Override
    public void onStream(InputStream in, int size) throws IOException {
        // A null stream ends the attempt with FILE_NOT_FOUND.
        if (in == null) {
            fail(InstallationError.FILE_NOT_FOUND);
        }
        StatFs stats = new StatFs(installationInfo.getTargetFile().getAbsolutePath());
        // Below API 18 the int-returning getters are cast to long before multiplying so the
        // product cannot overflow; newer releases use the long variants.
        long bytesAvailable = (Build.VERSION.SDK_INT < 18) ? (long) stats.getAvailableBlocks() * stats.getBlockSize() : stats.getAvailableBlocksLong() * stats.getBlockSizeLong();

        // keep 100 MB free beyond the expected size
        if (bytesAvailable <= size + (1024 * 1024 * 100)) {
            // For example, a 50 MiB package needs more than 150 MiB free; exactly 150 MiB still
            // fails.
            fail(InstallationError.NOT_ENOUGH_SPACE);
        }
        FileHeader header = installationInfo.getMetadataHeader();
        // A stored header means an earlier attempt already read the header and scheme, so they are
        // not read from the stream again.
        boolean extracted = header != null;
        if (!extracted) {
            // the file starts with a fixed 60-byte header
            byte[] headerBytes = readBytesAt(in, 60);
            header = new FileHeader(headerBytes);
            installationInfo.setMetadata(headerBytes);
        }
        if (!header.isValid())
            fail(InstallationError.BAD_FILE_FORMAT);

        if (!extracted) {
            // The scheme must start at or after the current position, have a non-negative length
            // and, when the size is known, end within it. With size 1000, offset 900 and length
            // 200 fail because 1100 > 1000; the long cast keeps that sum from overflowing.
            if (header.schemeOffset < bytesRead || header.schemeLength < 0
                    || (size > 0 && (long) header.schemeOffset + header.schemeLength > size)) {
                fail(InstallationError.BAD_FILE_FORMAT);
            }
            String metadata = readString(in, header.schemeOffset, header.schemeLength);
            installationInfo.setOffset(header.status);
            installationInfo.setSchemesJson(metadata);
            // The offset ends up just past the scheme, e.g. 100 + 40 = 140, and the stage restarts
            // at 0.
            installationInfo.setOffset(header.schemeOffset + header.schemeLength);
            installationInfo.setStage(0);
            installationInfo.setTotalSize(size);
            try {
                // Header, scheme and sizes are stored before the body is read; a store failure
                // becomes BAD_DATABASE.
                profileContext.getRepositories().getInstallationDao().updateOne(installationInfo);
            } catch (DBaseException e) {
                fail(InstallationError.BAD_DATABASE);
            }
            AppLogger.logInfoMessage("header and scheme extracted");
        }
        try {
            Downloader loader = new Downloader(installationInfo.getTargetFile(), installationInfo.getDatabaseFile());
            loader.setListener(this);
            int progress = installationInfo.getStage();
            // A stored stage above 0 resumes at the next stage, e.g. 3 resumes at 4, while 0
            // starts from the beginning.
            loader.read(in, installationInfo.getSchemes(), progress > 0 ? (progress + 1) : progress);
        } catch (InterruptedException | ClosedByInterruptException | InterruptedIOException e) {
            fail(InstallationError.CANCELLED);
        } catch (SocketException e) {
            fail(InstallationError.NETWORK_ERROR);
        } catch (Exception e) {
            fail(InstallationError.CANCELLED);
        }
    }

    private byte[] readBytesAt(InputStream in, int length) throws IOException {
        return readBytes(in, bytesRead, length);
    }

    /**
     * First skips forward to the offset. When skip returns nothing, a single read() moves one
     * byte, and end of stream stops the skipping. It then reads until length bytes or end of
     * stream, so a short read leaves zeros at the end of the buffer.
     */
    private byte[] readBytes(InputStream in, int offset, int length) throws IOException {
        if (length < 0 || offset < bytesRead) {
            throw new IOException("Invalid range: offset " + offset + ", length " + length);
        }
        byte[] buffer = new byte[length];
        while (bytesRead < offset) {
            long skipped = in.skip(offset - bytesRead);
            if (skipped <= 0) {
                if (in.read() < 0) {
                    break;
                }
                skipped = 1;
            }
            bytesRead += (int) skipped;
        }
        int bytesToRead = length;
        int bytesReadTotal = 0;

        while (bytesReadTotal < bytesToRead) {
            int result = in.read(buffer, bytesReadTotal, bytesToRead - bytesReadTotal);
            if (result > 0) {
                bytesReadTotal += result;
                bytesRead += result;
            } else {
                break;
            }
        }
        return buffer;
    }

    private String readString(InputStream in, int offset, int headerLength) throws IOException {
        return readStringWithCharset(in, offset, headerLength, Charset.forName("utf-8"));
    }

    /**
     * Charset.decode replaces malformed byte sequences rather than failing.
     */
    private String readStringWithCharset(InputStream in, int offset, int headerLength, Charset charset) throws IOException {
        ByteBuffer buffer = ByteBuffer.wrap(readBytes(in, offset, headerLength));
        return charset.decode(buffer).toString();
    }

    /**
     * The stages run in this order because each one looks up earlier stages through the shared
     * chain, as the content stage does for folder entries. On any failure the product is saved
     * back, every stage's rollback runs, and the error is rethrown as BAD_DATABASE.
     */
    private static void install(ContentItem content, ProfileSession profileContext) throws Exception {
        ProductsDao productsDao = profileContext.getRepositories().getProductsDao();
        productsDao.update(content);
        OperationChain<InstallationOperation> callback = new OperationChain<>();
        int id = content.getId();
        FolderInstallation folderStage = new FolderInstallation(id, callback, profileContext);
        callback.add(folderStage);
        ContentInstallation contentStage = new ContentInstallation(id, callback, profileContext);
        callback.add(contentStage);
        ProfileInstallation profileStage = new ProfileInstallation(id, callback, profileContext);
        callback.add(profileStage);
        WordInstallation wordStage = new WordInstallation(id, callback, profileContext);
        callback.add(wordStage);

        try {
            folderStage.loadEntries();
            folderStage.saveEntries();
            folderStage.persistEntries();

            contentStage.getOffset();
            contentStage.getWeight();
            contentStage.saveEntries();

            profileStage.loadProfiles();
            profileStage.onPrepare();
            profileStage.saveProfiles();

            wordStage.loadWords();
            wordStage.onPrepare();
            wordStage.saveWords();
        } catch (Exception e) {
            productsDao.save(content);
            folderStage.saveEntriesQuietly();
            contentStage.rollbackItems();
            profileStage.onRollback();
            wordStage.onRollback();

            AppLogger.logError(e);
            throw new InstallationException(InstallationError.BAD_DATABASE);
        }
    }
}
