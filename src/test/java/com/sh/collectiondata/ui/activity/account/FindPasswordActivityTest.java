/*
 * Walks the forgotten-password flow across three screens: request an SMS code, enter the code the
 * stub server logged, and set a new password on the commit screen. It then checks that the login
 * screen refuses the old password and that the new one logs the user in. Each screen is built from
 * the intent the previous screen started. Toasts are reset before each server call, so every wait
 * sees only the answer to that call.
 */
package com.sh.collectiondata.ui.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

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

/** Reset a forgotten password with an SMS code; the new password logs in, the old one doesn't. */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordActivityTest {

    @Before
    public void resetServer() throws Exception {
        StubServer.admin("reset");
        // leftTime is static and outlives a single test, so it is zeroed to start each test with
        // nothing left over from an earlier one.
        FindPasswordActivity.leftTime = 0;
    }

    @Test
    public void resetPasswordLogsInAndTheOldOneDoesNot() {
        FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
        ((EditText) find.findViewById(R.id.et_find_mobile)).setText("13800000002");
        find.findViewById(R.id.tv_msg_find_code).performClick();
        // The server answers asynchronously; waitFor polls until a toast appears instead of
        // assuming the answer has already come.
        StubServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("获取成功,请查收短信", ShadowToast.getTextOfLatestToast());
        ((EditText) find.findViewById(R.id.et_find_code)).setText(AppSession.lastSmsCode("13800000002"));
        find.findViewById(R.id.bt_gaode_find_next).performClick();

        // Building the commit screen from this intent keeps whatever extras the first screen
        // passed on, such as the mobile being reset.
        Intent next = shadowOf(find).getNextStartedActivity();
        FindPasswordCommitActivity commit = Robolectric.buildActivity(FindPasswordCommitActivity.class, next)
                .setup().get();
        ((EditText) commit.findViewById(R.id.et_find_password)).setText("newword42");
        ((EditText) commit.findViewById(R.id.et_find_re_password)).setText("newword42");
        // Without this reset the wait below would pass at once on the earlier "获取成功" toast.
        ShadowToast.reset();
        commit.findViewById(R.id.bt_gaode_find_commit).performClick();
        StubServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("重置成功,请登录", ShadowToast.getTextOfLatestToast());

        Intent login = shadowOf(commit).getNextStartedActivity();
        ShadowToast.reset();
        // The old password must now be refused: the server's error toast appears and no screen is
        // started.
        GaoDeLoginActivity old = GaoDeLoginActivityTest.logIn(login, "collector02", "word5678");
        StubServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("用户名或密码不正确", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(old).getNextStartedActivity());

        // AppSession.login logs in directly, proving the new password is accepted without driving
        // the login screen again.
        AppSession.login("collector02", "newword42");
        assertEquals("collector02", ConApplication.getUserInfo().getUserName());
    }
}
