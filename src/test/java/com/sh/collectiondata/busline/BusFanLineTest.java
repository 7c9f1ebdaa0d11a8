/*
 * Runs a bus-fan flow across four screens, each built by Robolectric from the intent the previous
 * one started, with StubServer.waitFor polling for the asynchronous results. The line tables are
 * cleared and a user is logged in before the main tabs are built; the first row of the task map's
 * list is claimed and its name kept, and that name must reappear on the bus-fan screen and on the
 * error screen. After the check is submitted, LineRun.upload builds my tasks and the upload
 * service. The test ends when the line's status reaches 50, the zip service has stopped, and the
 * stub server's log records the completed zip with the check's values.
 */
package com.sh.collectiondata.busline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.sh.collectiondata.service.UpLineZipServiceHelper;
import com.sh.collectiondata.ui.activity.MainTabActivity2;
import com.sh.collectiondata.ui.activity.task.BusFanDoTaskActivity;
import com.sh.collectiondata.ui.activity.task.BusFanLineErrorActivity;
import com.sh.collectiondata.ui.activity.task.TaskPocketActivity;
import com.sh.collectiondata.ui.fragment.TaskMapTabTest;
import com.sh.collectiondata.ui.fragment.TaskTabTest;
import com.sh.collectiondata.ui.widget.TaskMapItemView;
import com.sh.paipai.R;
import com.sh.paipai.testing.AppSession;
import com.sh.paipai.testing.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A bus fan claims a line in the line task tab, sees it on the bus-fan screen, checks it, and it is uploaded. */
@RunWith(RobolectricTestRunner.class)
public class BusFanLineTest extends TaskTabTest {

    @Test
    public void claimedLineIsShownCheckedAndUploaded() throws Exception {
        // Clears rows left by earlier tests, since the database helper is static and the server
        // reuses the same my-ids after a reset.
        LineRun.freshLineTables();
        AppSession.login("busfan03", "fans9012");
        MainTabActivity2 main = mainTabsAtSeed();
        // Switches to the line task tab; its rows load from the server, so the next step waits for
        // a non-empty list.
        main.findViewById(R.id.lay_task).performClick();
        StubServer.waitFor(() -> !TaskMapTabTest.rows(main.mTaskMapFragment.getView()).isEmpty());
        TaskMapItemView row = TaskMapTabTest.rows(main.mTaskMapFragment.getView()).get(0);
        String name = ((TextView) row.findViewById(R.id.tv_task_name)).getText().toString();
        // Tapping the row's task button claims the line and starts the bus-fan screen, whose
        // intent StubServer.started finds.
        row.findViewById(R.id.tv_task).performClick();

        Intent shown = StubServer.started(main, BusFanDoTaskActivity.class);
        BusFanDoTaskActivity fan = Robolectric.buildActivity(BusFanDoTaskActivity.class, shown).setup().get();
        TextView lineName = fan.findViewById(R.id.tv_line_name);
        StubServer.waitFor(() -> lineName.getText().length() > 0);
        assertEquals(name, lineName.getText().toString());
        // each of the line's four stops: its name label and its dot
        MapView map = fan.findViewById(R.id.mv_container);
        // At least rather than exactly eight, so that markers other than the stops' do not fail
        // the wait.
        StubServer.waitFor(() -> map.getMap().getMapScreenMarkers().size() >= 8);

        // 线路有误: the line is right, judged by riding it; 提交
        fan.findViewById(R.id.tv_error).performClick();
        BusFanLineErrorActivity error = Robolectric.buildActivity(BusFanLineErrorActivity.class,
                StubServer.started(fan, BusFanLineErrorActivity.class)).setup().get();
        StubServer.waitFor(() -> name.equals(((TextView) error.findViewById(R.id.tv_line_name)).getText().toString()));
        ((CheckBox) error.findViewById(R.id.cb_line_correct)).setChecked(true);
        ((CheckBox) error.findViewById(R.id.cb_judge_goever)).setChecked(true);
        // Called directly with a null view, as the click handler would call it.
        error.submit(null);
        // The error screen finishes after the submit; the toast is read only after that.
        StubServer.waitFor(error::isFinishing);
        assertEquals("任务正在提交，请在我的任务查看详情", ShadowToast.getTextOfLatestToast());

        // The bus-fan screen's intent carries the task's myId, which names the zip in the server
        // log.
        String myId = shown.getStringExtra("myId");
        // My tasks is built from a new intent rather than one the error screen started; upload
        // also creates and starts the upload service.
        new LineRun().upload(new Intent(app, TaskPocketActivity.class));
        // fanStatus gives -1 while the upload thread has the database closed, so the wait keeps
        // polling then; the zip service must also have stopped before the log is read.
        StubServer.waitFor(() -> LineRun.fanStatus(myId) == 50
                && !UpLineZipServiceHelper.getInstance().isRunning);
        // A single log line must both name this task's zip as complete with a matching md5 and end
        // with the check's collResult and judgeWay.
        assertTrue(StubServer.log().stream().anyMatch(l -> l.contains("_" + myId + ".zip: complete, md5 ok")
                && l.endsWith("bus fan's check: collResult 1, judgeWay 2")));
    }
}
