/*
 * Tests the user-id and password login screen against the stub server for three outcomes. A signed
 * user reaches the main tabs with a token and a session id stored. A wrong password shows the
 * server's error and stays on the screen. A user who has not signed sees the agreement dialog, and
 * choosing "later" still opens the main tabs. The logIn helper is also used by
 * FindPasswordActivityTest, so changes to its behaviour affect that test.
 */
package com.sh.collectiondata.ui.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import com.autonavi.paipai.common.ConApplication;
import com.sh.collectiondata.ui.activity.MainTabActivity2;
import com.sh.paipai.R;
import com.sh.paipai.testing.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in with user id and password on the login screen, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class GaoDeLoginActivityTest {

    @Before
    public void resetServer() throws Exception {
        StubServer.admin("reset");
    }

    /** Types user and password into the login screen and taps log in. */
    static GaoDeLoginActivity logIn(Intent intent, String user, String password) {
        // Callers pass null for a fresh login screen, or the intent another screen started it
        // with, as the password-reset test does.
        GaoDeLoginActivity screen = Robolectric.buildActivity(GaoDeLoginActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.et_mobile)).setText(user);
        ((EditText) screen.findViewById(R.id.et_password)).setText(password);
        // Returns right after the click without waiting, so each caller waits for the outcome it
        // expects: a started screen, a toast or a dialog.
        screen.findViewById(R.id.bt_gaode_login).performClick();
        return screen;
    }

    @Test
    public void signedUserLandsOnTheMainTabs() {
        GaoDeLoginActivity screen = logIn(null, "collector01", "pass1234");
        // peek leaves the intent queued, so the get below still finds it.
        StubServer.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainTabActivity2.class.getName(), next.getComponent().getClassName());
        assertEquals("collector01", ConApplication.getUserInfo().getUserName());
        // Non-empty token and session id show that the whole login response was stored, not just
        // the name.
        assertFalse(TextUtils.isEmpty(ConApplication.getUserInfo().getStoken()));
        assertFalse(TextUtils.isEmpty(ConApplication.getUserInfo().sessionId));
    }

    @Test
    public void wrongPasswordShowsTheServersErrorAndStays() {
        GaoDeLoginActivity screen = logIn(null, "collector01", "wrong999");
        StubServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("用户名或密码不正确", ShadowToast.getTextOfLatestToast());
        // null means the screen never navigated after the refused login.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void unsignedUserIsOfferedTheAgreementFirst() {
        GaoDeLoginActivity screen = logIn(null, "collector02", "word5678");
        // Waiting for a dialog that has tv_later tells the agreement dialog apart from any other
        // dialog that may be the latest.
        StubServer.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_later) != null);
        // Nothing is started until the agreement is answered.
        assertNull(shadowOf(screen).peekNextStartedActivity());

        Dialog agreement = ShadowDialog.getLatestDialog();
        // Choosing later skips signing but still proceeds to the main tabs.
        agreement.findViewById(R.id.tv_later).performClick();
        assertEquals(MainTabActivity2.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
