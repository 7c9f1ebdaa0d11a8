/*
 * Covers registration with an SMS code. firstStep opens the register screen, enters the mobile
 * number and asks for a code. It reads the code the stub server sent, types what the given
 * operator makes of it and moves on, checking that the commit screen is started next. commit
 * builds that screen from the intent, enters the password twice, submits and waits for the reply
 * toast. Before each test the server is reset and the register screen's static leftTime is zeroed.
 * The tests cover a correct code followed by login, a password containing a comma, and a wrong
 * code.
 */
package com.sh.collectiondata.ui.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import java.util.function.UnaryOperator;

import com.autonavi.paipai.common.ConApplication;
import com.sh.paipai.R;
import com.sh.paipai.testing.AppSession;
import com.sh.paipai.testing.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Register with an SMS code, then log in with the new account. */
@RunWith(RobolectricTestRunner.class)
public class GaoDeRegistActivityTest {
    private static final String MOBILE = "13900000077";

    @Before
    public void resetServer() throws Exception {
        StubServer.admin("reset");
        // leftTime is static, so it would otherwise carry over between tests run in the same
        // process.
        GaoDeRegistActivity.leftTime = 0;
    }

    /** The first step: asks for an SMS code, enters what {@code typed} makes of the code sent, and goes on. */
    private Intent firstStep(UnaryOperator<String> typed) {
        GaoDeRegistActivity screen = Robolectric.buildActivity(GaoDeRegistActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_mobile)).setText(MOBILE);
        screen.findViewById(R.id.tv_msg_code).performClick();
        // The first toast marks the server's answer to the code request.
        StubServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("获取成功,请查收短信", ShadowToast.getTextOfLatestToast());
        String sent = AppSession.lastSmsCode(MOBILE);
        assertNotNull(sent);
        ((EditText) screen.findViewById(R.id.et_code)).setText(typed.apply(sent));
        screen.findViewById(R.id.bt_gaode_next).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(GaoDeRegistCommitActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private GaoDeRegistCommitActivity commit(Intent intent, String password) {
        GaoDeRegistCommitActivity screen = Robolectric.buildActivity(GaoDeRegistCommitActivity.class, intent)
                .setup().get();
        ((EditText) screen.findViewById(R.id.et_password)).setText(password);
        ((EditText) screen.findViewById(R.id.et_re_password)).setText(password);
        // Clears the earlier toast from the code request, so the wait below ends only on the
        // commit's own reply.
        ShadowToast.reset();
        screen.findViewById(R.id.bt_gaode_commit).performClick();
        StubServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return screen;
    }

    @Test
    public void registersWithTheSmsCodeAndLogsIn() {
        GaoDeRegistCommitActivity screen = commit(firstStep(sent -> sent), "fresh4321");

        assertEquals("注册成功,请登录", ShadowToast.getTextOfLatestToast());
        Intent login = shadowOf(screen).getNextStartedActivity();
        assertEquals(GaoDeLoginActivity.class.getName(), login.getComponent().getClassName());

        AppSession.login(MOBILE, "fresh4321");
        assertEquals(MOBILE, ConApplication.getUserInfo().getUserName());
    }

    @Test
    public void aPasswordWithACommaIsKeptWhole() {
        commit(firstStep(sent -> sent), "open, sesame");

        assertEquals("注册成功,请登录", ShadowToast.getTextOfLatestToast());
        // A login attempt with a different password after the comma must fail; AppSession.login
        // signals that failure with an AssertionError.
        assertThrows(AssertionError.class, () -> AppSession.login(MOBILE, "open, other"));
        AppSession.login(MOBILE, "open, sesame");
    }

    @Test
    public void wrongSmsCodeIsRefused() {
        // Enters a code sure to differ from the one sent: "0000", or "1111" when the sent code is
        // itself "0000".
        GaoDeRegistCommitActivity screen = commit(firstStep(sent -> "0000".equals(sent) ? "1111" : "0000"), "fresh4321");

        assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
        // A refused code leaves the commit screen open, so no activity is started.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
