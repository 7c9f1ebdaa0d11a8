/*
 * Drives the start screen's Taobao sign-in against the stub server. The server's admin endpoint
 * issues an auth code for a bound account. The test passes that code to the app through a system
 * property and clicks the button once the start screen offers it. It then checks that the main
 * tabs open and that the saved user info holds the bound user's name and Taobao account. The
 * @After step clears the property and resets the server, so later tests in the same JVM start
 * clean.
 */
package com.sh.collectiondata.ui.activity;

import static com.sh.paipai.testing.StubServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.bean.EnterpriseDTO;
import com.google.gson.JsonParser;
import com.sh.paipai.testing.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start screen's Taobao button signs in through the (stand-in) Taobao SDK, and the app's own chain logs in the bound user. */
@RunWith(RobolectricTestRunner.class)
public class TaobaoLoginTest {

    @After
    public void signOut() throws Exception {
        // The property is global to the JVM, so it has to be cleared or a later test would sign in
        // with this code.
        System.clearProperty("stub.taobao.topAuthCode");
        StubServer.admin("reset");
    }

    @Test
    public void taobaoButtonLogsInTheBoundUserAndOpensTheMainTabs() throws Exception {
        // An empty user is stored first, so the asserted name and account can only come from this
        // login and not from an earlier test.
        ConApplication.saveUserInfo(new EnterpriseDTO());
        // commit() writes synchronously, so the flags are in place before the start screen reads
        // them while it is being built below.
        RuntimeEnvironment.getApplication().getSharedPreferences("init_info", Context.MODE_PRIVATE).edit()
                .putBoolean("first_start", false).putInt("versionCode", 446).commit();
        String code = JsonParser.parseString(StubServer.admin("taobao?account=tb_liming"))
                .getAsJsonObject().get("code").getAsString();
        System.setProperty("stub.taobao.topAuthCode", code);

        StartFirstActivity start = Robolectric.buildActivity(StartFirstActivity.class).setup().get();
        View taobao = start.findViewById(com.sh.paipai.R.id.bt_taobao);
        // The button is clicked only after its container is visible and the button is clickable,
        // since the start screen enables both after its own start-up work.
        waitFor(() -> start.findViewById(com.sh.paipai.R.id.lay_bt).getVisibility() == View.VISIBLE && taobao.isClickable());
        taobao.performClick();

        // A one-slot array lets the lambda hand back the intent it found, because a lambda can
        // only capture effectively final locals.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(start).getNextStartedActivity()) != null && next[0].getComponent() != null);
        assertEquals(MainTabActivity2.class.getName(), next[0].getComponent().getClassName());
        assertEquals("collector01", ConApplication.getUserInfo().getUserName());
        assertEquals("tb_liming", ConApplication.getUserInfo().getTaobaoAccount());
    }
}
