/*
 * Translates through TranslateRequest behind a local rate guard. Each of the three entry points
 * returns null or EMPTY without any request when local settings disable translation or isBlocked
 * reports a block. Otherwise, a result that is null, empty or an error counts one failure through
 * countFailure. Three counted failures set a block time, which isBlocked honours for 24 hours
 * unless the limit override is both enabled and active.
 */
package com.zenvitor.language.android.servers.translate;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.servers.central.cache.CachedRemoteFile;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class LimitedTranslator extends Translator {

    public LimitedTranslator(ProfileSession profile) {
        super(profile);
    }

    @Override
    public String translateText(String text, String filter, String targetLanguage) {
        boolean secured = AppConfig.getInstance().getLocalSettings().isTranslationDisabled();
        if (secured || isBlocked())
            return null;
        String value = null;
        try {
            TranslateRequest request = new TranslateRequest(false)
                    .setText(text)
                    .setSourceLanguage(filter)
                    .setTargetLanguage(normalize(targetLanguage));
            // A null, unsuccessful or error reply leaves value null, and so does an exception,
            // which is logged; each of these counts as a failure.
            TranslateResponse response = (TranslateResponse) request.execute();
            if (response != null) {
                if (response.isSuccessful() && !response.withError())
                    value = response.getText();
            }
        } catch (Exception ex) {
            AppLogger.logThrowable(ex);
        }
        if (value == null)
            countFailure();
        return value;
    }

    @Override
    public TranslationResult requestTranslation(String text, String filter, String targetLanguage) {
        if (AppConfig.getInstance().getLocalSettings().isTranslationDisabled() || isBlocked())
            return null;
        TranslateResponse response = null;
        try {
            TranslateRequest request = new TranslateRequest(false)
                    .setText(text)
                    .setSourceLanguage(filter)
                    .setTargetLanguage(normalize(targetLanguage));
            response = (TranslateResponse) request.execute();
            // Error replies are turned into null, so the caller sees one outcome for every
            // failure.
            if (response != null && (!response.isSuccessful() || response.withError()))
                response = null;
        } catch (Exception ex) {
            AppLogger.logThrowable(ex);
        }
        if (response == null)
            countFailure();
        return response;
    }

    @Override
    public TranslateResult translate(String text, String filter, TranslationManager.TranslationTask task) {
        if (AppConfig.getInstance().getLocalSettings().isTranslationDisabled() || isBlocked())
            return TranslateResult.EMPTY;

        // Empty text or filter returns EMPTY without a request and without counting a failure.
        if (StringUtils.isEmpty(text) || StringUtils.isEmpty(filter))
            return TranslateResult.EMPTY;

        TranslateResult result = null;
        try {
            CachedRemoteFile cachedRemoteFile = getOwnerProfile().getFileCache().fetch(getOwnerProfile(), text, filter);
            // A cached audio file is reused without a request; if fromFile gives null for it, the
            // call is still counted as a failure below.
            if (cachedRemoteFile.isCached()) {
                result = TranslateResult.fromFile(cachedRemoteFile.getFile());
            } else {
                // A stale file at the cache path is deleted so the request writes it fresh.
                File file = cachedRemoteFile.getFile();
                if (file.exists())
                    file.delete();

                TranslateRequest request = new TranslateRequest(true)
                        .setText(text)
                        .setSourceLanguage(filter)
                        .setOutputFile(file);
                TranslateResponse response = (TranslateResponse) request.execute();
                // The task receives the reply even when it is null or failed.
                task.setDetails(response);
                if (response != null && response.isSuccessful() && !response.withError()) {
                    if (response.getFile() != null)
                        result = TranslateResult.fromFile(file);
                    // When no file came back, or fromFile gave null, the reply's file name is used
                    // as text.
                    if (result == null)
                        result = TranslateResult.fromText(response.getFileName());
                } else
                    result = TranslateResult.EMPTY;
            }
        } catch (Exception ex) {
            AppLogger.logThrowable(ex);
            result = TranslateResult.EMPTY;
        }
        if (result == null || result.equals(TranslateResult.EMPTY))
            countFailure();
        return result;
    }

    // After three failures in a row translations are blocked from now on.
    private void countFailure() {
        // For example, with 2 stored failures the next one makes 3, sets the block time to now and
        // stores 3. The count only grows here; isBlocked is what clears it.
        int count = AppConfig.getInstance().getLocalSettings().getFailedTranslations() + 1;
        if (count >= 3)
            AppConfig.getInstance().getLocalSettings().setTranslationBlockedSince(Calendar.getInstance().getTime());
        AppConfig.getInstance().getLocalSettings().setFailedTranslations(count);
    }

    // A block lasts 24 hours; once it has passed the failure count is reset.
    private boolean isBlocked() {
        if (AppConfig.getInstance().getLocalSettings().isLimitOverrideEnabled() && AppConfig.getInstance().getLocalSettings().isLimitOverrideActive())
            return false;
        Date dateOfDateLastMessage = AppConfig.getInstance().getLocalSettings().getTranslationBlockedSince();
        if (dateOfDateLastMessage == null)
            return false;
        Calendar cCurrentDate = Calendar.getInstance();
        Calendar cDateLastMessage = Calendar.getInstance();
        cDateLastMessage.setTime(dateOfDateLastMessage);
        // A block time in the future, such as after the clock was moved back, is pulled to now, so
        // the 24 hours start again.
        if (cDateLastMessage.after(cCurrentDate)) {
            AppConfig.getInstance().getLocalSettings().setTranslationBlockedSince(cCurrentDate.getTime());
            return true;
        }
        // For example, with a block at 10:00, at 10:01 the next day now minus 24 hours is 10:01 on
        // the block day, which is after the block, so it ends; at exactly 10:00 the next day it is
        // not after, and the block holds.
        cCurrentDate.add(Calendar.HOUR, -24);
        if (cCurrentDate.after(cDateLastMessage)) {
            if (AppConfig.getInstance().getLocalSettings().getFailedTranslations() >= 3)
                AppConfig.getInstance().getLocalSettings().setFailedTranslations(0);
            return false;
        }
        return true;
    }
}
