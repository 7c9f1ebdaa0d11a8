package com.sh.collectiondata.ui.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.sh.paipai.R;
import com.sh.paipai.testing.AppSession;
import com.sh.paipai.testing.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** J25: sign the withdraw agreement after an SMS check, complete it on the Alipay side, then cancel it. */
@RunWith(RobolectricTestRunner.class)
public class SignAgreementTest {

    @Before
    public void resetServer() throws Exception {
        StubServer.admin("reset");
    }

    /** SignVerifyActivity as its caller starts it: phone, SMS code from the server, check; returns its result. */
    private static Intent verifyPhone(Activity caller, String phone) {
        Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        SignVerifyActivity verify = Robolectric.buildActivity(SignVerifyActivity.class, request).setup().get();
        ((EditText) verify.findViewById(R.id.et_phone)).setText(phone);
        verify.findViewById(R.id.tv_send).performClick();
        StubServer.waitFor(() -> AppSession.lastSmsCode(phone) != null);
        ((EditText) verify.findViewById(R.id.et_code)).setText(AppSession.lastSmsCode(phone));
        verify.findViewById(R.id.btn_sign).performClick();
        StubServer.waitFor(verify::isFinishing);
        assertEquals(1000, shadowOf(verify).getResultCode());
        return shadowOf(verify).getResultIntent();
    }

    /** Whether a dialog with this title is showing. */
    private static boolean dialogShown(String title) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView t = d.findViewById(R.id.tv_title);
            if (d.isShowing() && t != null && title.equals(t.getText().toString())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void signAfterSmsCheckCompletesInAlipayAndCancelEndsIt() throws Exception {
        AppSession.login("collector02", "word5678");

        ActivityController<SignAgreementActivity> controller =
                Robolectric.buildActivity(SignAgreementActivity.class).setup();
        SignAgreementActivity sign = controller.get();
        ((EditText) sign.findViewById(R.id.et_name)).setText("王芳");
        ((EditText) sign.findViewById(R.id.et_id)).setText("310104198808081238");
        ((EditText) sign.findViewById(R.id.et_alipay)).setText("13800000002");
        sign.findViewById(R.id.btn_sign).performClick();
        shadowOf(sign).receiveResult(new Intent(sign, SignVerifyActivity.class), 1000,
                verifyPhone(sign, "13800000002"));

        // the agreement is started; the app opens its sign code in Alipay
        StubServer.waitFor(() -> dialogShown("实名认证发起成功"));
        Intent alipay = shadowOf(sign).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, alipay.getAction());
        // the user completes it in Alipay, then comes back to the app
        HttpURLConnection c = (HttpURLConnection) new URL(alipay.getDataString()).openConnection();
        try (InputStream in = c.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("签约成功"));
        }
        controller.pause().stop().restart().start().resume();
        StubServer.waitFor(() -> dialogShown("实名认证成功"));

        // the signed agreement: its details, masked, and its cancellation after another SMS check
        SignCancelActivity cancel = Robolectric.buildActivity(SignCancelActivity.class).setup().get();
        StubServer.waitFor(() -> cancel.findViewById(R.id.btn_sign).isEnabled());
        assertEquals("*芳", ((EditText) cancel.findViewById(R.id.et_name)).getText().toString());
        assertEquals("138****0002", ((EditText) cancel.findViewById(R.id.et_phone)).getText().toString());
        cancel.findViewById(R.id.btn_sign).performClick();
        // any phone that gets the code passes the check (one code a minute per phone)
        shadowOf(cancel).receiveResult(new Intent(cancel, SignVerifyActivity.class), 1000,
                verifyPhone(cancel, "13900001234"));
        StubServer.waitFor(() -> dialogShown("解约成功"));
    }
}
