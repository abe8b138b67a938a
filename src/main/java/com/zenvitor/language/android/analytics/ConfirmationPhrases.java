package com.zenvitor.language.android.analytics;

import android.os.Handler;

import com.zenvitor.language.android.servers.translate.TranslationManager;
import com.zenvitor.language.android.servers.translate.TranslationManager.TranslationTask;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Fixed list of short translation requests across four languages, used as test phrases.
 */
public class ConfirmationPhrases {
    private int attempts;
    private TimeoutListener listener;
    private List<TranslationManager.TranslationTask> phrases;
    private LinkedList<TranslationTask> queue = new LinkedList<>();
    private final int timeoutMillis = 1 * 60 * 1000; // 1 minute
    private Handler handler = new Handler();
    /**
     * Reports only after two or more attempts. attempts is then set to -1, so a repeat run reports
     * nothing.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (attempts >= 2) {
                attempts = -1;
                if (listener != null) {
                    listener.onTimeout("timeout");
                }
            }
        }
    };

    public ConfirmationPhrases() {
        this.phrases = buildPhrases();
    }

    /**
     * Builds twelve tasks: four words, each sent to three other target languages, with the source
     * language left empty. Assigns the field as well as returning it.
     */
    private List<TranslationManager.TranslationTask> buildPhrases() {
        phrases = new ArrayList<>();
        phrases.add(new TranslationManager.TranslationTask().setText("yes").setTargetLanguage("zh-CN").setSourceLanguage(""));
        phrases.add(new TranslationManager.TranslationTask().setText("yes").setTargetLanguage("th").setSourceLanguage(""));
        phrases.add(new TranslationManager.TranslationTask().setText("yes").setTargetLanguage("ru").setSourceLanguage(""));
        phrases.add(new TranslationManager.TranslationTask().setText("是").setTargetLanguage("en").setSourceLanguage(""));
        phrases.add(new TranslationManager.TranslationTask().setText("是").setTargetLanguage("ru").setSourceLanguage(""));
        phrases.add(new TranslationManager.TranslationTask().setText("是").setTargetLanguage("th").setSourceLanguage(""));
        phrases.add(new TranslationManager.TranslationTask().setText("дом").setTargetLanguage("zh-CN").setSourceLanguage(""));
        phrases.add(new TranslationManager.TranslationTask().setText("дом").setTargetLanguage("th").setSourceLanguage(""));
        phrases.add(new TranslationManager.TranslationTask().setText("дом").setTargetLanguage("en").setSourceLanguage(""));
        phrases.add(new TranslationManager.TranslationTask().setText("ใช่").setTargetLanguage("zh-CN").setSourceLanguage(""));
        phrases.add(new TranslationManager.TranslationTask().setText("ใช่").setTargetLanguage("en").setSourceLanguage(""));
        phrases.add(new TranslationManager.TranslationTask().setText("ใช่").setTargetLanguage("ru").setSourceLanguage(""));
        return phrases;
    }

    public interface TimeoutListener {
        public void onTimeout(String source);
    }
}
