/*
 * Taps the mine tab's head image six times and checks that the sixth tap offers a log upload
 * instead of opening a screen. After confirming, the upload screen is built from the started
 * intent and its confirm button is pressed. The test then waits for the status text to report the
 * uploaded archive's name.
 */
package com.sh.collectiondata.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.sh.collectiondata.ui.activity.MainTabActivity2;
import com.sh.collectiondata.ui.activity.UploadDocumentsActivity;
import com.sh.paipai.R;
import com.sh.paipai.testing.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Six quick taps on the mine tab's head image offer the log upload; the app's data folders go to the server. */
@RunWith(RobolectricTestRunner.class)
public class MineLogUploadTest {

    @Test
    public void sixTapsOnTheHeadUploadTheLogs() throws Exception {
        MainTabActivity2 main = MineTab.open("collector01", "pass1234").get();
        // Five plain clicks, then the sixth goes through MineTab.tap, which returns the started
        // intent; null shows the sixth tap starts no screen.
        for (int i = 0; i < 5; i++) {
            main.findViewById(R.id.riv_head).performClick();
        }
        // the sixth tap within a second offers the upload and starts nothing yet
        assertNull(MineTab.tap(main, R.id.riv_head));
        TextView offer = ShadowDialog.getLatestDialog().findViewById(R.id.tv_hint);
        assertEquals("恭喜你打开神秘之门，要上传日志吗？", offer.getText().toString());
        // Only the confirm button starts UploadDocumentsActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        Intent upload = shadowOf(main).getNextStartedActivity();
        assertEquals(UploadDocumentsActivity.class.getName(), upload.getComponent().getClassName());

        UploadDocumentsActivity screen = Robolectric.buildActivity(UploadDocumentsActivity.class, upload).setup().get();
        screen.findViewById(R.id.btn_confirm).performClick();
        TextView info = screen.findViewById(R.id.textview_info);
        // The upload runs asynchronously, so the test polls the info text until it mentions the
        // task upload.
        StubServer.waitFor(() -> info.getText().toString().contains("任务上传"));
        // The archive name is the user name, a four-digit field, five two-digit fields, then
        // "_Documents.zip", followed by the success text; the assert message prints the actual
        // text on failure.
        assertTrue(info.getText().toString(), info.getText().toString().matches(
                "collector01_\\d{4}(_\\d\\d){5}_Documents\\.zip任务上传成功"));
    }
}
