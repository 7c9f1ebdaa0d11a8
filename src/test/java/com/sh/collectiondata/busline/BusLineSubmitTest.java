/*
 * Drives a line from claim to audit through LineRun: a logged-in user whose profile city differs
 * from the line's collects the whole line with the bus moving, submits it, and the stub server
 * receives and checks the zip. The wait combines the server log with the local status read through
 * LineRun.status. Then an admin call on the stub server records an audit result and reason, and my
 * tasks' tabs are clicked until the audited entry shows it.
 */
package com.sh.collectiondata.busline;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.sh.collectiondata.ui.activity.busline.BusLineActivity;
import com.sh.paipai.R;
import com.sh.paipai.testing.Screens;
import com.sh.paipai.testing.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

/** A collected line is submitted, packed, sent in chunks to the line host and checked there, by a collector
 *  away from the profile's city; my tasks show it under audit, then audited with its result and reason. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPreviewSurfaceView.class, ShadowHostYuvImage.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BusLineSubmitTest {

    @Test
    public void collectedLineIsUploadedAndCheckedByTheServer() throws Exception {
        // collector02's profile city is Shanghai (310000); the fixes on the Beijing line carry their district
        LineRun run = new LineRun().start("collector02", "word5678");
        // The myId of the claimed task names the zip in the log and the row in the status table.
        BusLineActivity screen = run.claimAndOpen();
        String myId = screen.getBusLineTaskVO().taskMyId;
        // true makes the device move between the stops, so a track is recorded.
        run.collectLine(screen, true);
        assertEquals("任务正在提交，请在我的任务查看详情", ShadowToast.getTextOfLatestToast());

        Activity pocket = run.submit(screen);
        // A line the server took leaves the my-tasks table (status 50, then the row is deleted).
        // While the upload thread has the line database closed, the line counts as still sending (1).
        StubServer.waitFor(() -> StubServer.log().stream()
                .anyMatch(l -> l.contains("_" + myId + ".zip: complete, md5 ok, line " + LineRun.LINE_ID))
                && LineRun.status(myId, 1) == -1 || LineRun.status(myId, 1) >= 30 && LineRun.status(myId, 1) != 50);
        // The wait's condition reads as (zip logged and row gone) or (status at least 30 and not
        // 50), since && binds tighter than ||; this assertion rejects the second case, so a
        // refusal fails here with its status shown. Passing 1 for a closed database keeps the wait
        // going, as 1 is neither -1 nor at least 30.
        assertEquals("the line's status (a refusal is 30 or above, but 50)", -1, LineRun.status(myId, 1));

        // Opens the under-audit tab; its rows load asynchronously, hence the wait on both the name
        // and the submit time.
        pocket.findViewById(R.id.tv_need_commit).performClick();
        // the under-audit rows (with their submit time) show the line
        StubServer.waitFor(() -> Screens.shownTexts(pocket, R.id.tv_task_name).contains("1路")
                && !Screens.shownTexts(pocket, R.id.tv_submit_time).isEmpty());
        // The reason is URL-encoded because it travels in the admin call's query string.
        StubServer.admin("audit?myId=" + myId + "&status=1&desc=" + URLEncoder.encode("终点站照片模糊", "UTF-8"));
        // Switches to the audited tab, where the reason shows with its 原因： prefix.
        pocket.findViewById(R.id.tv_commit).performClick();
        StubServer.waitFor(() -> Screens.shownTexts(pocket, R.id.tv_task_extra).contains("原因：终点站照片模糊"));
    }
}
