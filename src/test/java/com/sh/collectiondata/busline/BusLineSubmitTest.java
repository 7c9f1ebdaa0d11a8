package com.sh.collectiondata.busline;

import static org.junit.Assert.assertEquals;

import com.sh.collectiondata.ui.activity.busline.BusLineActivity;
import com.sh.paipai.testing.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** J20: a collected line is submitted, packed, sent in chunks to the line host and checked there, by a collector
 *  away from the profile's city. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPreviewSurfaceView.class, ShadowHostYuvImage.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BusLineSubmitTest {

    @Test
    public void collectedLineIsUploadedAndCheckedByTheServer() throws Exception {
        // collector02's profile city is Shanghai (310000); the fixes on the Beijing line carry their district
        LineRun run = new LineRun().start("collector02", "word5678");
        BusLineActivity screen = run.claimAndOpen();
        String myId = screen.getBusLineTaskVO().taskMyId;
        run.collectLine(screen, true);
        assertEquals("任务正在提交，请在我的任务查看详情", ShadowToast.getTextOfLatestToast());

        run.submit(screen);
        // A line the server took leaves the my-tasks table (status 50, then the row is deleted).
        // While the upload thread has the line database closed, the line counts as still sending (1).
        StubServer.waitFor(() -> StubServer.log().stream()
                .anyMatch(l -> l.contains("_" + myId + ".zip: complete, md5 ok, line " + LineRun.LINE_ID))
                && LineRun.status(myId, 1) == -1 || LineRun.status(myId, 1) >= 30 && LineRun.status(myId, 1) != 50);
        assertEquals("the line's status (a refusal is 30 or above, but 50)", -1, LineRun.status(myId, 1));
    }
}
