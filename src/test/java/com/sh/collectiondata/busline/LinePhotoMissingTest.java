package com.sh.collectiondata.busline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sh.collectiondata.bean.respcontent.BusLineTaskVO;
import com.sh.collectiondata.db.busline.BusLine1DBManager;
import com.sh.collectiondata.db.busline.PhotoDB;
import com.sh.collectiondata.db.busline.StationDBManager;
import com.sh.collectiondata.ui.activity.busline.BusLineActivity;
import com.sh.paipai.R;
import com.sh.paipai.testing.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * J20's integrity check: a collected line whose stop photo is no longer on the phone is refused at submit with
 * 照片缺失 in my tasks, and nothing is sent to the line host.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPreviewSurfaceView.class, ShadowHostYuvImage.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LinePhotoMissingTest {

    private static final Path SERVER_LOG = Paths.get("target/stub-server/server.log");

    @Test
    public void lineWithAStopPhotoGoneIsRefused() throws Exception {
        LineRun run = new LineRun().start();
        BusLineActivity screen = run.claimAndOpen();
        String myId = screen.getBusLineTaskVO().taskMyId;
        String zip = LineRun.USER + "_" + screen.getBusLineTaskVO().taskLineId + "_" + myId + ".zip";
        run.collectLine(screen, false);
        // The phone loses the start stop's 车辆进站照 (its storage cleaned outside the app); the photo row stays.
        String startStop = StationDBManager.INSTANCE.queryStationList(myId).get(0).taskStationId;
        assertTrue(new File(PhotoDB.getInstance().getPicsByStopIdAndType(startStop, 108).get(0).fileName).delete());

        long logBefore = Files.size(SERVER_LOG);
        Activity pocket = run.submit(screen);
        StubServer.waitFor(() -> status(myId) >= 30);
        assertEquals(33, status(myId));
        ListView list = pocket.findViewById(R.id.swipe_target);
        StubServer.waitFor(() -> "提交失败：照片缺失".equals(progress(list)));
        byte[] log = Files.readAllBytes(SERVER_LOG);
        assertFalse(new String(log, (int) logBefore, log.length - (int) logBefore, StandardCharsets.UTF_8).contains(zip));
    }

    /** The progress text of the line's row in my tasks, as its adapter draws it. */
    private static String progress(ListView list) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            View progress = row.findViewById(R.id.lay_progress);
            if (progress != null && progress.getVisibility() == View.VISIBLE) {
                return ((TextView) row.findViewById(R.id.tv_progress_info)).getText().toString();
            }
        }
        return null;
    }

    /** The line's status; -1 while the upload thread has the shared database closed. */
    private static int status(String myId) {
        try {
            BusLineTaskVO line = BusLine1DBManager.INSTANCE.queryBusLine(myId);
            return line == null ? -1 : line.task_status;
        } catch (IllegalStateException closedByTheUploadThread) {
            return -1;
        }
    }
}
