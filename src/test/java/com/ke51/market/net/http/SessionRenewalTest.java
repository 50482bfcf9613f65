/*
 * Checks that an expired session is renewed. After login, the test server is told to expire the
 * session and one asynchronous category call goes through CallbackPro. The test then compares the
 * stored tokens and repeats the call synchronously.
 */
package com.ke51.market.net.http;

import com.ke51.market.AppTestBase;
import com.ke51.market.bean.result.CateListResult;
import com.ke51.market.task.LoginTest;
import com.ke51.market.util.SPUtils;

import org.junit.Test;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class SessionRenewalTest extends AppTestBase {

    /** A call answered SESSIONID_EXPIRE makes CallbackPro log in again; the token is stored and later calls carry it. */
    @Test
    public void expiredSessionLogsInAgainAndLaterCallsCarryTheNewToken() throws Exception {
        login();
        String old = SPUtils.getString(SPUtils.SP_TOKEN);
        http("/admin/expire", "");
        // A one-slot array lets the anonymous callback hand its errcode back to the test method.
        final String[] errcode = new String[1];
        HttpManager.getServerApi().getCateList(new HashMap<String, String>()).enqueue(new CallbackPro<CateListResult>() {
            @Override
            public void success(CateListResult result) {
                errcode[0] = result.errcode;
            }
        });
        run(2000);
        // The callback's success still receives the expired answer; only the stored token shows
        // that the session was renewed.
        assertEquals("SESSIONID_EXPIRE", errcode[0]);
        assertNotEquals(old, SPUtils.getString(SPUtils.SP_TOKEN));
        assertTrue(HttpManager.getServerApi().getCateList(new HashMap<String, String>()).execute().body().isSucceed());
        LoginTest.assertNotLogged(SPUtils.getString(SPUtils.SP_TOKEN));   // the renewed token stays out of the log
    }
}
