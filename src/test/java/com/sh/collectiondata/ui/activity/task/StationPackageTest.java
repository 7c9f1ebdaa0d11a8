/*
 * Tests a station package from the task map. grab binds the upload service and logs in. It then
 * queries all tasks around Tiananmen as the task map does, stores the seed's "前门悬赏包" package as
 * the current one, and grabs it from the package screen. pocketStations opens my tasks on the
 * station side once the package is listed. One test checks the map markers and the refusal to
 * submit unfinished stations. The other releases the package and calls the comment page's
 * JavaScript bridge directly, checking the callback it loads. The @After reset frees the package
 * on the server for the next test.
 */
package com.sh.collectiondata.ui.activity.task;

import static com.sh.paipai.testing.StubServer.started;
import static com.sh.paipai.testing.StubServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.entity.ResponseError;
import com.autonavi.paipai.common.net.RequestCallBack;
import com.autonavi.paipai.common.utils.CommonReqParams;
import com.sh.collectiondata.bean.StopTask;
import com.sh.collectiondata.bean.response.ResponseQueryAllTask;
import com.sh.collectiondata.net.MainRequestManager;
import com.sh.collectiondata.service.UpZipService;
import com.sh.collectiondata.ui.activity.common.H5UnLockCommentActivity;
import com.sh.collectiondata.utils.StationPrefUtils;
import com.sh.paipai.R;
import com.sh.paipai.testing.AppSession;
import com.sh.paipai.testing.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Map;

/** A station package from the task map is grabbed, seen on the map, and listed in my tasks with its screen. */
@RunWith(RobolectricTestRunner.class)
public class StationPackageTest {

    @After
    public void resetServer() throws Exception {
        // Grabbing changes server state, so the reset lets the next test grab the same package
        // again.
        StubServer.admin("reset");
    }

    /** Grabs the seed's package as the task map's card and the package screen do; returns the package screen. */
    private static StationTaskSubActivity grab() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        Intent up = new Intent(app, UpZipService.class);
        UpZipService service = Robolectric.buildService(UpZipService.class, up).create().get();
        // Registering the built service's binder means the app's bindService calls for
        // UpZipService get this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UpZipService.class), service.onBind(up));
        AppSession.login("collector01", "pass1234");

