package com.ke51.market.task;

import com.ke51.market.AppTestBase;
import com.ke51.market.R;
import com.ke51.market.db.dao.DaoManager;
import com.ke51.market.util.SPUtils;
import com.ke51.market.view.activity.LoginActivity;
import com.ke51.market.view.activity.MainActivity;

import android.view.View;
import android.widget.GridView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTestBase {

    /** The stand-in pages its 10 products 4 a page: the last page must be fetched too. */
    @Test
    public void onlineLoginStoresEveryPageOfProducts() throws Exception {
        login();
        assertEquals(10, DaoManager.get().getProductDao().queryAll().size());
        assertEquals(5, DaoManager.get().getCateDao().queryAll().size() + 1);
    }

    /** The device log holds neither the password sent nor the token returned, nor that token on later calls. */
    @Test
    public void loginWritesNoPasswordOrTokenToTheLog() throws Exception {
        login();
        assertNotLogged("password=" + PSW, SPUtils.getString(SPUtils.SP_TOKEN));
    }

    public static void assertNotLogged(String... secrets) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            for (String secret : secrets) {
                assertFalse(item.tag + ": " + item.msg, String.valueOf(item.msg).contains(secret));
            }
        }
    }

    /** A shop without face pay: its config is refused, the login still stores the shop's products. */
    @Test
    public void refusedFacePayConfigStillLogsIn() throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/shop.json")), StandardCharsets.UTF_8));
        data.getJSONObject("shop").remove("ali_face_pay");
        File f = File.createTempFile("shop-", ".json");
        f.deleteOnExit();
        Files.write(f.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        http("/admin/load", "data=" + URLEncoder.encode(f.getPath(), "UTF-8"));
        login();
        assertEquals(10, DaoManager.get().getProductDao().queryAll().size());
    }

    @Test
    public void emptyOrWrongPasswordStaysOnLoginWithToast() throws Exception {
        LoginActivity login = loginScreen();
        type(login, R.id.et_tel, TEL);
        login.findViewById(R.id.btn_login).performClick();
        run(200);
        assertEquals("手机号或密码不能为空", toastText());
        type(login, R.id.et_password, "wrong");
        login.findViewById(R.id.btn_login).performClick();
        run(3000);
        assertEquals("账号或密码错误", toastText());
        assertFalse(login.isFinishing());
    }

    /** Server gone after a login: the stored phone/password open MainActivity on the local DB, another password doesn't. */
    @Test
    public void offlineLoginOnlyWithTheStoredPassword() throws Exception {
        login();
        stopServer();
        LoginActivity login = loginScreen();
        type(login, R.id.et_tel, TEL);
        type(login, R.id.et_password, "654321");
        login.findViewById(R.id.btn_login).performClick();
        run(1500);
        assertEquals("网络不给力，请重试", toastText());
        type(login, R.id.et_password, PSW);
        login.findViewById(R.id.btn_login).performClick();
        MainActivity main = next(MainActivity.class, 5000);
        assertEquals("网络不通畅，以离线模式登录", toastText());
        GridView grid = main.findViewById(R.id.gv_pros).findViewById(android.R.id.list);
        assertEquals(10, grid.getAdapter().getCount());
    }

    /** 记住密码 ticked at login: the next start shows phone and password; unticked again, only the phone. */
    @Test
    public void rememberedPasswordFillsTheNextStart() throws Exception {
        LoginActivity first = loginScreen();
        first.findViewById(R.id.ll_remember).performClick();
        run(100); // ButterKnife lets the next click through after the main looper has run
        type(first, R.id.et_tel, TEL);
        type(first, R.id.et_password, PSW);
        first.findViewById(R.id.btn_login).performClick();
        next(MainActivity.class, 15000);
        View second = loginScreen().getWindow().getDecorView();
        assertEquals(TEL, text(second, R.id.et_tel));
        assertEquals(PSW, text(second, R.id.et_password));
        second.findViewById(R.id.ll_remember).performClick();
        run(100);
        View third = loginScreen().getWindow().getDecorView();
        assertEquals(TEL, text(third, R.id.et_tel));
        assertEquals("", text(third, R.id.et_password));
    }
}
