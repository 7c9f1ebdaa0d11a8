/*
 * Follows an expired session end to end. StubServer expires the user, and a sign-status request
 * then fails. The failure starts ReLoginActivity, whose button is expected to clear the session
 * and open StartFirstActivity. Server state is reset before each test, so the expiry stays within
 * this one.
 */
package com.autonavi.paipai.common.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.PrefsManager;
import com.autonavi.paipai.common.bean.response.ResponseIsSign;
import com.autonavi.paipai.common.entity.ResponseError;
import com.autonavi.paipai.common.net.AOSRequestManager;
import com.autonavi.paipai.common.net.RequestCallBack;
import com.sh.paipai.R;
import com.sh.paipai.testing.AppSession;
import com.sh.paipai.testing.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A session the server ended opens the re-login screen, which clears it and leads back to log-in. */
@RunWith(RobolectricTestRunner.class)
public class ReLoginActivityTest {

    @Before
    public void resetServer() throws Exception {
        StubServer.admin("reset");
    }

    @Test
    public void expiredSessionOpensReLoginWhichLeadsBackToLogIn() throws Exception {
        AppSession.login("collector01", "pass1234");
        StubServer.admin("expire?user=collector01");

        // the sign status, which the mine tab asks for whenever it starts
        final ResponseError[] failure = new ResponseError[1];
        AOSRequestManager.isSign(new RequestCallBack<ResponseIsSign>() {
            @Override
            public void successCallBack(ResponseIsSign sign) {
            }

            @Override
            public void failedCallBack(ResponseError e) {
                failure[0] = e;
            }
        });
        // The request completes asynchronously, so the test waits for the callback before it
        // checks the message and the started screen.
        StubServer.waitFor(() -> failure[0] != null);
        assertEquals("账号过期", failure[0].msg);
        Application app = RuntimeEnvironment.getApplication();
        Intent relogin = shadowOf(app).getNextStartedActivity();
        assertEquals(ReLoginActivity.class.getName(), relogin.getComponent().getClassName());

        // The screen is built from the intent the failure started, so it gets the same extras the
        // app passes.
        ReLoginActivity screen = Robolectric.buildActivity(ReLoginActivity.class, relogin).setup().get();
        // The button is located by type inside lay_relogin rather than by id.
        button((ViewGroup) screen.findViewById(R.id.lay_relogin)).performClick();

        Intent start = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.sh.collectiondata.ui.activity.StartFirstActivity", start.getComponent().getClassName());
        // The session id and stoken are expected to be emptied rather than nulled, and the stored
        // login flag cleared.
        assertEquals("", ConApplication.getUserInfo().sessionId);
        assertEquals("", ConApplication.getUserInfo().getStoken());
        assertFalse(PrefsManager.getIsLogin(app));
    }

    /**
     * Returns the first direct child that is a Button. Nested buttons are not searched, and
     * finding none fails the test.
     */
    private static View button(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof Button) {
                return group.getChildAt(i);
            }
        }
        throw new AssertionError("no button on the re-login screen");
    }
}
