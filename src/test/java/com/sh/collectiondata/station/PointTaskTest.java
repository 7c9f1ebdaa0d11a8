/*
 * Drives point tasks end to end on the emulated host against StubServer. claimAndOpen claims a
 * task by id and returns its info screen once rows are loaded. The main test marks "no station",
 * fills three photo grids, submits, and runs UpZipService until the task leaves the local DB and
 * the server logs the check. It then posts an audit through the admin call, binds the same service
 * for the task pocket, and opens the result. The second test saves with no photos and expects a
 * refusal.
 */
package com.sh.collectiondata.station;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sh.collectiondata.adapter.StationCommitAdapter;
import com.sh.collectiondata.bean.StopTask;
import com.sh.collectiondata.db.station.DBManager;
import com.sh.collectiondata.service.UpZipService;
import com.sh.collectiondata.ui.activity.PointTaskInfoActivity;
import com.sh.collectiondata.ui.activity.PointTaskResultActivity;
import com.sh.collectiondata.ui.activity.task.TaskPocketActivity;
import com.sh.collectiondata.wrapper.StationWrapper;
import com.sh.paipai.R;
import com.sh.paipai.testing.Screens;
import com.sh.paipai.testing.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;


/** A point task claimed through the app's claim call: "no station here" with its three traffic and
 *  surroundings photos, submitted and checked by the server, its audited result opened from my tasks; a save without
 *  those photos is refused. */
@RunWith(RobolectricTestRunner.class)
public class PointTaskTest extends StationTaskTest {

    /**
     * Claims through StationWrapper.lockStation with only taskStationId set, waits until the claim
     * starts a screen, and checks that it is PointTaskInfoActivity. It then builds that screen
     * from the same intent and returns once rv_point has at least one row.
     */
    private PointTaskInfoActivity claimAndOpen(int taskStationId) {
        StopTask wanted = new StopTask();
        wanted.taskStationId = taskStationId;
        new StationWrapper(host).lockStation(wanted);
        StubServer.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(PointTaskInfoActivity.class.getName(), opened.getComponent().getClassName());
        PointTaskInfoActivity screen = Robolectric.buildActivity(PointTaskInfoActivity.class, opened).setup().get();
        StubServer.waitFor(() -> list(screen, R.id.rv_point).getAdapter().getItemCount() > 0);
        return screen;
    }

    @Test
    public void noStationWithItsPhotosIsSubmittedAndChecked() throws Exception {
        PointTaskInfoActivity screen = claimAndOpen(3001);
        onWifi();

        // Ticking "no station" on row 0 raises a dialog; its confirm button accepts the change.
        list(screen, R.id.rv_point).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cb_no_station).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm1).performClick();
        // Runs the posted work from the confirmation before the list is laid out again.
        ShadowLooper.idleMainLooper();
        layOut(screen);
        // Row 1's ib_more is clicked before the grids are looked up; they are searched for only
        // after it.
        list(screen, R.id.rv_point).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ib_more).performClick();
        for (int grid : new int[]{R.id.rv_zxclz, R.id.rv_nxclz, R.id.rv_zbhj}) {
            // Layout is redone each pass, since view holders exist only once laid out and each
            // shot changes the grid.
            layOut(screen);
            RecyclerView photos = list(screen, grid);
            // The last cell of a grid is the one that starts a photo.
            photos.findViewHolderForAdapterPosition(photos.getAdapter().getItemCount() - 1).itemView.performClick();
            fix();
            shoot(screen);
        }
        fix();
        screen.findViewById(R.id.tv_submit).performClick();
        // The confirmation dialog appears only after submit's own checks; the wait needs both the
        // title view and its exact text, because another dialog may be the latest one.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_title1) != null
                && "提交审核确认".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title1)).getText().toString()));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm1).performClick();
        assertEquals("请在我的任务中查看任务提交状态", String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen.isFinishing());

        Intent upload = StubServer.startedService(UpZipService.class);
        // startId 2; the service object is kept so its binder can be handed to the task pocket
        // later.
        UpZipService service = Robolectric.buildService(UpZipService.class, upload).create().startCommand(0, 2).get();
        int id = screen.getTask().id;
        // An uploaded task's row is removed from the local DB, so null marks the upload as done.
        StubServer.waitFor(() -> DBManager.queryStopTaskById(id) == null);
        assertTrue(StubServer.log().stream()
                .anyMatch(l -> l.contains("upload checked: task 3001/") && l.contains("3 photos named")));

        // audited invalid: my tasks, station side, audited tab: the row opens the result with the reason
        StubServer.admin("audit?myId=" + screen.getTask().myId + "&status=0&desc=" + URLEncoder.encode("此处有站台", "UTF-8"));
        // Binding to UpZipService from the pocket screen returns this running service's binder,
        // not a new one.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UpZipService.class), service.onBind(upload));
        TaskPocketActivity pocket = Robolectric.buildActivity(TaskPocketActivity.class).setup().get();
        ((ViewGroup) pocket.findViewById(R.id.sbl_station_line)).getChildAt(1).performClick();
        pocket.findViewById(R.id.tv_commit).performClick();
        ListView audited = pocket.findViewById(R.id.swipe_target);
        waitFor(() -> audited.getAdapter() instanceof StationCommitAdapter && audited.getAdapter().getCount() > 0);
        // getView builds the first audited row outside layout; its details button starts the
        // result screen, whose intent StubServer.started returns.
        audited.getAdapter().getView(0, null, audited).findViewById(R.id.tv_show_details).performClick();
        PointTaskResultActivity result = Robolectric.buildActivity(PointTaskResultActivity.class,
                StubServer.started(pocket, PointTaskResultActivity.class)).setup().get();
        assertEquals("天安门东", ((TextView) result.findViewById(R.id.tv_station_name)).getText().toString());
        assertTrue(String.join("", Screens.shownTexts(result, R.id.tv_reason)).contains("此处有站台"));
    }

    @Test
    public void aSaveWithoutTrafficPhotosIsRefused() {
        // A separate task id, so its claim does not meet task 3001's state.
        PointTaskInfoActivity screen = claimAndOpen(3002);
        screen.findViewById(R.id.tv_save).performClick();
        StubServer.waitFor(() -> "您还未拍摄正向车流照".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // A refused save leaves the screen open.
        assertTrue(!screen.isFinishing());
    }

    private static RecyclerView list(Activity screen, int id) {
        return (RecyclerView) screen.findViewById(id);
    }
}
