/*
 * Drives a subway station task end to end through the real activities, building each next screen
 * from the intent the previous one started. The main test claims the station, fills its base
 * information and both exits row by row, then submits on Wi-Fi. It runs the upload service by hand
 * and reads the stub server's log for the check it made. The departure tests share the path claim,
 * openBaseInformation, addDeparture and openDeparture, then assert on the departure list, the
 * stored JSON and the task's tables. Helpers call layOut before looking up view holders, because
 * only laid-out rows have holders.
 */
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.sh.collectiondata.bean.Depart;
import com.sh.collectiondata.bean.StopBoard;
import com.sh.collectiondata.bean.StopTask;
import com.sh.collectiondata.db.station.DBManager;
import com.sh.collectiondata.service.UpZipService;
import com.sh.collectiondata.ui.activity.task.DepartInfoActivity;
import com.sh.collectiondata.ui.activity.task.SubwayBaseInfoActivityCopy;
import com.sh.collectiondata.ui.activity.task.SubwayDepartActivity;
import com.sh.collectiondata.ui.activity.task.SubwayDoTaskActivityCopy;
import com.sh.collectiondata.ui.activity.task.SubwayMapShotActivity;
import com.sh.collectiondata.ui.activity.task.SubwayTaskInfoActivity;
import com.sh.collectiondata.ui.widget.FlowingTags;
import com.sh.collectiondata.wrapper.SubwayWrapper;
import com.sh.paipai.R;
import com.sh.paipai.testing.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** A subway task (sent by the old upload path) claimed through the app's claim call; its base information
 *  (line map, fares, plan, line hours, a departure) and both exits (photos of each part, the exit pinned on the map) saved
 *  and shown done; submitted, sent to coll/uploadFile (the task has no version), checked by the server and gone
 *  from the phone. */
@RunWith(RobolectricTestRunner.class)
public class SubwayTaskTest extends StationTaskTest {

