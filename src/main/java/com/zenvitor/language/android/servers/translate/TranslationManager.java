/*
 * Runs translations in the background and reports them through overridable callbacks, in three
 * flows: a provider's string translation, a TranslateResult for a text, and a detailed
 * TranslationResult. Each flow picks the chat translator or the limited Google one and runs it on
 * BackgroundExecutors.pool through an AsyncTask. When the task completes, the matching
 * handleResult runs. A failed Google attempt (type 0) is retried once with the chat translator
 * (type 1). Any type 1 result is final: an empty one shows a limit toast, the translator used is
 * recorded, and the flow's callback is called.
 */
package com.zenvitor.language.android.servers.translate;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.core.ServiceBase;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.FeatureFlags;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.servers.BackgroundExecutors;

public abstract class TranslationManager extends ServiceBase {
    /**
     * Translator type 0 in every flow; it is the first choice unless useChatServer says otherwise.
     */
    private final Translator googleTranslator;
    /**
     * Translator type 1; it is also the fallback when type 0 comes back empty.
     */
    private final Translator chatTranslator;
    private boolean forceChat;

    public TranslationManager(ProfileSession profile) {
        // Transcription is disabled as AppConfig says, and chat is not forced.
        this(profile, AppConfig.getInstance().isDisTranscCh(), false);
    }

    public TranslationManager(ProfileSession profile, boolean disableTranscription, boolean forceChat) {
        super(profile);
        this.forceChat = forceChat;
        googleTranslator = new LimitedTranslator(profile);
        chatTranslator = new RemoteTranslator(profile, disableTranscription);
    }

    private boolean useChatServer() {
        // Checked on every call, so a flag change applies to the next translation.
        return forceChat || FeatureFlags.preferChatTranslator();
    }

    public void translate(TranslationProvider profile, String sourceLang, String targetLang) {
        if (profile.isEnabled()) {
            // An enabled provider may already hold a translation for the target language; when
            // checkText reports one, it is delivered at once with no background work.
            Pair<Boolean, String> pair = profile.checkText(targetLang);
            if (pair.first) {
                onTranslated(profile, sourceLang, targetLang, pair.second);
                return;
            }
        }
        boolean useChat = useChatServer();
        // The last argument is the translator's type code, which handleResult uses to decide on
        // the fallback.
        translateAsync(profile, sourceLang, targetLang, useChat ? chatTranslator : googleTranslator, useChat ? 1 : 0);
    }

    public void handleResult(TranslationProvider profile, String sourceLang, String targetLang, String translation, int translatorType) {
        // Only type 0 with an empty or null translation retries, and the retry uses type 1, so at
        // most one fallback runs. For example, Google returns "", so chat runs; if chat also
        // returns "", the toast shows and onTranslated gets "".
        if (translatorType == 0 && TextUtils.isEmpty(translation)) {
            translateAsync(profile, sourceLang, targetLang, chatTranslator, 1);
        } else {
            if (TextUtils.isEmpty(translation))
                ProgramAccess.showToastById(R.string.translation_limit_exceeded, Toast.LENGTH_LONG);
            // Usage is recorded even when the translation is empty.
            recordUsage(translatorType);
            onTranslated(profile, sourceLang, targetLang, translation);
        }
    }

    public void translateAsync(TranslationProvider profile, String sourceLang, String targetLang, final Translator translator, final int translatorType) {
        // doInBackground runs on a pool thread; onPostExecute, and so handleResult and the
        // callbacks, run on the main thread.
        new AsyncTask<TranslationTask, Void, TranslationTask>() {
            @Override
            protected TranslationTask doInBackground(TranslationTask... params) {
                TranslationTask task = params[0];
                TranslationProvider profile = task.getProfile();

                // An enabled provider is translated by its name, a disabled one by its key.
                if (profile.isEnabled())
                    task.setTranslation(translator.translateText(profile.getName(), task.getSourceLanguage(), task.getTargetLanguage()));
                else
                    task.setTranslation(translator.translateText(profile.getKey(), task.getSourceLanguage(), task.getTargetLanguage()));
                return task;
            }

            @Override
            protected void onPostExecute(TranslationTask task) {
                super.onPostExecute(task);

                handleResult(task.getProfile(), task.getSourceLanguage(), task.getTargetLanguage(), task.getTranslation(), translatorType);
            }
        }.executeOnExecutor(BackgroundExecutors.pool, new TranslationTask().setProfile(profile).setSourceLanguage(sourceLang).setTargetLanguage(targetLang));
    }

    public void translate(String text, String sourceLang) {
        boolean useChat = useChatServer();
        // The translator gets the source language in the position of its target-language argument;
        // the result may hold a file or a text.
        translateAsync(text, sourceLang, useChat ? chatTranslator : googleTranslator, useChat ? 1 : 0);
    }

    public void handleResult(String text, String sourceLang, TranslateResult result, int translatorType) {
        // A null result or the EMPTY instance counts as a failure; any other TranslateResult does
        // not, even one with no text or file, since only identity with EMPTY is checked.
        if (translatorType == 0 && (result == null || result.equals(TranslateResult.EMPTY))) {
            translateAsync(text, sourceLang, chatTranslator, 1);
        } else {
            if (result == null || result.equals(TranslateResult.EMPTY))
                ProgramAccess.showToastById(R.string.translation_limit_exceeded, Toast.LENGTH_LONG);
            recordUsage(translatorType);
            onTranslated(text, sourceLang, result);
            // The speech is of a text in one language, so that language is both codes.
            onSpeechResult(sourceLang, sourceLang, result == null ? TranslateResult.EMPTY : result);
        }
    }

