/*
 * Covers the withdraw agreement from the mine tab. The test signs after an SMS check, completes
 * the signing by fetching the sign URL from the stub server, and sees the success dialog after the
 * screen comes back to the front. It then reopens the now-signed row, checks the masked details,
 * and cancels after a second SMS check. verifyPhone plays the SMS-check screen as its caller
 * starts it for a result, and the caller receives that result by hand through receiveResult.
 * dialogShown scans every dialog shown so far for a showing one with the given title. A second
 * test verifies a real name on the income screen.
 */
package com.sh.collectiondata.ui.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.sh.collectiondata.ui.activity.MainTabActivity2;
import com.sh.collectiondata.ui.fragment.MineTab;
import com.sh.paipai.R;
import com.sh.paipai.testing.AppSession;
import com.sh.paipai.testing.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** From the mine tab, sign the withdraw agreement after an SMS check, complete it on the Alipay side, then
 *  cancel it; the real-name panel of the income screen. */
@RunWith(RobolectricTestRunner.class)
public class SignAgreementTest {

    /** SignVerifyActivity as its caller starts it: phone, SMS code from the server, check; returns its result. */
    private static Intent verifyPhone(Activity caller, String phone) {
        // Takes the request the caller started for a result; building the screen from its intent
        // keeps the caller's extras.
        Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        SignVerifyActivity verify = Robolectric.buildActivity(SignVerifyActivity.class, request).setup().get();
        ((EditText) verify.findViewById(R.id.et_phone)).setText(phone);
        // The server's log may hold a code an earlier test had sent to this phone: wait for a new one.
        String earlier = AppSession.lastSmsCode(phone);
        verify.findViewById(R.id.tv_send).performClick();
        // Polls until the logged code for the phone changes from the earlier one; a first send to
        // a fresh phone also counts, because earlier is then null.
        StubServer.waitFor(() -> AppSession.lastSmsCode(phone) != null && !AppSession.lastSmsCode(phone).equals(earlier));
        ((EditText) verify.findViewById(R.id.et_code)).setText(AppSession.lastSmsCode(phone));
        verify.findViewById(R.id.btn_sign).performClick();
        // The result code and intent are only final once the screen is finishing.
        StubServer.waitFor(verify::isFinishing);
        // The same 1000 is then passed to the caller's receiveResult, so both sides agree on the
        // code.
        assertEquals(1000, shadowOf(verify).getResultCode());
        // Robolectric does not deliver results between activities by itself, so the caller hands
        // this intent on to receiveResult.
        return shadowOf(verify).getResultIntent();
    }

    /** Whether a dialog with this title is showing. */
    private static boolean dialogShown(String title) {
        // getShownDialogs also keeps dialogs that have since been dismissed, so isShowing filters
        // them out.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Some dialogs have no tv_title, so the null check skips them instead of throwing.
            TextView t = d.findViewById(R.id.tv_title);
            if (d.isShowing() && t != null && title.equals(t.getText().toString())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void signAfterSmsCheckCompletesInAlipayAndCancelEndsIt() throws Exception {
        ActivityController<MainTabActivity2> tabs = MineTab.open("collector02", "word5678");
        // Tag "0" appears once the mine tab has loaded the sign status; tapping the row earlier
        // could open the wrong screen.
        StubServer.waitFor(() -> "0".equals(tabs.get().findViewById(R.id.tv_sign_status).getTag()));
        ActivityController<SignAgreementActivity> controller =
                Robolectric.buildActivity(SignAgreementActivity.class, MineTab.tap(tabs.get(), R.id.lay_sign)).setup();
        SignAgreementActivity sign = controller.get();
        ((EditText) sign.findViewById(R.id.et_name)).setText("王芳");
        ((EditText) sign.findViewById(R.id.et_id)).setText("310104198808081238");
        ((EditText) sign.findViewById(R.id.et_alipay)).setText("13800000002");
        sign.findViewById(R.id.btn_sign).performClick();
        // verifyPhone runs as an argument, before receiveResult, so it consumes the request the
        // click just started.
        shadowOf(sign).receiveResult(new Intent(sign, SignVerifyActivity.class), 1000,
                verifyPhone(sign, "13800000002"));

        // the agreement is started; the app opens its sign code in Alipay
        StubServer.waitFor(() -> dialogShown("实名认证发起成功"));
        Intent alipay = shadowOf(sign).getNextStartedActivity();
        // The view intent's data string is the sign URL that the next step fetches.
        assertEquals(Intent.ACTION_VIEW, alipay.getAction());
        // the user completes it in Alipay, then comes back to the app
        HttpURLConnection c = (HttpURLConnection) new URL(alipay.getDataString()).openConnection();
        try (InputStream in = c.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("签约成功"));
        }
        // The sign screen goes through stop and restart as if returning from another app; the
        // success dialog is awaited only after this.
        controller.pause().stop().restart().start().resume();
        StubServer.waitFor(() -> dialogShown("实名认证成功"));

        // the signed agreement: its details, masked, and its cancellation after another SMS check
        // back on the mine tab, now signed: its sign row opens the agreement's details
        tabs.pause().stop().restart().start().resume();
        // Tag "1" marks the signed status that the tab loaded after resuming.
        StubServer.waitFor(() -> "1".equals(tabs.get().findViewById(R.id.tv_sign_status).getTag()));
        assertEquals("已签约", ((TextView) tabs.get().findViewById(R.id.tv_sign_status)).getText().toString());
        SignCancelActivity cancel = Robolectric.buildActivity(SignCancelActivity.class,
                MineTab.tap(tabs.get(), R.id.lay_sign)).setup().get();
        // The button is enabled only once the agreement details have loaded into the fields
        // checked below.
        StubServer.waitFor(() -> cancel.findViewById(R.id.btn_sign).isEnabled());
        // The name shows only its last character and the phone only its first three and last four
        // digits.
        assertEquals("*芳", ((EditText) cancel.findViewById(R.id.et_name)).getText().toString());
        assertEquals("138****0002", ((EditText) cancel.findViewById(R.id.et_phone)).getText().toString());
        cancel.findViewById(R.id.btn_sign).performClick();
        // any phone that gets the code passes the check (one code a minute per phone)
        shadowOf(cancel).receiveResult(new Intent(cancel, SignVerifyActivity.class), 1000,
                verifyPhone(cancel, "13900001234"));
        StubServer.waitFor(() -> dialogShown("解约成功"));
    }

    @Test
    public void unverifiedUserVerifiesRealNameOnTheIncomeScreen() throws Exception {
        // Only the activity is needed here, so the controller is dropped with get().
        MainTabActivity2 tabs = MineTab.open("collector02", "word5678").get();
        MyAccountActivity1 income = Robolectric.buildActivity(MyAccountActivity1.class,
                MineTab.tap(tabs, R.id.tv_income)).setup().get();
        // The real-name panel is filled only after its submit button has been added to the screen.
        StubServer.waitFor(() -> income.findViewById(R.id.submit_button) != null);
        ((EditText) income.findViewById(R.id.user_name_edit_text)).setText("王芳");
        ((EditText) income.findViewById(R.id.identifier_edit_text)).setText("310104198808081238");
        income.findViewById(R.id.submit_button).performClick();
        TextView result = income.findViewById(R.id.submit_result_text_view);
        // The result text changes to "核实成功" only after the server accepts the name and ID.
        StubServer.waitFor(() -> "核实成功".equals(result.getText().toString()));
    }
}