        // the task map's query around the user; its card stores a package and opens the package screen
        Map<String, String> params = CommonReqParams.getBaseParams();
        params.put("pointX", "116.397428");
        params.put("pointY", "39.90923");
        params.put("isList", "0");
        params.put("adcode", ConApplication.getUserInfo().adcode);
        params.put("keyName", "");
        // The slot holds either the response or the error; on an error, the cast below throws a
        // ClassCastException and the test fails there.
        Object[] answer = new Object[1];
        MainRequestManager.queryAllTask(params, new RequestCallBack<ResponseQueryAllTask>() {
            public void successCallBack(ResponseQueryAllTask r) { answer[0] = r; }
            public void failedCallBack(ResponseError e) { answer[0] = e; }
        });
        waitFor(() -> answer[0] != null);
        StopTask pkg = null;
        // The loop keeps the last station with a positive pId and this package name; if none
        // matches, pkg stays null.
        for (StopTask st : ((ResponseQueryAllTask) answer[0]).data.stationlist) {
            if (st.pId > 0 && "前门悬赏包".equals(st.pkgName)) {
                pkg = st;
            }
        }
        // The package screen is built without an intent, and the title check below shows it reads
        // this stored package.
        StationPrefUtils.putCurrentPkgTask(ConApplication.context, pkg);
        StationTaskSubActivity sub = Robolectric.buildActivity(StationTaskSubActivity.class).setup().get();
        assertEquals("前门悬赏包", ((TextView) sub.findViewById(R.id.tv_name)).getText().toString());
        sub.findViewById(R.id.btn_handle).performClick();
        // Both conditions are needed: the toast confirms the grab, and the button label "提交" shows
        // the screen has switched to its submit state.
        waitFor(() -> "抢占成功".equals(ShadowToast.getTextOfLatestToast())
                && "提交".equals(((TextView) sub.findViewById(R.id.btn_handle)).getText().toString()));
        return sub;
    }

    /** The station side of my tasks, once it lists the grabbed package. */
    private static TaskPocketActivity pocketStations() {
        TaskPocketActivity pocket = Robolectric.buildActivity(TaskPocketActivity.class).setup().get();
        ((ViewGroup) pocket.findViewById(R.id.sbl_station_line)).getChildAt(1).performClick();
        ListView list = pocket.findViewById(R.id.swipe_target);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return pocket;
    }

    @Test
    public void grabPackageSeeItOnTheMapAndInMyTasks() {
        StationTaskSubActivity sub = grab();
        ListView subList = sub.findViewById(R.id.swipe_target);
        // The package screen's row count gives the number of stations that the later toasts and
        // markers must match.
        int stations = subList.getAdapter().getCount();
        // With the button now reading "提交", a click is refused while stations are still
        // unfinished, and the toast gives their count.
        sub.findViewById(R.id.btn_handle).performClick();
        assertEquals("您的任务包中还有" + stations + "个任务未完成", ShadowToast.getTextOfLatestToast());

        sub.findViewById(R.id.iv_look_map).performClick();
        LookTaskMapActivity map = Robolectric.buildActivity(LookTaskMapActivity.class,
                started(sub, LookTaskMapActivity.class)).setup().get();
        assertEquals("前门悬赏包", ((TextView) map.findViewById(R.id.tv_title)).getText().toString());
        // One marker per station of the package on the map.
        assertEquals(stations, ((MapView) map.findViewById(R.id.map_view)).getMap().getMapScreenMarkers().size());

        // my tasks, station side: the package row opens the package screen, which refuses to submit it uncollected
        TaskPocketActivity pocket = pocketStations();
        ListView list = pocket.findViewById(R.id.swipe_target);
        // The row is built through the adapter, so its click works whether or not the list has
        // laid it out.
        list.getAdapter().getView(0, null, list).performClick();
        TaskPackageInfoActivity info = Robolectric.buildActivity(TaskPackageInfoActivity.class,
                started(pocket, TaskPackageInfoActivity.class)).setup().get();
        ListView tasks = info.findViewById(R.id.listView);
        waitFor(() -> tasks.getAdapter() != null && tasks.getAdapter().getCount() == stations);
        info.findViewById(R.id.btn_submit).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("您的任务包中还有" + stations + "个任务"));
    }

    /** Releasing the package from my tasks frees it on the server and opens the comment page. */
    @Test
    public void releasePackageFromMyTasksWithAComment() throws Exception {
        grab();
        TaskPocketActivity pocket = pocketStations();
        ListView list = pocket.findViewById(R.id.swipe_target);
        // Delete mode has to be turned on first; then the first row is selected, the batch action
        // runs, and the dialog is confirmed.
        pocket.findViewById(R.id.iv_delete).performClick();
        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_select).performClick();
        pocket.findViewById(R.id.tv_opreat_many).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        // The toast reports one release done and none failed.
        waitFor(() -> "成功1条，失败0条".equals(ShadowToast.getTextOfLatestToast()));

        H5UnLockCommentActivity comment = Robolectric.buildActivity(H5UnLockCommentActivity.class,
                started(pocket, H5UnLockCommentActivity.class)).setup().get();
        WebView page = comment.findViewById(R.id.ac_h5unlockcomment_WV);
        // The greedy .* removes everything up to the last "myId=", so "...?a=1&myId=42" leaves
        // "42".
        String myIds = comment.getIntent().getStringExtra("h5url").replaceAll(".*myId=", "");
        // the page's text box calls the bridge as the page does
        Object bridge = shadowOf(page).getJavascriptInterface("appeal");
        // Reflection with setAccessible reaches the bridge method whatever access its class has.
        Method send = bridge.getClass().getMethod("unLockComment", String.class, String.class, String.class, String.class);
        send.setAccessible(true);
        send.invoke(bridge, myIds, myIds, "离家太远", "done");
        // The bridge answers by loading a javascript: URL that calls the named callback, here
        // done.
        waitFor(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).startsWith("javascript:done("));
        // The callback's argument must carry BS_CODE0000, the code the server returns for the
        // accepted release.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("BS_CODE0000"));
    }
}
