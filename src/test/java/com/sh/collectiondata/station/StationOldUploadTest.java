package com.sh.collectiondata.station;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.sh.collectiondata.bean.StationPhoto;
import com.sh.collectiondata.bean.StopTask;
import com.sh.collectiondata.db.station.DBManager;
import com.sh.collectiondata.service.UpZipService;
import com.sh.collectiondata.ui.activity.CoordinatorFragment;
import com.sh.collectiondata.ui.activity.StopTaskInfoActivityNew;
import com.sh.collectiondata.ui.activity.task.StationTaskSubActivity;
import com.sh.collectiondata.utils.StationPrefUtils;
import com.sh.paipai.R;
import com.sh.paipai.testing.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Old version: a station of a claimed package (its task has no version) collected on the stop screen
 *  (its line's board, the pile's front and back, two platform panoramas) and submitted from there; UpZipService
 *  sends it to coll/uploadFile, the server rebuilds the zip, checks its MD5 and photos, and the station is
 *  marked uploaded. */
@RunWith(RobolectricTestRunner.class)
public class StationOldUploadTest extends StationTaskTest {
    private StopTask station;

    @Test
    public void aCollectedStationOfAPackageGoesTheOldUploadWay() throws Exception {
        StopTaskInfoActivityNew stop = openFirstStation();
        assertEquals(0, station.stopTaskVersion);
        CoordinatorFragment tabs = (CoordinatorFragment) stop.getSupportFragmentManager().findFragmentById(R.id.fragment_coordinator);
        photograph(stop, tabs.mLeftFragment, 1);
        int[] needed = {1, 1, 2}; // pile front, pile back, platform panoramas
        for (int row = 0; row < needed.length; row++) {
            for (int i = 0; i < needed[row]; i++) {
                photograph(stop, tabs.mRightFragment, row);
            }
        }
        onWifi();
        stop.submit(null);
        waitFor(stop::isFinishing);
        assertEquals("请在我的任务中查看任务提交状态", String.valueOf(ShadowToast.getTextOfLatestToast()));

        Intent upload = StubServer.startedService(UpZipService.class);
        Robolectric.buildService(UpZipService.class, upload).create().startCommand(0, 2);
        waitFor(() -> DBManager.queryStopTaskById(station.id).taskStatus == 6);
        assertEquals("已上传", DBManager.queryStopTaskById(station.id).uploadMessage);
        List<String> log = StubServer.log();
        int checked = log.size() - 1;
        while (checked >= 0 && !log.get(checked).contains("upload checked: task " + station.taskStationId + "/")) checked--;
        assertTrue(log.get(checked), log.get(checked).contains("5 photos named"));
        assertTrue(log.get(checked + 1), log.get(checked + 1).contains("/services/coll/uploadFile "));
    }

    /** A blurred photo of the line's board and of the pile's front, each retaken when asked; the stored rows name the retakes. */
    @Test
    public void aRetakenBlurredPhotoIsStored() throws Exception {
        StopTaskInfoActivityNew stop = openFirstStation();
        CoordinatorFragment tabs = (CoordinatorFragment) stop.getSupportFragmentManager().findFragmentById(R.id.fragment_coordinator);

        List<String> blurred = new ArrayList<>();
        for (int tab = 0; tab < 2; tab++) {
            photograph(stop, tab == 0 ? tabs.mLeftFragment : tabs.mRightFragment, 1 - tab, false); // the line's board, the pile's front
            blurred.add(DBManager.queryStopPhotoByStopTaskId(station.id).get(tab).fileName);
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
            shoot(stop);
        }
        for (StationPhoto stored : DBManager.queryStopPhotoByStopTaskId(station.id)) {
            assertFalse(stored.fileName, blurred.contains(stored.fileName));
        }
    }

    /** The package's first station (kept in {@code station}), opened on the stop screen once its list has loaded. */
    private StopTaskInfoActivityNew openFirstStation() {
        StationPrefUtils.putCurrentPkgTask(app, packageRow("前门悬赏包"));
        StationTaskSubActivity sub = Robolectric.buildActivity(StationTaskSubActivity.class).setup().get();
        sub.findViewById(R.id.btn_handle).performClick();
        ListView rows = (ListView) sub.findViewById(R.id.swipe_target);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3 && ((StopTask) rows.getAdapter().getItem(0)).myId > 0);
        station = (StopTask) rows.getAdapter().getItem(0);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.rl_content).performClick();
        Intent opened = shadowOf(sub).getNextStartedActivity();
        assertEquals(StopTaskInfoActivityNew.class.getName(), opened.getComponent().getClassName());
        StopTaskInfoActivityNew stop = Robolectric.buildActivity(StopTaskInfoActivityNew.class, opened).setup().get();
        CoordinatorFragment tabs = (CoordinatorFragment) stop.getSupportFragmentManager().findFragmentById(R.id.fragment_coordinator);

        layOut(stop);
        waitFor(() -> list(tabs.mLeftFragment).getAdapter().getItemCount() == 4); // search, the one line's board, "新增", blank
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS); // the list shows its loaded rows 150 ms later
        return stop;
    }

    /** One photo from the camera cell at the end of a row's strip on one of the stop screen's tabs. */
    private void photograph(StopTaskInfoActivityNew stop, Fragment tab, int row) throws Exception {
        photograph(stop, tab, row, true);
    }

    private void photograph(StopTaskInfoActivityNew stop, Fragment tab, int row, boolean sharp) throws Exception {
        layOut(stop);
        RecyclerView strip = (RecyclerView) list(tab).findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.rv_photos);
        strip.findViewHolderForAdapterPosition(strip.getAdapter().getItemCount() - 1).itemView.performClick();
        fix();
        shoot(stop, sharp);
    }

    private static RecyclerView list(Fragment tab) {
        return (RecyclerView) tab.getView().findViewById(R.id.rv_list);
    }
}
