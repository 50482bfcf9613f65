package com.ke51.market.shadow;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * Robolectric's SystemClock.sleep only moves its fake clock forward, on any thread. On a device a
 * background thread really waits (ICReader holds 3 s after each read, so the block data of the
 * same tap reaches no one once the dialog has taken the UID). Here a background thread waits for
 * real, like SystemClock.sleep on a device (an interrupt does not end it early); the main thread
 * keeps Robolectric's fake clock.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class ShadowDeviceSleepClock extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long ms) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ShadowPausedSystemClock.sleep(ms);
            return;
        }
        long end = System.currentTimeMillis() + ms;
        boolean interrupted = false;
        for (long left = ms; left > 0; left = end - System.currentTimeMillis()) {
            try {
                Thread.sleep(left);
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }
}
