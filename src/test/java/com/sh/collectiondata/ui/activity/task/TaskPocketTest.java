/*
 * Drives the task pocket screen under Robolectric against a stub server. Each test logs in through
 * AppSession, claims lines through the same LogicRouter route the task map uses, opens
 * TaskPocketActivity and polls its list until the expected rows are drawn. Rows are read by
 * rendering every adapter position and joining each TextView's text, so assertions match on
 * visible strings such as line names. Before each test external storage is marked mounted and the
 * upload service's binder is registered for binding. After each test the stub server is reset, so
 * claims and releases don't carry over.
 */
package com.sh.collectiondata.ui.activity.task;

import static com.sh.paipai.testing.StubServer.started;
import static com.sh.paipai.testing.StubServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.autonavi.paipai.common.bean.response.BaseResponse;
import com.autonavi.paipai.common.entity.ResponseError;
import com.autonavi.paipai.common.net.RequestCallBack;
import com.autonavi.paipai.common.utils.CommonReqParams;
import com.prinefen.router.logic.LogicRouter;
import com.sh.collectiondata.bean.Busline;
import com.sh.collectiondata.bean.respcontent.BusLineTaskVO;
import com.sh.collectiondata.db.busline.BusLine1DBManager;
import com.sh.collectiondata.net.BuslineRequestManager;
import com.sh.collectiondata.service.UpLineZipServiceHelper;
import com.sh.collectiondata.service.UpZipService;
import com.sh.collectiondata.ui.activity.mine.AppealActivity;
import com.sh.paipai.R;
import com.sh.paipai.testing.AppSession;
import com.sh.paipai.testing.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** My tasks and releasing one, appeals, and the refused release of a line another user holds. */
@RunWith(RobolectricTestRunner.class)
public class TaskPocketTest {

    @Before
    public void mount() {
        // Marked mounted so code that checks the external storage state sees a usable card under
        // Robolectric.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        bindUploadService();
    }

