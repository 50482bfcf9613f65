package com.ke51.market.hardware.scales;

import android.media.SoundPool;
import android.view.View;
import android.widget.AdapterView;

import com.ke51.market.AppTestBase;
import com.ke51.market.R;
import com.ke51.market.hardware.serialport.SerialPortLinker;
import com.ke51.market.setting.AutoEraseConfig;
import com.ke51.market.setting.ScalesConfig;
import com.ke51.market.util.OrderManager;
import com.ke51.market.util.SpeechUtils;
import com.ke51.market.view.activity.MainActivity;
import com.synerel.UARTDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Selling by weight, and the scale's beep. On this host ScalesManager takes the Uan board:
 * UanScalesLinker → UanManager → Loadcell_uan → the board stand-in UARTDriver, whose load is set
 * with UARTDriver.setWeight(grams). Grid positions: 0 青菜 斤 3.5, 3 苹果 公斤 12.8, 6 鸡蛋 盒 15.9.
 */
public class WeighingTest extends AppTestBase {

    private MainActivity main;

    @Before
    public void emptyScale() {
        UARTDriver.setWeight(0);
        OrderManager.get().clear();
        // saved settings outlive a test here: start from the defaults
        new AutoEraseConfig().update();
        new ScalesConfig().update();
    }

    /** the board outlives a test: empty the pan and zero it, which also clears a tare */
    @After
    public void unload() {
        UARTDriver.setWeight(0);
        ScalesManager.get().zero();
    }

    @Test
    public void jinProductFollowsTheScaleTaresAndBeepsWhenSteady() throws Exception {
        ScalesConfig cfg = new ScalesConfig();
        cfg.beep_after_keep = true;
        cfg.update(); // saved before login, which reads it
        main = login();
        ShadowSoundPool pool = soundPool();
        pool.clearPlayed();
        pick(0);
        weigh(1250);
        assertHead("2.5斤", "8.75");
        assertEquals(1, beeps(pool));
        weigh(600);
        assertHead("1.2斤", "4.2");
        assertEquals(2, beeps(pool));
        main.findViewById(R.id.tv_tare).performClick();
        run(1000);
        assertHead("0斤", "0.0");
        pick(6); // sold by the piece: the scale is ignored
        weigh(2000);
        assertHead("1盒", "15.9");
    }

    /** kg/公斤 ÷1000 cut to 2 decimals, 3 with retain_three; no beep with the setting off or at 300 g and below */
    @Test
    public void kiloUnitsDecimalsAndBeepRules() throws Exception {
        main = login();
        ShadowSoundPool pool = soundPool();
        pool.clearPlayed();
        pick(3);
        weigh(1234);
        assertHead("1.23公斤", "15.74");
        ScalesConfig cfg = new ScalesConfig();
        cfg.retain_three = true;
        cfg.update();
        weigh(1235);
        assertHead("1.235公斤", "15.81");
        cfg.beep_after_keep = true;
        cfg.update();
        weigh(300);
        assertEquals(0, beeps(pool));
    }

    /**
     * MainActivity drops every order watcher when it starts; the Uan linker, a watcher too, must
     * still be resumed by the next product picked after a digit typed with nothing picked paused it.
     */
    @Test
    public void scaleFeedsTheHeadOnTheNextMainActivityToo() throws Exception {
        login();
        main = login();
        main.findViewById(R.id.tv_five).performClick();
        run(100);
        pick(0);
        weigh(1000);
        assertHead("2斤", "7.0");
    }

    /** GeLiShi and TP655 read text frames from their serial port, here a pseudo-terminal */
    @Test
    public void serialLinkersTurnPtyFramesIntoReadingsAndSteadyWeights() throws Exception {
        for (String kind : new String[]{"GeLiShi", "TP655"}) {
            Process pty = new ProcessBuilder("python3", "-u", "-c", "import os,pty,sys\n"
                    + "m,s=pty.openpty()\nprint(os.ttyname(s),flush=True)\n"
                    + "for l in sys.stdin:\n    os.write(m,l.encode())\n").start();
            final String path = new BufferedReader(new InputStreamReader(pty.getInputStream())).readLine();
            SerialPortLinker linker = kind.equals("GeLiShi")
                    ? new GeLiShiScalesLinker() {
                        @Override
                        public String getNotePath() {
                            return path;
                        }
                    }
                    : new TP655ScalesLinker() {
                        @Override
                        public String getNotePath() {
                            return path;
                        }
                    };
            final List<Float> readings = Collections.synchronizedList(new ArrayList<Float>());
            final List<Float> steady = Collections.synchronizedList(new ArrayList<Float>());
            ((DigitalScales) linker).setListener(new WeightParsedListener() {
                @Override
                public void onWeightParsed(float weight) {
                    readings.add(weight);
                }

                @Override
                public void onWeightKeep(float weight) {
                    steady.add(weight);
                }
            });
            linker.open();
            try {
                OutputStream frames = pty.getOutputStream();
                for (int w : new int[]{1250, 1260, 1270, 1280, 1290, 1300, 1300, 1300, 1300, 1300, 1300, 1300,
                        800, 800, 800, 800, 800, 800, 800}) {
                    frames.write(("  " + w + "  g\r\n").getBytes());
                    frames.flush();
                    run(60);
                }
                run(300);
            } finally {
                linker.close();
                pty.destroy();
            }
            assertEquals(kind, 19, readings.size());
            assertEquals(kind, 1250f, readings.get(0), 0);
            assertEquals(kind, 800f, readings.get(18), 0);
            assertEquals(kind, Arrays.asList(1300f, 800f), steady);
        }
    }

    // ---------------------------------------------------------------- steps

    private void pick(int pos) throws Exception {
        AdapterView<?> grid = ReflectionHelpers.getField(main.findViewById(R.id.gv_pros), "mRefreshableView");
        grid.performItemClick(grid.getChildAt(pos), pos, pos);
        run(100);
    }

    /** puts the load on the board stand-in and lets it settle (it is unsteady for 500 ms) */
    private void weigh(int grams) throws Exception {
        UARTDriver.setWeight(grams);
        run(1500);
    }

    private void assertHead(String num, String total) {
        View root = main.getWindow().getDecorView();
        assertEquals(num, text(root, R.id.tv_num_cur_pro));
        assertEquals(total, text(root, R.id.tv_total_price_cur_pro));
    }

    private static ShadowSoundPool soundPool() {
        Object sounds = ReflectionHelpers.getField(SpeechUtils.get(), "soundUtils");
        return shadowOf((SoundPool) ReflectionHelpers.getField(sounds, "mSoundPool"));
    }

    private static int beeps(ShadowSoundPool pool) {
        return pool.getResourcePlaybacks(R.raw.digital_scales).size();
    }
}
