/*
 * Collects a line without movement, deletes one photo file from storage while its PhotoDB row
 * remains, and submits. The check must refuse before anything is sent: the status becomes 33, my
 * tasks' row shows the failure text, and no stub server log line written after the submit names
 * the line's zip. The progress helper builds each row through the list's adapter and returns the
 * text of the first row whose progress layout is visible.
 */
package com.sh.collectiondata.busline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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
import java.util.List;

/**
 * The submit's integrity check: a collected line whose stop photo is no longer on the phone is refused at submit with
 * 照片缺失 in my tasks, and nothing is sent to the line host.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPreviewSurfaceView.class, ShadowHostYuvImage.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LinePhotoMissingTest {

    @Test
    public void lineWithAStopPhotoGoneIsRefused() throws Exception {
        LineRun run = new LineRun().start();
        BusLineActivity screen = run.claimAndOpen();
        String myId = screen.getBusLineTaskVO().taskMyId;
        // The zip name is user, line id and myId joined by underscores with .zip appended; it is
        // used only to search the log.
        String zip = LineRun.USER + "_" + screen.getBusLineTaskVO().taskLineId + "_" + myId + ".zip";
        run.collectLine(screen, false);
        // The phone loses the start stop's 车辆进站照 (its storage cleaned outside the app); the photo row stays.
        String startStop = StationDBManager.INSTANCE.queryStationList(myId).get(0).taskStationId;
        // The delete must succeed, proving that the photo had been written to a file before the
        // submit.
        assertTrue(new File(PhotoDB.getInstance().getPicsByStopIdAndType(startStop, 108).get(0).fileName).delete());

        // Log entries are counted before the submit so that only the newer ones are searched for
        // the zip.
        int logBefore = StubServer.log().size();
        Activity pocket = run.submit(screen);
        // -1 for a closed database keeps the wait going until a real refusal status is read.
        StubServer.waitFor(() -> LineRun.status(myId, -1) >= 30);
        assertEquals(33, LineRun.status(myId, -1));
        ListView list = pocket.findViewById(R.id.swipe_target);
        // The row's text updates after the status does, so it is waited on separately.
        StubServer.waitFor(() -> "提交失败：照片缺失".equals(progress(list)));
        List<String> log = StubServer.log();
        assertFalse(log.subList(logBefore, log.size()).stream().anyMatch(l -> l.contains(zip)));
    }

    /** The progress text of the line's row in my tasks, as its adapter draws it. */
    private static String progress(ListView list) {
        // The adapter is checked on every pass because it may be set after the list is created;
        // getView with a null convertView builds a fresh row each time. Returns null when no row
        // shows its progress layout.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            View progress = row.findViewById(R.id.lay_progress);
            if (progress != null && progress.getVisibility() == View.VISIBLE) {
                return ((TextView) row.findViewById(R.id.tv_progress_info)).getText().toString();
            }
        }
        return null;
    }
}