    /** The screen binds the upload service: the host hands out the service's own binder, as a phone does. */
    static void bindUploadService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent up = new Intent(app, UpZipService.class);
        // create() runs the service's onCreate before onBind is asked for its binder. Registering
        // that binder with the shadow application makes a bindService for this component connect
        // to this service object.
        UpZipService service = Robolectric.buildService(UpZipService.class, up).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UpZipService.class), service.onBind(up));
    }

    @After
    public void resetServer() throws Exception {
        // Resets the stub server's state, such as claimed and released lines, so each test starts
        // from the same data.
        StubServer.admin("reset");
    }

    /** Claims a line the way the task map does (route "抢公交任务"); true once it is in the app's database. */
    static void claim(String lineId) {
        Busline line = new Busline();
        line.buslineId = lineId;
        Map<String, Object> map = new HashMap<>();
        map.put("busline", line);
        // A one-element array lets the lambda store the result code, since a captured local must
        // be effectively final. 0 means no answer yet, so waitFor polls until the route's callback
        // sets it.
        int[] code = {0};
        LogicRouter.asynExecute("抢公交任务", map, result -> code[0] = result.code);
        waitFor(() -> code[0] != 0);
        // The route must answer with code 4; any other code fails the calling test here.
        assertEquals(4, code[0]);
    }

    /** The texts of the list's rows, as its adapter draws them. */
    private static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        // The adapter is checked on every pass, so before the screen has set one the result is an
        // empty string and callers' conditions stay false.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter draw a fresh row for position i. Each row ends
            // with a newline, so split("\n") indexes rows by position.
            texts(list.getAdapter().getView(i, null, list), sb);
            sb.append('\n');
        }
        return sb.toString();
    }

    /**
     * Walks the view tree depth first and appends each TextView's text followed by a space;
     * buttons and edit fields count because they extend TextView. Other leaf views add nothing.
     */
    private static void texts(View v, StringBuilder sb) {
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append(' ');
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** Selects the first to-submit row in delete mode and confirms the release. */
    private static void releaseFirst(TaskPocketActivity pocket, ListView list) {
        // The taps follow the screen's flow: enter delete mode, tick the first row, press the
        // batch action, then confirm in the newest dialog, which is the one the batch action
        // opened.
        pocket.findViewById(R.id.iv_delete).performClick();
        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_select).performClick();
        pocket.findViewById(R.id.tv_opreat_many).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
    }

    @Test
    public void listsTheUsersTasksAndReleasesOneWithAComment() {
        AppSession.login("collector01", "pass1234");
        claim("110100052");
        TaskPocketActivity pocket = Robolectric.buildActivity(TaskPocketActivity.class).setup().get();
        ListView list = pocket.findViewById(R.id.swipe_target);
        waitFor(() -> rows(list).contains("52路"));
        // The tab text holds a label and a count on two lines; this test expects the count 4 here.
        assertEquals("已审核\n4", ((TextView) pocket.findViewById(R.id.tv_commit)).getText().toString());

        releaseFirst(pocket, list);
        // The toast reports successes and failures of the batch, so one success and no failure
        // means the release went through.
        waitFor(() -> "成功1条，失败0条".equals(ShadowToast.getTextOfLatestToast()));
        // started(...) gives the intent the pocket screen launched, so the comment page is built
        // with exactly the extras the release passed.
        BuslineDeleteActivity comment = Robolectric.buildActivity(BuslineDeleteActivity.class,
                started(pocket, BuslineDeleteActivity.class)).setup().get();
        assertTrue(comment.getIntent().getStringExtra("h5url").contains("lineId=110100052"));
        WebView page = comment.findViewById(R.id.web_view_delete);
        // The page's JavaScript interface registered as "appeal" is fetched and called directly,
        // as the page script would call it.
        Object bridge = shadowOf(page).getJavascriptInterface("appeal");
        ((BuslineDeleteActivity.JSInterface) bridge).unLockComment("110100052",
                comment.getIntent().getStringExtra("h5url").replaceAll(".*myId=", ""), "站点太远", "done");
        // String.valueOf turns a still-null last URL into "null", so the poll keeps waiting
        // instead of throwing. The answer arrives as a javascript: URL calling the callback named
        // done.
        waitFor(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).startsWith("javascript:done("));
        // The callback URL carries the server's result code, and BUS_LINE_ALERT0000 is the one
        // expected here.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("BUS_LINE_ALERT0000"));

        // the audited tab: the seed's audited lines of this user
        pocket.findViewById(R.id.tv_commit).performClick();
        waitFor(() -> rows(list).contains("特8路") && rows(list).contains("21路"));
    }

    @Test
    public void aLineWhoseUploadFinishesRightAfterItsProgressCountsOnceUnderAudit() throws Exception {
        AppSession.login("collector01", "pass1234");
        claim("110100052");
        TaskPocketActivity pocket = Robolectric.buildActivity(TaskPocketActivity.class).setup().get();
        ListView list = pocket.findViewById(R.id.swipe_target);
        waitFor(() -> rows(list).contains("52路"));
        // The to-submit tab's text ("label\ncount") is read before the upload events so its count
        // can be compared afterwards.
        String before = ((TextView) pocket.findViewById(R.id.tv_need_commit)).getText().toString();
        // the upload service reports progress, then success, on the same task object
        BusLineTaskVO task = BusLine1DBManager.INSTANCE.queryBusLineByUserName("collector01").get(0);
        task.task_status = 1;
        task.percent = 90;
        Thread service = new Thread(() -> {
            UpLineZipServiceHelper.getInstance().onLineProgressListener.onLineProgressChanged(task);
            task.task_status = 50;
            UpLineZipServiceHelper.getInstance().onLineProgressListener.onLineProgressChanged(task);
        });
        service.start();
        // join makes both callbacks finish before the poll starts, so the check sees their
        // combined effect.
        service.join();
        waitFor(() -> !rows(list).contains("52路"));
        // The count must grow by exactly one although two callbacks arrived. For a before text of
        // "待审核\n3" the expected text is "待审核\n4".
        assertEquals("待审核\n" + (Integer.parseInt(before.split("\n")[1]) + 1),
                ((TextView) pocket.findViewById(R.id.tv_need_commit)).getText().toString());
    }

    @Test
    public void filtersTheAuditedStationsByLabel() {
        AppSession.login("collector01", "pass1234");
        TaskPocketActivity pocket = Robolectric.buildActivity(TaskPocketActivity.class).setup().get();
        ((ViewGroup) pocket.findViewById(R.id.sbl_station_line)).getChildAt(1).performClick(); // 公交站
        pocket.findViewById(R.id.tv_commit).performClick();
        ListView list = pocket.findViewById(R.id.swipe_target);
        waitFor(() -> rows(list).contains("东四十条") && rows(list).contains("北新桥"));

        pocket.findViewById(R.id.rb_label_invalid).performClick(); // 无效
        assertFalse(((RadioButton) pocket.findViewById(R.id.rb_label_all)).isChecked());
        // the server filters by the status sent: 0 is invalid
        waitFor(() -> !rows(list).contains("东四十条"));
        assertTrue(rows(list).contains("北新桥"));
    }

    @Test
    public void appealsAnAuditedLineAndSeesItInTheAppealList() {
        AppSession.login("collector01", "pass1234");
        TaskPocketActivity pocket = Robolectric.buildActivity(TaskPocketActivity.class).setup().get();
        pocket.findViewById(R.id.tv_commit).performClick();
        ListView list = pocket.findViewById(R.id.swipe_target);
        waitFor(() -> rows(list).contains("113路"));
        // Each row is drawn fresh and matched by position against the row texts, so the appeal
        // button tapped is the one in the row showing 113路.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (rows(list).split("\n")[i].contains("113路")) {
                row.findViewById(R.id.tv_appeal).performClick();
            }
        }
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_no_line_remark)).setText("轨迹是完整的");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_no_line_save).performClick();
        waitFor(() -> "申诉提交成功".equals(ShadowToast.getTextOfLatestToast()));

        pocket.findViewById(R.id.tv_my_appeal).performClick();
        AppealActivity appeals = Robolectric.buildActivity(AppealActivity.class,
                started(pocket, AppealActivity.class)).setup().get();
        // The appeal screen's ListView is nested inside a PullEffectView and is taken from that
        // widget.
        ListView appealList = ((com.sh.collectiondata.ui.widget.PullEffectView) appeals.findViewById(R.id.listview)).getListView();
        waitFor(() -> rows(appealList).contains("轨迹是完整的"));
        assertTrue(rows(appealList).contains("新增出入口未计入"));
    }

    @Test
    public void releasingALineAnotherUserNowHoldsIsRefused() {
        AppSession.login("collector01", "pass1234");
        claim("110100902");
        // released elsewhere (e.g. on another phone: the app's release call), then taken by collector02
        String[] answer = {null};
        Map<String, String> p = CommonReqParams.getBaseParams();
        p.put("userName", "collector01");
        p.put("lineId", "110100902");
        p.put("deviceInfo", "");
        // myId comes from the claimed task stored in the app's database, tying the release to this
        // claim.
        p.put("myId", BusLine1DBManager.INSTANCE.queryBusLineByUserName("collector01").get(0).taskMyId);
        BuslineRequestManager.busUnLockTask(p, new RequestCallBack<BaseResponse>() {
            public void successCallBack(BaseResponse r) { answer[0] = r.code; }
            public void failedCallBack(ResponseError e) { answer[0] = e.msg; }
        });
        waitFor(() -> answer[0] != null);
        assertEquals("BUS_LINE_ALERT0010", answer[0]);
        AppSession.login("collector02", "word5678");
        // With collector02 holding the line, collector01's later release from the pocket screen is
        // the refused case.
        claim("110100902");

        AppSession.login("collector01", "pass1234");
        TaskPocketActivity pocket = Robolectric.buildActivity(TaskPocketActivity.class).setup().get();
        ListView list = pocket.findViewById(R.id.swipe_target);
        waitFor(() -> rows(list).contains("特2路"));
        releaseFirst(pocket, list);
        waitFor(() -> "任务删除失败".equals(ShadowToast.getTextOfLatestToast()));
        // The refused release leaves the row in the list, and the toast reports the deletion
        // failure.
        assertTrue(rows(list).contains("特2路"));
    }
}
