/*
 * Plays short sound effects through one SoundPool. putSound loads a raw resource and remembers its
 * sound ID under a caller-chosen index; playSound looks that index up and plays it at full volume.
 * An index must be registered with putSound before playSound can use it.
 */
package com.ke51.market.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.SparseIntArray;

/**
 * 描述：短音效播放（SoundPool），按编号登记应用内的音频资源后播放
 */
public class SoundUtils {

    private final Context mContext;
    private final SoundPool mSoundPool;
    // 编号 → SoundPool 的 soundID
    private final SparseIntArray mSoundIds = new SparseIntArray();

    /**
     * @param maxStreams 同时播放的最大声音数
     */
    @SuppressWarnings("deprecation")
    public SoundUtils(Context context, int maxStreams) {
        mContext = context;
        // API 21 and later build the pool with sonification audio attributes; older devices use
        // the deprecated constructor on the music stream.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mSoundPool = new SoundPool.Builder()
                    .setMaxStreams(maxStreams)
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build())
                    .build();
        } else {
            mSoundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
        }
    }

    /**
     * 加载资源 resId 登记为编号 index（异步加载，加载完成前播放没有声音）
     */
    public void putSound(int index, int resId) {
        // Registering the same index again replaces the stored ID. The earlier sound stays loaded
        // in the pool.
        mSoundIds.put(index, mSoundPool.load(mContext, resId, 1));
    }

    /**
     * 播放编号 index 的声音
     *
     * @param loop 重复次数，0 播放一次，-1 一直循环
     */
    public void playSound(int index, int loop) {
        // 0 is the default returned for an index never registered, so such an index plays nothing.
        int soundId = mSoundIds.get(index, 0);
        if (soundId == 0) {
            return;
        }
        // Left and right volume 1, priority 1, rate 1 (normal speed).
        mSoundPool.play(soundId, 1f, 1f, 1, loop, 1f);
    }
}
