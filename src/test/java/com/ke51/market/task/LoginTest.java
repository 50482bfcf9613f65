package com.ke51.market.task;

import com.ke51.market.AppTestBase;
import com.ke51.market.R;
import com.ke51.market.db.dao.DaoManager;
import com.ke51.market.view.activity.LoginActivity;

import org.junit.Test;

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

    @Test
    public void emptyOrWrongPasswordStaysOnLoginWithToast() throws Exception {
        LoginActivity login = loginScreen();
        type(login, R.id.et_tel, TEL);
        login.findViewById(R.id.btn_login).performClick();
        run(200);
        assertEquals("手机号或密码不能为空", toast());
        type(login, R.id.et_password, "wrong");
        login.findViewById(R.id.btn_login).performClick();
        run(3000);
        assertEquals("账号或密码错误", toast());
        assertFalse(login.isFinishing());
    }
}
