package com.sh.collectiondata.station;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.sh.collectiondata.bean.StopTask;
import com.sh.collectiondata.db.station.DBManager;
import com.sh.collectiondata.service.UpZipService;
import com.sh.collectiondata.ui.activity.task.SubwayBaseInfoActivityCopy;
import com.sh.collectiondata.ui.activity.task.SubwayDoTaskActivityCopy;
import com.sh.collectiondata.ui.activity.task.SubwayMapShotActivity;
import com.sh.collectiondata.ui.activity.task.SubwayTaskInfoActivity;
import com.sh.collectiondata.wrapper.SubwayWrapper;
import com.sh.paipai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/** J18 (and J21's old upload path): a subway task claimed through the app's claim call; its base information
 *  (line map, fares, plan, line hours) and both exits (photos of each part, the exit pinned on the map) saved
 *  and shown done; submitted, sent to coll/uploadFile (the task has no version), checked by the server and gone
 *  from the phone. */
@RunWith(RobolectricTestRunner.class)
public class SubwayTaskTest extends StationTaskTest {

    @Test
    public void aSubwayStationAndItsExitsAreCollectedSubmittedAndChecked() throws Exception {
        StopTask wanted = new StopTask();
        wanted.taskStationId = 3004;
        new SubwayWrapper(host).lockSubway(wanted);
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(SubwayTaskInfoActivity.class.getName(), opened.getComponent().getClassName());
        ActivityController<SubwayTaskInfoActivity> controller = Robolectric.buildActivity(SubwayTaskInfoActivity.class, opened).setup();
        SubwayTaskInfoActivity task = controller.get();
        LinearLayout rows = (LinearLayout) task.findViewById(R.id.ll_container);
        waitFor(() -> rows.getChildCount() == 6); // header, the base row, exits A and B, "add exit", the last row

        String[] saved = {"保存西单成功", "保存西单A口成功", "保存西单B口成功"};
        for (int row = 1; row <= 3; row++) {
            layOut(task);
            tap(task, rows.getChildAt(row));
            Intent next = shadowOf(task).getNextStartedActivity();
            if (row == 1) {
                assertEquals(SubwayBaseInfoActivityCopy.class.getName(), next.getComponent().getClassName());
                SubwayBaseInfoActivityCopy base = Robolectric.buildActivity(SubwayBaseInfoActivityCopy.class, next).setup().get();
                waitFor(() -> list(base).getAdapter().getItemCount() == 6); // three maps, the one line's hours, departures, remark
                for (int part = 0; part < 4; part++) {
                    photograph(base, part, 1);
                }
                base.save(null);
            } else {
                assertEquals(SubwayDoTaskActivityCopy.class.getName(), next.getComponent().getClassName());
                ActivityController<SubwayDoTaskActivityCopy> exitController = Robolectric.buildActivity(SubwayDoTaskActivityCopy.class, next).setup();
                SubwayDoTaskActivityCopy exit = exitController.get();
                waitFor(() -> list(exit).getAdapter().getItemCount() == 7); // five photo parts, location, remark
                int[] needed = {1, 4, 1, 1, 1};
                for (int part = 0; part < needed.length; part++) {
                    photograph(exit, part, needed[part]);
                }
                pinOnMap(exit, row == 2 ? new LatLng(39.90712, 116.37378) : new LatLng(39.90779, 116.37501));
                exitController.pause().resume();
                exit.save(null);
            }
            String toast = saved[row - 1];
            waitFor(() -> toast.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
            controller.pause().resume();
            int shown = row;
            waitFor(() -> "已完成".equals(((TextView) rows.getChildAt(shown).findViewById(R.id.tv_info)).getText().toString()));
        }

        onWifi();
        int id = DBManager.queryStopTask(3004).id;
        task.findViewById(R.id.btn_submit).performClick();
        assertEquals("请在我的任务中查看任务提交状态", String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertTrue(task.isFinishing());
        Intent upload;
        do upload = shadowOf(app).getNextStartedService(); while (!UpZipService.class.getName().equals(upload.getComponent().getClassName()));
        Robolectric.buildService(UpZipService.class, upload).create().startCommand(0, 2);
        waitFor(() -> DBManager.queryStopTaskById(id) == null);
        List<String> log = Files.readAllLines(Paths.get("target/stub-server/server.log"));
        int checked = log.size() - 1;
        while (checked >= 0 && !log.get(checked).contains("upload checked: task 3004/")) checked--;
        assertTrue(log.get(checked), log.get(checked).contains("20 photos named"));
        assertTrue(log.get(checked + 1), log.get(checked + 1).contains("/services/coll/uploadFile "));
    }

    /** Takes {@code count} photos for one part of the screen, with the camera cell at the end of its strip. */
    private void photograph(Activity screen, int part, int count) throws Exception {
        for (int i = 0; i < count; i++) {
            layOut(screen);
            RecyclerView strip = (RecyclerView) list(screen).findViewHolderForAdapterPosition(part).itemView.findViewById(R.id.rv_photos);
            strip.findViewHolderForAdapterPosition(strip.getAdapter().getItemCount() - 1).itemView.performClick();
            fix();
            shoot(screen);
        }
    }

    /** The exit's location row opens the map; the user drags it to the exit and confirms the point. */
    private void pinOnMap(SubwayDoTaskActivityCopy exit, LatLng where) {
        layOut(exit);
        list(exit).findViewHolderForAdapterPosition(5).itemView.performClick();
        Intent opened;
        do opened = shadowOf(app).getNextStartedActivity(); while (!SubwayMapShotActivity.class.getName().equals(opened.getComponent().getClassName()));
        SubwayMapShotActivity map = Robolectric.buildActivity(SubwayMapShotActivity.class, opened).setup().get();
        layOut(map);
        ((MapView) map.findViewById(R.id.map_view)).getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(where, 18));
        ShadowLooper.idleMainLooper();
        assertEquals("确认选点", ((TextView) map.findViewById(R.id.btn_confirm)).getText().toString());
        map.findViewById(R.id.btn_confirm).performClick();
        waitFor(map::isFinishing);
    }

    /** A finger's tap on a row of the task screen's list. */
    private static void tap(SubwayTaskInfoActivity task, View row) {
        View list = task.findViewById(R.id.sv_container);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f - list.getScrollY();
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    private static RecyclerView list(Activity screen) {
        return (RecyclerView) screen.findViewById(R.id.rv_list);
    }
}