    public void translateAsync(String source, String sourceLang, final Translator translator, final int translatorType) {
        new AsyncTask<TranslationTask, Void, TranslationTask>() {
            @Override
            protected TranslationTask doInBackground(TranslationTask... params) {
                TranslationTask task = params[0];
                // The task object itself is handed to the translator along with the text.
                task.setResult(translator.translate(task.getText(), task.getSourceLanguage(), task));
                return task;
            }

            @Override
            protected void onPostExecute(TranslationTask task) {
                super.onPostExecute(task);

                handleResult(task.getText(), task.getSourceLanguage(), task.getResult(), translatorType);
            }
        }.executeOnExecutor(BackgroundExecutors.pool, new TranslationTask().setText(source).setSourceLanguage(sourceLang));
    }

    public void translate(String text, String sourceLang, String targetLang) {
        boolean useChat = useChatServer();
        translateAsync(text, sourceLang, targetLang, useChat ? chatTranslator : googleTranslator, useChat ? 1 : 0);
    }


    public void handleResult(String text, String sourceLang, String targetLang, TranslationResult transResult, int translatorType) {
        // In this flow only null counts as a failure; any non-null TranslationResult is accepted
        // whatever it holds.
        if (translatorType == 0 && transResult == null) {
            translateAsync(text, sourceLang, targetLang, chatTranslator, 1);
        } else {
            if (transResult == null)
                ProgramAccess.showToastById(R.string.translation_limit_exceeded, Toast.LENGTH_LONG);
            recordUsage(translatorType);
            onTranslated(text, sourceLang, targetLang, transResult);
        }
    }

    private void recordUsage(int translatorType) {
        // The toast appears only when local settings enable it; the type is stored either way, 0
        // for Google and 1 for chat.
        if (AppConfig.getInstance().getLocalSettings().isTranslatorToastEnabled())
            Toast.makeText(ProgramAccess.getContext(), translatorType == 0 ? "Google translator was used" : "Chat Server translator was used", Toast.LENGTH_SHORT).show();
        AppConfig.getInstance().getLocalSettings().setLastTranslatorType(translatorType);
    }

    public void translateAsync(String text, String sourceLang, String targetLang, final Translator translator, final int translatorType) {
        new AsyncTask<TranslationTask, Void, TranslationTask>() {
            @Override
            protected TranslationTask doInBackground(TranslationTask... params) {
                TranslationTask task = params[0];
                // Fills details, which handleResult treats as failed only when null.
                task.setDetails(translator.requestTranslation(task.getText(), task.getSourceLanguage(), task.getTargetLanguage()));
                return task;
            }

            @Override
            protected void onPostExecute(TranslationTask task) {
                super.onPostExecute(task);

                handleResult(task.getText(), task.getSourceLanguage(), task.getTargetLanguage(), task.getDetails(), translatorType);
            }
        }.executeOnExecutor(BackgroundExecutors.pool, new TranslationTask().setText(text).setSourceLanguage(sourceLang).setTargetLanguage(targetLang));
    }

    /**
     * Empty default; subclasses override the callbacks they need.
     */
    public void onTranslated(TranslationProvider profile, String sourceLang, String targetLang, String translation) {
    }

    public void onTranslated(String text, String sourceLang, TranslateResult result) {
    }

    /** The speech of a text (translate(text, language)): a file, a text to fetch it by, or EMPTY; never null. */
    public void onSpeechResult(String sourceLang, String targetLang, TranslateResult result) {
    }

    public void onTranslated(String text, String sourceLang, String targetLang, TranslationResult details) {
    }

    /**
     * Mutable carrier passed into the AsyncTask and back again. Each flow sets its inputs and one
     * output field: translation for the provider flow, result for the text-and-language flow, and
     * details for the detailed flow.
     */
    public static class TranslationTask {
        private TranslationProvider profile;
        private String sourceLanguage;
        private String targetLanguage;
        private String translation;
        private String text;
        private TranslateResult result;
        private TranslationResult details;

        public TranslationProvider getProfile() {
            return profile;
        }

        public TranslationTask setProfile(TranslationProvider value) {
            profile = value;
            return this;
        }

        public TranslationTask setText(String value) {
            text = value;
            return this;
        }

        public String getText() {
            return this.text;
        }

        public TranslationTask setSourceLanguage(String value) {
            sourceLanguage = value;
            return this;
        }

        public String getSourceLanguage() {
            return sourceLanguage;
        }

        public TranslationTask setTargetLanguage(String value) {
            targetLanguage = value;
            return this;
        }

        public String getTargetLanguage() {
            return targetLanguage;
        }

        public TranslationTask setTranslation(String value) {
            translation = value;
            return this;
        }

        public String getTranslation() {
            return translation;
        }

        public TranslationTask setResult(TranslateResult value) {
            result = value;
            return this;
        }

        public TranslateResult getResult() {
            return result;
        }

        public TranslationResult getDetails() {
            return details;
        }

        public void setDetails(TranslationResult details) {
            this.details = details;
        }
    }
}
