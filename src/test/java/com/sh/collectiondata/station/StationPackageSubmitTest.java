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
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** A station package claimed from its screen; each station reported as not existing from its stop screen
 *  (a save without the flow photos is refused; with both photos and a remark it is kept); the package submitted,
 *  its stations uploaded and checked by the server. */
@RunWith(RobolectricTestRunner.class)
public class StationPackageSubmitTest extends StationTaskTest {

    @Test
    public void aPackageOfMissingStationsIsClaimedFilledAndSubmitted() throws Exception {
        StationPrefUtils.putCurrentPkgTask(app, packageRow("前门悬赏包"));
        ActivityController<StationTaskSubActivity> controller = Robolectric.buildActivity(StationTaskSubActivity.class).setup();
        StationTaskSubActivity sub = controller.get();
        sub.findViewById(R.id.btn_handle).performClick();
        waitFor(() -> rows(sub).getAdapter() != null && rows(sub).getAdapter().getCount() == 3
                && ((StopTask) rows(sub).getAdapter().getItem(0)).myId > 0);

        for (int i = 0; i < 3; i++) {
            rows(sub).getAdapter().getView(i, null, rows(sub)).findViewById(R.id.rl_content).performClick();
            Intent opened = shadowOf(sub).getNextStartedActivity();
            assertEquals(StopTaskInfoActivityNew.class.getName(), opened.getComponent().getClassName());
            StopTaskInfoActivityNew stop = Robolectric.buildActivity(StopTaskInfoActivityNew.class, opened).setup().get();
            stop.findViewById(R.id.btn_no_station).performClick();
            opened = shadowOf(stop).getNextStartedActivity();
            assertEquals(TaskInvaidActivity1.class.getName(), opened.getComponent().getClassName());
            TaskInvaidActivity1 missing = Robolectric.buildActivity(TaskInvaidActivity1.class, opened).setup().get();
            missing.save(null);
            assertEquals("请拍摄站点位置顺车流照", String.valueOf(ShadowToast.getTextOfLatestToast()));
            for (int slot : new int[]{R.id.fm_photo_flow_forward, R.id.fm_photo_flow_back}) {
                layOut(missing);
                StationTakePhotoFragment photos = (StationTakePhotoFragment) missing.getSupportFragmentManager().findFragmentById(slot);
                waitFor(() -> photos.isPhotoListFinnished && photos.getView().findViewById(R.id.iv_take).isShown());
                fix();
                photos.getView().findViewById(R.id.iv_take).performClick();
                shoot(missing);
                waitFor(() -> photos.getPhotoList().size() == 1);
            }
            ((EditText) missing.findViewById(R.id.et_remark)).setText("路口改建，站牌已拆除");
            missing.save(null);
            waitFor(missing::isFinishing);
            controller.pause().resume();
        }

        onWifi();
        waitFor(() -> ((StopTask) rows(sub).getAdapter().getItem(2)).taskStatus == 1);
        sub.findViewById(R.id.btn_handle).performClick();
        waitFor(sub::isFinishing);
        assertEquals("任务已提交，提交进度请在待审核中查看", String.valueOf(ShadowToast.getTextOfLatestToast()));
        Intent upload = StubServer.startedService(UpZipService.class);
        Robolectric.buildService(UpZipService.class, upload).create().startCommand(0, 2);
        int pkg = StationPrefUtils.getCurrentPkgTask(app).id;
        waitFor(() -> DBManager.queryStopTaskByPkgId(pkg).stream().allMatch(t -> t.taskStatus == 6));
        List<String> log = StubServer.log();
        for (String station : new String[]{"3005", "3006", "3007"}) {
            assertTrue(station, log.stream().anyMatch(l -> l.contains("upload checked: task " + station + "/") && l.contains("2 photos named")));
        }
    }

    private static ListView rows(StationTaskSubActivity sub) {
        return (ListView) sub.findViewById(R.id.swipe_target);
    }
}
