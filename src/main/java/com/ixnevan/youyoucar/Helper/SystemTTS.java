/*
 * Keeps one process-wide text-to-speech wrapper built on the application context. Callers run
 * init() before playText. Until then, and after destroy(), playText and stopSpeak do nothing, and
 * a later init() binds a fresh engine.
 */
package com.ixnevan.youyoucar.Helper;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * Speaks text (the navigation prompts) in Chinese with the system text-to-speech engine.
 */
public class SystemTTS {
    private static SystemTTS instance;
    private final Context context;
    private TextToSpeech textToSpeech;

    private SystemTTS(Context context) {
        this.context = context;
    }

    public static SystemTTS getInstance(Context context) {
        if (instance == null) {
            // The application context is kept rather than the caller's, because the static
            // instance lives as long as the process.
            instance = new SystemTTS(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Binds the engine; after destroy() it binds again.
     */
    public void init() {
        if (textToSpeech == null) {
            textToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        // The language is set only on a successful bind; otherwise it is not set
                        // here.
                        textToSpeech.setLanguage(Locale.CHINA);
                    }
                }
            });
        }
    }

    public void playText(String text) {
        if (textToSpeech != null) {
            // QUEUE_ADD puts each text after those still being spoken instead of cutting them off.
            textToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null);
        }
    }

    public void stopSpeak() {
        if (textToSpeech != null) {
            textToSpeech.stop();
        }
    }

    public void destroy() {
        if (textToSpeech != null) {
            textToSpeech.shutdown();
            textToSpeech = null;
        }
    }
}
