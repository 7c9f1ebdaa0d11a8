/*
 * Claims a station package and reports stations missing through the stop screen and
 * TaskInvaidActivity1. The first test reports all three stations, submits the package from the sub
 * screen, and runs UpZipService until every task of the package reaches status 6. The server must
 * then log a two-photo check for each station. The second test reopens a saved report, edits only
 * its remark, and leaves without saving; the saved photo files must still exist. claim and
 * reportMissing share the sub screen's controller so its pause and resume can be driven between
 * reports.
 */
package com.sh.collectiondata.station;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.sh.collectiondata.bean.StopTask;
import com.sh.collectiondata.db.station.DBManager;
import com.sh.collectiondata.service.UpZipService;
import com.sh.collectiondata.ui.activity.StopTaskInfoActivityNew;
import com.sh.collectiondata.ui.activity.task.StationTaskSubActivity;
import com.sh.collectiondata.ui.activity.task.TaskInvaidActivity1;
import com.sh.collectiondata.ui.fragment.StationTakePhotoFragment;
import com.sh.collectiondata.utils.StationPrefUtils;
import com.sh.paipai.R;
import com.sh.paipai.testing.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** A station package claimed from its screen; each station reported as not existing from its stop screen
 *  (a save without the flow photos is refused; with both photos and a remark it is kept); the package submitted,
 *  its stations uploaded and checked by the server. */
@RunWith(RobolectricTestRunner.class)
public class StationPackageSubmitTest extends StationTaskTest {

    @Test
    public void aPackageOfMissingStationsIsClaimedFilledAndSubmitted() throws Exception {
        // The controller, not just the screen, is kept so reportMissing can pause and resume the
        // sub screen.
        ActivityController<StationTaskSubActivity> controller = claim();
        StationTaskSubActivity sub = controller.get();
        for (int i = 0; i < 3; i++) {
            reportMissing(controller, i);
        }

        onWifi();
        // The third row reaching status 1 shows the last report was saved before btn_handle
        // submits.
        waitFor(() -> ((StopTask) rows(sub).getAdapter().getItem(2)).taskStatus == 1);
        sub.findViewById(R.id.btn_handle).performClick();
        waitFor(sub::isFinishing);
        assertEquals("任务已提交，提交进度请在待审核中查看", String.valueOf(ShadowToast.getTextOfLatestToast()));
        Intent upload = StubServer.startedService(UpZipService.class);
        Robolectric.buildService(UpZipService.class, upload).create().startCommand(0, 2);
        // The package id comes from prefs, where claim stored the current package.
        int pkg = StationPrefUtils.getCurrentPkgTask(app).id;
        // Every station of the package must be done, not just one.
        waitFor(() -> DBManager.queryStopTaskByPkgId(pkg).stream().allMatch(t -> t.taskStatus == 6));
        List<String> log = StubServer.log();
        for (String station : new String[]{"3005", "3006", "3007"}) {
            // Two photos each, the two flow photos taken in reportMissing.
            assertTrue(station, log.stream().anyMatch(l -> l.contains("upload checked: task " + station + "/") && l.contains("2 photos named")));
        }
    }

    /** A user reopens a saved station, changes only its remark and leaves without saving; its saved photos stay on disk. */
    @Test
    public void leavingAChangedRemarkUnsavedKeepsTheSavedPhotos() throws Exception {
        ActivityController<StationTaskSubActivity> controller = claim();
        StationTaskSubActivity sub = controller.get();
        reportMissing(controller, 0);
        waitFor(() -> ((StopTask) rows(sub).getAdapter().getItem(0)).taskStatus == 1);

        // A station already reported opens TaskInvaidActivity1 directly, not the stop screen
        // reportMissing starts from.
        rows(sub).getAdapter().getView(0, null, rows(sub)).findViewById(R.id.rl_content).performClick();
        Intent opened = shadowOf(sub).getNextStartedActivity();
        assertEquals(TaskInvaidActivity1.class.getName(), opened.getComponent().getClassName());
        TaskInvaidActivity1 again = Robolectric.buildActivity(TaskInvaidActivity1.class, opened).setup().get();
        List<File> saved = new ArrayList<>();
        for (int slot : new int[]{R.id.fm_photo_flow_forward, R.id.fm_photo_flow_back}) {
            StationTakePhotoFragment photos = (StationTakePhotoFragment) again.getSupportFragmentManager().findFragmentById(slot);
            // The saved photo loads asynchronously; the wait ensures the file name read next is
            // the saved one.
            waitFor(() -> photos.getPhotoList().size() == 1);
            saved.add(new File(photos.getPhotoList().get(0).fileName));
        }
        ((EditText) again.findViewById(R.id.et_remark)).setText("站牌移至路口北侧");
        again.back(null);
        // btn_confirm in the leave dialog quits without saving the remark change.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        waitFor(again::isFinishing);
        for (File photo : saved) {
            // Each file's path is the failure message, so a missing photo is named.
            assertTrue(photo.getPath(), photo.exists());
        }
    }

