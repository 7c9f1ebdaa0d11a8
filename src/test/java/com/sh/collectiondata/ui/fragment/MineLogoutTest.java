/*
 * Logs in, opens the main tabs, switches to the mine tab and confirms the log-out. It then checks
 * that the stored session id and stoken are empty and that the tabs are finishing. It follows the
 * started intents to StartFirstActivity and builds it. The shared preferences are written first,
 * so the start screen treats the app as already installed with its statement agreed, and the login
 * buttons must become visible.
 */
package com.sh.collectiondata.ui.fragment;

import static com.sh.paipai.testing.StubServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.autonavi.paipai.common.ConApplication;
import com.sh.collectiondata.ui.activity.MainTabActivity2;
import com.sh.collectiondata.ui.activity.StartFirstActivity;
import com.sh.collectiondata.ui.widget.CustomDialog;
import com.sh.paipai.R;
import com.sh.paipai.testing.AppSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Log out: the mine tab's log-out clears the stored session, and the next start shows the login choice. */
@RunWith(RobolectricTestRunner.class)
public class MineLogoutTest {

    @Test
    public void logOutFromTheMineTabClearsTheSessionAndTheNextStartAsksToLogIn() {
        // An installed app whose statement was agreed at an earlier start.
        ConApplication.getContext().getSharedPreferences("init_info", Context.MODE_PRIVATE).edit()
                .putBoolean("first_start", false).putInt("versionCode", 446).commit();
        // The preferences are written before login and before the tabs are built, so every screen
        // created later reads them.
        AppSession.login("collector01", "pass1234");
        MainTabActivity2 tabs = Robolectric.buildActivity(MainTabActivity2.class).setup().get();
        // lay_right switches to the mine tab, where the log-out button is.
        tabs.findViewById(R.id.lay_right).performClick();
        tabs.findViewById(R.id.tv_login_out).performClick();
        // The confirm dialog is taken from CustomDialog's static field rather than from
        // ShadowDialog.
        AlertDialog confirm = CustomDialog.alertDialog;
        confirm.findViewById(R.id.btn_confirm2).performClick();

        assertTrue(TextUtils.isEmpty(ConApplication.getUserInfo().sessionId));
        assertTrue(TextUtils.isEmpty(ConApplication.getUserInfo().getStoken()));
        assertTrue(tabs.isFinishing());
        Intent next = shadowOf(tabs).getNextStartedActivity();
        // Started intents without a component are skipped until an explicit one appears; if none
        // comes, getNextStartedActivity returns null and the loop throws a NullPointerException.
        while (next.getComponent() == null) {
            next = shadowOf(tabs).getNextStartedActivity();
        }
        assertEquals(StartFirstActivity.class.getName(), next.getComponent().getClassName());

        StartFirstActivity start = Robolectric.buildActivity(StartFirstActivity.class, next).setup().get();
        View buttons = start.findViewById(R.id.lay_bt);
        // The login choice appears asynchronously, so the test polls until its button row is
        // visible.
        waitFor(() -> buttons.getVisibility() == View.VISIBLE);
    }
}
