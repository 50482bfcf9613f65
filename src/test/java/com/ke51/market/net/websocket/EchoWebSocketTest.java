/*
 * Drives the push socket after a real login: the test server's admin endpoints push messages,
 * count pings and restart. The socket state comes from EchoWebSocketManager's static status and
 * the speech from BDTTS's TextToSpeech. Each wait polls in 100 ms steps for up to 5 s, letting the
 * app run between checks.
 */
package com.ke51.market.net.websocket;

import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.ke51.market.AppTestBase;
import com.ke51.market.R;
import com.ke51.market.util.BDTTS;
import com.ke51.market.view.activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EchoWebSocketTest extends AppTestBase {

    /** After login a pushed message is spoken; with 收款播报 switched off in the drawer, the next one is not. */
    @Test
    public void pushedMessageIsSpokenOnlyWithVoiceOn() throws Exception {
        MainActivity main = login();
        connected();
        http("/admin/push", "msg=收款到账12.5元");
        run(1000);
        assertEquals("收款到账12.5元", spoken());
        main.findViewById(R.id.tv_set_gather_voice).performClick();
        http("/admin/push", "msg=这条不念");
        run(1000);
        // The last spoken text is still the first message, so the second push was not spoken.
        assertEquals("收款到账12.5元", spoken());
        run(100);
        main.findViewById(R.id.tv_set_gather_voice).performClick(); // back on: the setting outlives the test
        run(100);
    }

    /** The open socket is CONNECTED and pings; after the stand-in restarts it connects again and speaks the next push. */
    @Test
    public void openSocketPingsAndReconnectsAfterServerRestart() throws Exception {
        login();
        connected();
        EchoWebSocketManager.get().ping();
        // Polls the server's state for one recorded ping, every 100 ms for up to 5 s.
        for (int t = 0; t < 5000 && !http("/admin/state", null).contains("\"pings\": 1"); t += 100) {
            run(100);
        }
        assertTrue(http("/admin/state", null).contains("\"pings\": 1"));

        startServer("shop.json");
        run(500);
        // Restarting the server drops the open socket, so the status must have left CONNECTED.
        assertNotEquals(EchoWebSocketManager.STATUS_CONNECTED, EchoWebSocketManager.mCurrentStatus);
        // Advancing the main looper's clock ten seconds runs whatever the app delayed on it,
        // giving it time to reconnect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        connected();
        http("/admin/push", "msg=重连后收款8元");
        run(1000);
        assertEquals("重连后收款8元", spoken());
    }

    private void connected() throws Exception {
        for (int t = 0; t < 5000 && EchoWebSocketManager.mCurrentStatus != EchoWebSocketManager.STATUS_CONNECTED; t += 100) {
            run(100);
        }
        assertEquals(EchoWebSocketManager.STATUS_CONNECTED, EchoWebSocketManager.mCurrentStatus);
    }

    private static String spoken() {
        // Reads BDTTS's private mTts field; Robolectric's shadow then gives the last text spoken,
        // or null if none.
        TextToSpeech tts = ReflectionHelpers.getField(BDTTS.getInstance(RuntimeEnvironment.getApplication()), "mTts");
        return shadowOf(tts).getLastSpokenText();
    }
}