    /** The package claimed from its screen, once its three stations are listed. */
    private ActivityController<StationTaskSubActivity> claim() {
        StationPrefUtils.putCurrentPkgTask(app, packageRow("前门悬赏包"));
        // setup runs the screen through create, start and resume before the claim button is
        // clicked.
        ActivityController<StationTaskSubActivity> controller = Robolectric.buildActivity(StationTaskSubActivity.class).setup();
        StationTaskSubActivity sub = controller.get();
        sub.findViewById(R.id.btn_handle).performClick();
        // A count of 3 with myId above zero means the claim reply has filled the rows.
        waitFor(() -> rows(sub).getAdapter() != null && rows(sub).getAdapter().getCount() == 3
                && ((StopTask) rows(sub).getAdapter().getItem(0)).myId > 0);
        return controller;
    }

    /** Station i reported as not existing from its stop screen: both flow photos and a remark, saved. */
    private void reportMissing(ActivityController<StationTaskSubActivity> controller, int i) throws Exception {
        StationTaskSubActivity sub = controller.get();
        rows(sub).getAdapter().getView(i, null, rows(sub)).findViewById(R.id.rl_content).performClick();
        Intent opened = shadowOf(sub).getNextStartedActivity();
        assertEquals(StopTaskInfoActivityNew.class.getName(), opened.getComponent().getClassName());
        StopTaskInfoActivityNew stop = Robolectric.buildActivity(StopTaskInfoActivityNew.class, opened).setup().get();
        stop.findViewById(R.id.btn_no_station).performClick();
        // The "no station" button starts TaskInvaidActivity1, read from the stop screen's started
        // activities.
        opened = shadowOf(stop).getNextStartedActivity();
        assertEquals(TaskInvaidActivity1.class.getName(), opened.getComponent().getClassName());
        TaskInvaidActivity1 missing = Robolectric.buildActivity(TaskInvaidActivity1.class, opened).setup().get();
        // A save with no photos is refused first, showing the forward flow photo prompt.
        missing.save(null);
        assertEquals("请拍摄站点位置顺车流照", String.valueOf(ShadowToast.getTextOfLatestToast()));
        for (int slot : new int[]{R.id.fm_photo_flow_forward, R.id.fm_photo_flow_back}) {
            layOut(missing);
            StationTakePhotoFragment photos = (StationTakePhotoFragment) missing.getSupportFragmentManager().findFragmentById(slot);
            // Taking a photo needs the fragment's list loaded and its iv_take button shown.
            waitFor(() -> photos.isPhotoListFinnished && photos.getView().findViewById(R.id.iv_take).isShown());
            fix();
            photos.getView().findViewById(R.id.iv_take).performClick();
            shoot(missing);
            // Exactly one photo per slot, so each station holds two.
            waitFor(() -> photos.getPhotoList().size() == 1);
        }
        ((EditText) missing.findViewById(R.id.et_remark)).setText("路口改建，站牌已拆除");
        missing.save(null);
        // A save that passes the checks closes the screen.
        waitFor(missing::isFinishing);
        // Runs the sub screen through onPause and onResume, as when the user returns to it, before
        // the next station or status check reads its rows.
        controller.pause().resume();
    }

    private static ListView rows(StationTaskSubActivity sub) {
        return (ListView) sub.findViewById(R.id.swipe_target);
    }
}
