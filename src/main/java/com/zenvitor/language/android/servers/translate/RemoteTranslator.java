/*
 * Translates through ChatTranslateRequest against the chat URL from the app's endpoint config,
 * using operation "translate" for text and "speak2" for audio, and reads replies as
 * DataTranslateResponse. There is no blocking and no failure count: exceptions are logged and
 * become null or EMPTY. Every request carries the profile's language as its context, and when
 * cacheable is true each request calls setCacheDisabled(true).
 */
package com.zenvitor.language.android.servers.translate;

import android.util.Base64;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.servers.central.download.StreamWriter;
import com.zenvitor.language.android.core.AppContext;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.servers.central.cache.CachedRemoteFile;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

public class RemoteTranslator extends Translator {

    private final boolean cacheable;

    public RemoteTranslator(ProfileSession profile, boolean cacheable) {
        super(profile);
        this.cacheable = cacheable;
    }

    @Override
    public String translateText(String text, String filter, String targetLanguage) {
        String value = null;
        try {
            ProfileSession profile = getOwnerProfile();
            AppContext appContext = profile.getAppContext();
            ChatTranslateRequest request = new ChatTranslateRequest(
                    appContext,
                    appContext.getEndpointConfig().getChatUrl(), "translate")
                    .setInputSource(text)
                    .setFilter(filter)
                    .setTargetLanguage(normalize(targetLanguage))
                    .setContext(profile.getLanguage());
            if (cacheable)
                request.setCacheDisabled(cacheable);
            DataTranslateResponse response = (DataTranslateResponse) request.execute();
            // value stays null for an error reply or one without "txt", since getText defaults to
            // null.
            if (response != null && !response.withError())
                value = response.getText();
        } catch (Exception ex) {
            AppLogger.logThrowable(ex);
        }
        return value;
    }

    @Override
    public TranslateResult translate(String text, String filter, TranslationManager.TranslationTask task) {
        // Empty text or filter returns EMPTY with no request.
        if (StringUtils.isEmpty(text) || StringUtils.isEmpty(filter))
            return TranslateResult.EMPTY;

        TranslateResult result;
        try {
            ProfileSession profile = getOwnerProfile();
            CachedRemoteFile cachedRemoteFile = profile.getFileCache().fetch(getOwnerProfile(), text, filter);
            // A cached audio file is returned without a request.
            if (cachedRemoteFile.isCached()) {
                result = TranslateResult.fromFile(cachedRemoteFile.getFile());
            } else {
                // A stale file at the cache path is removed so the decoded audio is written fresh.
                File file = cachedRemoteFile.getFile();
                if (file.exists())
                    file.delete();

                AppContext appContext = profile.getAppContext();
                ChatTranslateRequest request = new ChatTranslateRequest(
                        appContext,
                        appContext.getEndpointConfig().getChatUrl(), "speak2")
                        .setInputSource(text)
                        .setLanguage(filter);
                request.setContext(profile.getLanguage());
                if (cacheable)
                    request.setCacheDisabled(cacheable);
                DataTranslateResponse response = (DataTranslateResponse) request.execute();
                // A null reply or an error reply gives EMPTY; only a reply without error goes on
                // to the audio fields.
                if (response != null) {
                    if (response.withError())
                        result = TranslateResult.EMPTY;
                    else {
                        result = null;

                        // mp3 from base64
                        String blob = response.getMp3Url();
                        if (!blob.isEmpty()) {
                            try {
                                byte[] decodedBytes = Base64.decode(blob, 0);
                                InputStream stream = new ByteArrayInputStream(decodedBytes);
                                if(StreamWriter.writeStream(stream, file))
                                    result = TranslateResult.fromFile(file);
                            } catch (Exception ignore) {
                                AppLogger.logThrowable(ignore);
                            }
                        }

                        // url
                        if (result == null)
                            result = TranslateResult.fromText(response.getUrl());
                    }
                } else
                    result = TranslateResult.EMPTY;
            }
        } catch (Exception ex) {
            AppLogger.logThrowable(ex);
            result = TranslateResult.EMPTY;
        }
        return result;
    }

    @Override
    public TranslationResult requestTranslation(String text, String filter, String targetLanguage) {
        // Returns the reply itself as the result, with "txt" as its text, the "fl" speech file as
        // its source and "translit" as its translit; an error reply or an exception gives null.
        DataTranslateResponse result = null;
        try {
            ProfileSession profile = getOwnerProfile();
            AppContext appContext = profile.getAppContext();
            ChatTranslateRequest request = new ChatTranslateRequest(
                    appContext,
                    appContext.getEndpointConfig().getChatUrl(), "translate")
                    .setInputSource(text)
                    .setFilter(filter)
                    .setTargetLanguage(normalize(targetLanguage))
                    .setContext(profile.getLanguage());
            if (cacheable)
                request.setCacheDisabled(true);
            result = (DataTranslateResponse) request.execute();
            if (result != null && result.withError())
                result = null;
        } catch (Exception ex) {
            AppLogger.logThrowable(ex);
        }
        return result;
    }
}
