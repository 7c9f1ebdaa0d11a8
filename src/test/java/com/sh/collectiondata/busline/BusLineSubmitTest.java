package com.sh.collectiondata.busline;

import static org.junit.Assert.assertEquals;

import com.sh.collectiondata.bean.respcontent.BusLineTaskVO;
import com.sh.collectiondata.db.busline.BusLine1DBManager;
import com.sh.collectiondata.ui.activity.busline.BusLineActivity;
import com.sh.paipai.testing.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** J20: a collected line is submitted, packed, sent in chunks to the line host and checked there. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPreviewSurfaceView.class, ShadowHostYuvImage.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BusLineSubmitTest {

    @Test
    public void collectedLineIsUploadedAndCheckedByTheServer() throws Exception {
        LineRun run = new LineRun().start();
        BusLineActivity screen = run.claimAndOpen();
        String myId = screen.getBusLineTaskVO().taskMyId;
        run.collectLine(screen, true);
        assertEquals("任务正在提交，请在我的任务查看详情", ShadowToast.getTextOfLatestToast());

        run.submit(screen);
        // A line the server took leaves the my-tasks table (status 50, then the row is deleted).
        StubServer.waitFor(() -> serverLog().contains("_" + myId + ".zip: complete, md5 ok, line " + LineRun.LINE_ID)
                && status(myId) == -1);
    }

    private static String serverLog() {
        try {
            return new String(Files.readAllBytes(Paths.get("target/stub-server/server.log")), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The line's status as my tasks read it, -1 once its row is gone; 1 (still sending) while the
     *  upload thread has the shared database closed. */
    private static int status(String myId) {
        try {
            BusLineTaskVO line = BusLine1DBManager.INSTANCE.queryBusLine(myId);
            return line == null ? -1 : line.task_status;
        } catch (IllegalStateException closedByTheUploadThread) {
            return 1;
        }
    }
}
