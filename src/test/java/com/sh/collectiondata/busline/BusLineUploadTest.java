/*
 * Collects a whole line with drive set to false, so no position along the road is ever delivered,
 * then submits it. The test waits until the local status reaches a refusal and checks that both
 * the status and the stored message name the short track.
 */
package com.sh.collectiondata.busline;

import static org.junit.Assert.assertEquals;

import com.sh.collectiondata.db.busline.BusLine1DBManager;
import com.sh.collectiondata.ui.activity.busline.BusLineActivity;
import com.sh.paipai.testing.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The submit's integrity check: a whole line collected without the bus moving has no track, and the upload refuses it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPreviewSurfaceView.class, ShadowHostYuvImage.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BusLineUploadTest {

    @Test
    public void lineWithoutTrackIsRefused() throws Exception {
        LineRun run = new LineRun().start();
        BusLineActivity screen = run.claimAndOpen();
        String myId = screen.getBusLineTaskVO().taskMyId;
        // false keeps the device at its starting position for every stop.
        run.collectLine(screen, false);

        assertEquals("任务正在提交，请在我的任务查看详情", ShadowToast.getTextOfLatestToast());

        run.submit(screen);
        // -1 for a closed database reads like a deleted row, stays below 30 and keeps the wait
        // going.
        StubServer.waitFor(() -> LineRun.status(myId, -1) >= 30);
        // Any status from 30 up ends the wait, so the exact refusal status 37 is checked here.
        assertEquals(37, LineRun.status(myId, -1));
        assertEquals("轨迹文件过短", BusLine1DBManager.INSTANCE.queryBusLine(myId).mess);
    }
}
