/*
 * Speaks Chinese text through a single TextToSpeech engine, created on first use with the
 * application context. speak and onInit lock the same instance, so onInit cannot run between a
 * refused speak and the storing of its text.
 */
package com.ke51.market.util;

import android.content.Context;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Locale;

/**
 * 描述：语音播报（系统 TextToSpeech，中文）
 * Text the engine refuses before it is bound is kept (the latest one) and spoken from onInit.
 */
public class BDTTS implements SpeechUtils.Speaker, TextToSpeech.OnInitListener {
    private static final String TAG = "BDTTS";

    private static BDTTS instance;
    private final TextToSpeech mTts;
    private String mPending;

    private BDTTS(Context context) {
        // The application context keeps the long-lived singleton from holding an Activity.
        mTts = new TextToSpeech(context.getApplicationContext(), this);
    }

    public static synchronized BDTTS getInstance(Context context) {
        if (instance == null) {
            instance = new BDTTS(context);
        }
        return instance;
    }

    @Override
    public synchronized void onInit(int status) {
        if (status != TextToSpeech.SUCCESS) {
            Log.e(TAG, "TextToSpeech 初始化失败：" + status);
            return;
        }
        // An unsupported language is only logged; any pending text is still handed to the engine.
        int res = mTts.setLanguage(Locale.CHINA);
        if (res == TextToSpeech.LANG_MISSING_DATA || res == TextToSpeech.LANG_NOT_SUPPORTED) {
            Log.e(TAG, "不支持中文语音：" + res);
        }
        if (mPending != null) {
            String text = mPending;
            mPending = null;
            doSpeak(text);
        }
    }

    @Override
    public synchronized void speak(String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        if (doSpeak(str) != TextToSpeech.SUCCESS) {
            // Only one text is kept: a later refusal overwrites the stored text.
            mPending = str;
        }
    }

    // QUEUE_ADD：连续的播报依次读完，不互相打断
    @SuppressWarnings("deprecation")
    private int doSpeak(String text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The current time in milliseconds serves as the utterance id.
            return mTts.speak(text, TextToSpeech.QUEUE_ADD, null, String.valueOf(System.currentTimeMillis()));
        }
        return mTts.speak(text, TextToSpeech.QUEUE_ADD, (HashMap<String, String>) null);
    }
}