    @Test
    public void aSubwayStationAndItsExitsAreCollectedSubmittedAndChecked() throws Exception {
        // The controller is kept so the task screen can be paused and resumed after each save to
        // show the new row state.
        ActivityController<SubwayTaskInfoActivity> controller = claim();
        SubwayTaskInfoActivity task = controller.get();
        // Child 0 is the header, 1 the base row, and 2 and 3 the exits, as the count check in
        // claim() lists them.
        LinearLayout rows = (LinearLayout) task.findViewById(R.id.ll_container);

        // The toast expected after saving each row, indexed by row - 1.
        String[] saved = {"保存西单成功", "保存西单A口成功", "保存西单B口成功"};
        for (int row = 1; row <= 3; row++) {
            layOut(task);
            // Taps with touch events dispatched to the scroll view rather than performClick, so
            // the touch lands on whatever row lies under the point.
            tap(task.findViewById(R.id.sv_container), rows.getChildAt(row));
            // The row's click starts the next screen. Its intent is read from the task's shadow
            // and built as a separate activity.
            Intent next = shadowOf(task).getNextStartedActivity();
            if (row == 1) {
                assertEquals(SubwayBaseInfoActivityCopy.class.getName(), next.getComponent().getClassName());
                SubwayBaseInfoActivityCopy base = Robolectric.buildActivity(SubwayBaseInfoActivityCopy.class, next).setup().get();
                waitFor(() -> list(base).getAdapter().getItemCount() == 6); // three maps, the one line's hours, departures, remark
                // Positions 0 to 3 (the three maps and the line's hours) get one photo each.
                // Position 4, the departures row, is filled by addDeparture.
                for (int part = 0; part < 4; part++) {
                    photograph(base, part, 1);
                }
                SubwayDepartActivity departs = addDeparture(base).get();
                // clickBack gets a null view. The assertion shows it finishes the departures
                // screen.
                departs.clickBack(null);
                assertTrue(departs.isFinishing());
                base.save(null);
            } else {
                assertEquals(SubwayDoTaskActivityCopy.class.getName(), next.getComponent().getClassName());
                ActivityController<SubwayDoTaskActivityCopy> exitController = Robolectric.buildActivity(SubwayDoTaskActivityCopy.class, next).setup();
                SubwayDoTaskActivityCopy exit = exitController.get();
                // Waits until the adapter has loaded all seven rows.
                waitFor(() -> list(exit).getAdapter().getItemCount() == 7); // five photo parts, location, remark
                // Photos per exit part: part 1 needs four and the rest one each, 8 per exit.
                int[] needed = {1, 4, 1, 1, 1};
                for (int part = 0; part < needed.length; part++) {
                    photograph(exit, part, needed[part]);
                }
                // Row 2 is exit A and row 3 exit B, each pinned at its own point.
                pinOnMap(exit, row == 2 ? new LatLng(39.90712, 116.37378) : new LatLng(39.90779, 116.37501));
                // Puts the exit screen through onPause and onResume after the map screen finished,
                // before save.
                exitController.pause().resume();
                exit.save(null);
            }
            // Copied into an effectively final local so the lambda can read it.
            String toast = saved[row - 1];
            waitFor(() -> toast.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
            // After the pause and resume, the wait polls until the saved row's tv_info reads 已完成.
            controller.pause().resume();
            // The loop variable can't be captured by the lambda, so it is copied into an
            // effectively final local.
            int shown = row;
            waitFor(() -> "已完成".equals(((TextView) rows.getChildAt(shown).findViewById(R.id.tv_info)).getText().toString()));
        }

        // Wi-Fi is set before the submit click.
        onWifi();
        // The local id is read while the task row still exists. After the upload,
        // queryStopTaskById(id) returns null.
        int id = DBManager.queryStopTask(3004).id;
        task.findViewById(R.id.btn_submit).performClick();
        assertEquals("请在我的任务中查看任务提交状态", String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertTrue(task.isFinishing());
        // Robolectric doesn't run started services by itself, so the UpZipService intent the
        // submit started is taken and the service started by hand.
        Intent upload = StubServer.startedService(UpZipService.class);
        Robolectric.buildService(UpZipService.class, upload).create().startCommand(0, 2);
        // The task row disappearing from the database is the sign the upload finished.
        waitFor(() -> DBManager.queryStopTaskById(id) == null);
        List<String> log = StubServer.log();
        // Scans back from the log's end for the newest check line for task 3004. Its neighbours
        // are then read relative to it.
        int checked = log.size() - 1;
        while (checked >= 0 && !log.get(checked).contains("upload checked: task 3004/")) checked--;
        // 21 photos = 4 on the base, 1 on the departure, and 8 on each of the two exits
        // (1+4+1+1+1).
        assertTrue(log.get(checked), log.get(checked).contains("21 photos named"));
        // The line before the check shows the departure as sent, with the remark set in
        // addDeparture.
        assertTrue(log.get(checked - 1), log.get(checked - 1).endsWith(
                "departures: 线路:1号线 时间:工作日 时段:早高峰 07:00-09:00间隔:4; interval remark: 早高峰加开区间车"));
        // The line after the check is the request that reached coll/uploadFile.
        assertTrue(log.get(checked + 1), log.get(checked + 1).contains("/services/coll/uploadFile "));
    }

    /** Departures: the base information's departures row opens the line's departures; one (weekdays, morning
     *  peak, 07:00-09:00, every 4 minutes, a photo and a remark) is added, then opened and changed to 07:00-09:30 every
     *  5 minutes; the list shows it, and the task's tables hold it with its photo and the remark. */
    @Test
    public void aDepartureIsAddedFromTheBaseInformationAndEdited() throws Exception {
        SubwayBaseInfoActivityCopy base = openBaseInformation();
        ActivityController<SubwayDepartActivity> departController = addDeparture(base);
        SubwayDepartActivity departs = departController.get();
        LinearLayout rows = (LinearLayout) departs.findViewById(R.id.ll_container);
        // After one departure is added, the list has two children, and child 0 shows that
        // departure's heading.
        assertEquals(2, rows.getChildCount());
        assertEquals("线路发车间隔(早高峰)", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_depart_id)).getText().toString());
        // tv_start reads 00:00 after the save, even though 07:00 had been picked.
        assertEquals("00:00", ((TextView) departs.findViewById(R.id.tv_start)).getText().toString());

        DepartInfoActivity info = openDeparture(departs);
        assertEquals("发车时间间隔(早高峰)", ((TextView) info.findViewById(R.id.tv_name)).getText().toString());
        // The interval 4 set in addDeparture is loaded back into the edit screen.
        assertEquals("4", ((EditText) info.findViewById(R.id.et_depart)).getText().toString());
        // Only the end changes, to 09:30. The start stays 07:00, which gives "07:00-09:30" in the
        // stored JSON.
        setTime(info, R.id.tv_end, 9, 30);
        ((EditText) info.findViewById(R.id.et_depart)).setText("5");
        info.save(null);
        assertEquals("保存发车时间间隔成功", ShadowToast.getTextOfLatestToast());
        assertTrue(info.isFinishing());

        // Keeps the first row's view so the wait can tell when the list has been rebuilt after the
        // resume.
        View before = rows.getChildAt(0);
        departController.pause().resume();
        waitFor(() -> rows.getChildAt(0) != before);
        assertEquals(2, rows.getChildCount());
        assertEquals("线路发车间隔(早高峰)", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_depart_id)).getText().toString());
        int id = DBManager.queryStopTask(3004).id;
        List<Depart> stored = DBManager.queryDepartByStopTaskId(id);
        assertEquals(1, stored.size());
        // Each departure is stored as a JSON string with line, time, a peak object (name and time
        // span) and the interval as depart.
        JSONObject saved = new JSONObject(stored.get(0).getInfo());
        assertEquals("1号线", saved.getString("line"));
        assertEquals("工作日", saved.getString("time"));
        assertEquals("早高峰", saved.getJSONObject("peak").getString("name"));
        assertEquals("07:00-09:30", saved.getJSONObject("peak").getString("time"));
        assertEquals(5, saved.getInt("depart"));
        // The one photo taken in addDeparture is stored against this departure's id.
        assertEquals(1, DBManager.queryStopDepartPhotoByStopTaskId(id, stored.get(0).getId()).size());
        // The departures remark is kept in the task's board with subwayInfoType 0, as a JSON
        // remark under depart_remark.
        StopBoard board = DBManager.queryStopBoard(id).stream().filter(b -> b.subwayInfoType == 0).findFirst().get();
        assertEquals("早高峰加开区间车", new JSONObject(board.remark).getString("depart_remark"));
    }

    /** A departure added for the off-peak (平峰) is opened, given a new interval and saved; opened again, it still
     *  has 平峰 chosen. */
    @Test
    public void anOffPeakDepartureStillShowsItsPeakWhenOpenedAgain() throws Exception {
        SubwayBaseInfoActivityCopy base = openBaseInformation();
        // Peak tag 2 is the third child of ft_peak.
        ActivityController<SubwayDepartActivity> departController = addDeparture(base, 2); // 平峰
        LinearLayout rows = (LinearLayout) departController.get().findViewById(R.id.ll_container);

        DepartInfoActivity info = openDeparture(departController.get());
        ((EditText) info.findViewById(R.id.et_depart)).setText("5");
        info.save(null);
        assertEquals("保存发车时间间隔成功", ShadowToast.getTextOfLatestToast());
        // Keeps the current first row so the wait notices when the list rebuilds.
        View before = rows.getChildAt(0);
        departController.pause().resume();
        waitFor(() -> rows.getChildAt(0) != before);

        DepartInfoActivity again = openDeparture(departController.get());
        // The first tag from getFlowingTag() is checked. trim drops padding around the label.
        assertEquals("平峰", ((FlowingTags) again.findViewById(R.id.ft_peak)).getFlowingTag().get(0).getTag().trim());
    }

    /**
     * Peak tag 0 is the one addDeparture's comment names as the morning peak.
     */
    private ActivityController<SubwayDepartActivity> addDeparture(SubwayBaseInfoActivityCopy base) throws Exception {
        return addDeparture(base, 0);
    }

    /** The base information's departures row opens the line's departures; one is added there (weekdays, morning
     *  peak unless another peak tag is given, 07:00-09:00, every 4 minutes, a photo) with a remark for the departures. */
    private ActivityController<SubwayDepartActivity> addDeparture(SubwayBaseInfoActivityCopy base, int peak) throws Exception {
        layOut(base);
        // Position 4 of the base list is the departures row.
        list(base).findViewHolderForAdapterPosition(4).itemView.performClick();
        Intent opened;
        // Skips started intents until one names SubwayDepartActivity, passing over intents with no
        // component. If the queue runs out, the null intent ends the test with a
        // NullPointerException.
        do opened = shadowOf(app).getNextStartedActivity(); while (opened.getComponent() == null
                || !SubwayDepartActivity.class.getName().equals(opened.getComponent().getClassName()));
        ActivityController<SubwayDepartActivity> controller = Robolectric.buildActivity(SubwayDepartActivity.class, opened).setup();
        SubwayDepartActivity departs = controller.get();
        ((FlowingTags) departs.findViewById(R.id.ft_time)).getChildAt(1).performClick(); // 工作日
        ((FlowingTags) departs.findViewById(R.id.ft_peak)).getChildAt(peak).performClick();
        // Start 07:00 and end 09:00, the span the main test finds in the uploaded departures.
        setTime(departs, R.id.tv_start, 7, 0);
        setTime(departs, R.id.tv_end, 9, 0);
        ((EditText) departs.findViewById(R.id.et_depart)).setText("4");
        // Feeds a location fix before the photo, as photograph() does.
        fix();
        layOut(departs);
        RecyclerView strip = (RecyclerView) departs.findViewById(R.id.rv_depart);
        // The camera cell is the strip's last item.
        strip.findViewHolderForAdapterPosition(strip.getAdapter().getItemCount() - 1).itemView.performClick();
        shoot(departs);
        ((EditText) departs.findViewById(R.id.et_remark)).setText("早高峰加开区间车");
        departs.save(null);
        // The save is confirmed by its toast before the controller goes back to the caller.
        assertEquals("保存线路发车间隔成功", ShadowToast.getTextOfLatestToast());
        return controller;
    }

    /** A claimed subway task's base information row opens its screen, which lists its six rows. */
    private SubwayBaseInfoActivityCopy openBaseInformation() throws Exception {
        SubwayTaskInfoActivity task = claim().get();
        layOut(task);
        // Child 1 of the task's rows is the base information row.
        tap(task.findViewById(R.id.sv_container), ((LinearLayout) task.findViewById(R.id.ll_container)).getChildAt(1));
        SubwayBaseInfoActivityCopy base = Robolectric.buildActivity(SubwayBaseInfoActivityCopy.class, shadowOf(task).getNextStartedActivity()).setup().get();
        // Waits for the adapter to load all six rows before the screen is used.
        waitFor(() -> list(base).getAdapter().getItemCount() == 6);
        return base;
    }

    /** The user taps the first departure in the list and its screen opens. */
    private DepartInfoActivity openDeparture(SubwayDepartActivity departs) {
        layOut(departs);
        // Child 0 of the departures list is the first departure.
        tap(departs.findViewById(R.id.sv_container), ((LinearLayout) departs.findViewById(R.id.ll_container)).getChildAt(0));
        return Robolectric.buildActivity(DepartInfoActivity.class, shadowOf(departs).getNextStartedActivity()).setup().get();
    }

    /** Claims the subway station 西单 through the app's claim call and opens the task screen it starts. */
    private ActivityController<SubwayTaskInfoActivity> claim() {
        // Only taskStationId is set on the row handed to lockSubway.
        StopTask wanted = new StopTask();
        wanted.taskStationId = 3004;
        new SubwayWrapper(host).lockSubway(wanted);
        // The claim answers asynchronously. Peeking leaves the intent queued for the next line to
        // take.
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(SubwayTaskInfoActivity.class.getName(), opened.getComponent().getClassName());
        ActivityController<SubwayTaskInfoActivity> controller = Robolectric.buildActivity(SubwayTaskInfoActivity.class, opened).setup();
        LinearLayout rows = (LinearLayout) controller.get().findViewById(R.id.ll_container);
        waitFor(() -> rows.getChildCount() == 6); // header, the base row, exits A and B, "add exit", the last row
        return controller;
    }

    /** The user taps a time label, turns the selector's wheels and confirms. */
    private static void setTime(Activity screen, int label, int hour, int minute) {
        // Both time labels open the same ts_time selector, whose wheels are set and confirmed
        // here.
        screen.findViewById(label).performClick();
        View selector = screen.findViewById(R.id.ts_time);
        ((NumberPicker) selector.findViewById(R.id.np_hour)).setValue(hour);
        ((NumberPicker) selector.findViewById(R.id.np_min)).setValue(minute);
        selector.findViewById(R.id.tv_time_confirm).performClick();
    }

    /** Takes {@code count} photos for one part of the screen, with the camera cell at the end of its strip. */
    private void photograph(Activity screen, int part, int count) throws Exception {
        // The strip and its last cell are looked up afresh for every shot, after a new layout.
        for (int i = 0; i < count; i++) {
            layOut(screen);
            // The part's row in the screen's list holds its own photo strip, rv_photos.
            RecyclerView strip = (RecyclerView) list(screen).findViewHolderForAdapterPosition(part).itemView.findViewById(R.id.rv_photos);
            strip.findViewHolderForAdapterPosition(strip.getAdapter().getItemCount() - 1).itemView.performClick();
            fix();
            shoot(screen);
        }
    }

    /** The exit's location row opens the map; the user drags it to the exit and confirms the point. */
    private void pinOnMap(SubwayDoTaskActivityCopy exit, LatLng where) {
        layOut(exit);
        // Position 5 of the exit's list is the location row.
        list(exit).findViewHolderForAdapterPosition(5).itemView.performClick();
        Intent opened;
        // Reads from the application's shadow and skips intents until the map screen's.
        do opened = shadowOf(app).getNextStartedActivity(); while (!SubwayMapShotActivity.class.getName().equals(opened.getComponent().getClassName()));
        SubwayMapShotActivity map = Robolectric.buildActivity(SubwayMapShotActivity.class, opened).setup().get();
        layOut(map);
        ((MapView) map.findViewById(R.id.map_view)).getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(where, 18));
        ShadowLooper.idleMainLooper();
        assertEquals("确认选点", ((TextView) map.findViewById(R.id.btn_confirm)).getText().toString());
        map.findViewById(R.id.btn_confirm).performClick();
        // The map screen finishing shows the confirm click was accepted.
        waitFor(map::isFinishing);
    }

    /** A finger's tap on a row of a screen's sliding list. */
    private static void tap(View list, View row) {
        // The row's centre in the list's coordinates: the row's position minus the scroll offset.
        // For example, top 300, height 120 and scrollY 0 give y = 360.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f - list.getScrollY();
        // DOWN and UP at one point, 50 ms apart, well inside the platform's long-press timeout, so
        // it counts as a tap.
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Every screen driven here keeps its main list under rv_list.
     */
    private static RecyclerView list(Activity screen) {
        return (RecyclerView) screen.findViewById(R.id.rv_list);
    }
}
