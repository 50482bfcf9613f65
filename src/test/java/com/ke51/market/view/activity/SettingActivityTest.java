/*
 * Drives the settings screen from the main screen and checks that its changes reach the selling
 * screen. The Bluetooth shadow is primed before login, and the menu's three titles are read in
 * order. The test turns on three-decimal scales, then auto erase with tv_fen, and reads the device
 * page. It returns to the scales page after the page's poll has come due, closes settings, and
 * checks that a 15.96 product is charged 15.9.
 */
package com.ke51.market.view.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ke51.market.CheckoutTestBase;
import com.ke51.market.R;
import com.ke51.market.setting.ScalesConfig;
import com.suke.widget.SwitchButton;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 系统设置 (tv_setting → SettingActivity): the three pages, a change saved and used by the selling
 * screen, the device's Bluetooth info.
 */
public class SettingActivityTest extends CheckoutTestBase {

    @Test
    public void pagesSaveChangesThatTheSellingScreenUses() throws Exception {
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        // Set before login so the device page later shows this address and the enabled state.
        shadowOf(bt).setAddress("00:11:22:AA:BB:CC");
        shadowOf(bt).setEnabled(true);
        MainActivity main = login();
        main.findViewById(R.id.tv_setting).performClick();
        SettingActivity set = next(SettingActivity.class, 2000);
        ListView menu = set.findViewById(R.id.lv_setting_menu);
        StringBuilder titles = new StringBuilder();
        // getView is given a null convertView, so each row is built fresh; each row is itself the
        // TextView holding the title.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            titles.append(((TextView) menu.getAdapter().getView(i, null, menu)).getText()).append(' ');
        }
        // The trailing space comes from the append after the last title.
        assertEquals("电子秤设置 自动抹零 设备信息 ", titles.toString());

        ((SwitchButton) set.findViewById(R.id.cb_retain_three)).toggle();   // 电子秤: 3 decimals
        run(500);
        assertTrue(ScalesConfig.RETAIN_THREE);
        // Checking both the static flag and a freshly loaded config proves the change is live in
        // memory and also saved.
        assertTrue(((ScalesConfig) new ScalesConfig().load()).retain_three);

        // A null view with position 1 selects the second page, just as tapping its row would.
        menu.performItemClick(null, 1, 1);                      // 自动抹零: on, 抹分 (精确到角)
        run(300);
        ((SwitchButton) set.findViewById(R.id.btn_auto_erase)).toggle();
        set.findViewById(R.id.tv_fen).performClick();
        run(500);

        menu.performItemClick(null, 2, 2);                      // 设备信息
        run(500);
        assertEquals(bt.getName(), ((TextView) set.findViewById(R.id.tv_bluetooth_name)).getText().toString());
        assertEquals("00:11:22:AA:BB:CC", ((TextView) set.findViewById(R.id.tv_bluetooth_address)).getText().toString());
        assertEquals("开启", ((TextView) set.findViewById(R.id.tv_bluetooth_status)).getText().toString());
        set.findViewById(R.id.btn_set_discoverable).performClick();
        // The discoverable button must start an activity that carries the system request action.
        Intent ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, ask.getAction());
        menu.performItemClick(null, 0, 0);                      // back to 电子秤 while the page's
        // A real 2100 ms wait puts the clock just past the 2 s poll, so run(300) lets it fire
        // before the page is checked.
        Thread.sleep(2100);                                     // 2 s poll is queued after the change
        run(300);
        // The scales switch still being visible shows the poll did not move the screen off the
        // chosen page.
        assertTrue(set.findViewById(R.id.cb_retain_three).isShown());
        set.finish();
        run(100);

        // The grid is found by android.R.id.list inside the gv_pros container.
        GridView grid = main.findViewById(R.id.gv_pros).findViewById(android.R.id.list);
        grid.performItemClick(grid.getChildAt(6), 6, 6);      // 鸡蛋(盒装), priced 15.96 on the keypad
        type(main, R.id.tv_price_cur_pro, "15.96");
        main.findViewById(R.id.keyboard_join).performClick();
        run(200);
        // With erase to the jiao on, the 0.06 of 15.96 is dropped, so 15.9 is received.
        assertEquals("实收15.9元", ((TextView) main.findViewById(R.id.tv_real_price)).getText().toString());
    }
}
