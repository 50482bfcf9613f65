/*
 * A lazily created singleton that gives the app three audio outputs: text-to-speech through the
 * Speaker returned by BDTTS.getInstance, playback of a raw resource by id through one reused
 * MediaPlayer, and a short sound preloaded into a SoundUtils slot. All three are built once, in
 * the private constructor, with the application context.
 */
package com.ke51.market.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.ke51.market.App;
import com.ke51.market.R;

import java.io.IOException;

/**
 * 描述：语音工具
 */
public class SpeechUtils {
    public interface Speaker {
        void speak(String str);
    }

    private static SpeechUtils instance;
    private MediaPlayer mMediaPlayer;

    //声音
    private SoundUtils soundUtils;
    private Speaker speaker;

    private SpeechUtils(Context context){
        if(null==speaker)
            speaker = BDTTS.getInstance(context);
        if(null==mMediaPlayer)
            mMediaPlayer = new MediaPlayer();

        /** 创建音频类,统一管理音频管理 */
        if (null==soundUtils){
            soundUtils = new SoundUtils(App.getAppContext(), 2);
           /** 初始化声音 */
            soundUtils.putSound(0, R.raw.digital_scales);
        }
    }

    public static SpeechUtils get(){
        if(null==instance)
            instance = new SpeechUtils(App.getAppContext());
        return instance;
    }

    public void speak(String text){
        speaker.speak(text);
    }

    public void playVoice(int resId) {
        try {
            /** 播放应用内的音频资源 */
            Uri uri = Uri.parse("android.resource://" + App.getAppContext().getPackageName() +
                    "/" + resId);
            // reset returns the shared player to its idle state, so a new data source can be set
            // even while an earlier clip is playing. prepare runs synchronously on the calling
            // thread, and an IOException skips playback.
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(App.getAppContext(), uri);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /***
     * 滴滴滴声音
     */
    public void beep() {
        // Plays slot 0, which the constructor loads with R.raw.digital_scales.
        soundUtils.playSound(0,0);
    }
}
