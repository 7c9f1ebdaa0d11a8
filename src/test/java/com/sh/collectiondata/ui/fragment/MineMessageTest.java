/*
 * Sends JPush custom-message broadcasts to the app and checks that they appear on the message
 * screen. It opens, deletes and expands them there. openInFront makes the activity manager report
 * the main tabs as the top task, the way a device does while they show. push broadcasts the
 * message and idles the main looper, so the receiver has stored it before push returns.
 * openMessages builds the message screen from the mine tab's tap and waits until the list holds
 * the expected count.
 */
package com.sh.collectiondata.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sh.collectiondata.bean.Message;
import com.sh.collectiondata.ui.activity.MainTabActivity2;
import com.sh.collectiondata.ui.activity.mine.MyMessageActivity;
import com.sh.collectiondata.ui.activity.mine.MyMessageDetailActivity;
import com.sh.paipai.R;
import com.sh.paipai.testing.StubServer;

import org.junit.Test;

import java.util.Collections;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import cn.jpush.android.api.JPushInterface;

/** Pushed messages are stored by the app's receiver, listed on the mine tab's message screen, opened, deleted. */
@RunWith(RobolectricTestRunner.class)
public class MineMessageTest {

    /** A custom message as the push service delivers it to the app. */
    private static void push(String title, String message, String extra) {
        Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
        push.putExtra(JPushInterface.EXTRA_TITLE, title);
        push.putExtra(JPushInterface.EXTRA_MESSAGE, message);
        push.putExtra(JPushInterface.EXTRA_EXTRA, extra);
        // Sent as a broadcast to the application, so any receiver registered for this action gets
        // it.
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        // Idling the main looper delivers the broadcast now, so the receiver has run before the
        // next message is pushed.
        ShadowLooper.idleMainLooper();
    }

    /** The mine tab of a logged-in user, with the host reporting the app's task in front, as a device does while the main tabs show. */
    private static MainTabActivity2 openInFront(String user, String password) throws Exception {
        MainTabActivity2 main = MineTab.open(user, password).get();
        // A single running task whose top activity is the main tabs.
        ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
        front.topActivity = main.getComponentName();
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(front));
        return main;
    }

    private static MyMessageActivity openMessages(MainTabActivity2 main, int count) {
        MyMessageActivity screen = Robolectric.buildActivity(MyMessageActivity.class,
                MineTab.tap(main, R.id.lay_message)).setup().get();
        ListView list = screen.findViewById(R.id.lv_message);
        // The messages load asynchronously, so the test waits for an exact count; too many
        // messages time out the same as too few.
        StubServer.waitFor(() -> list.getAdapter().getCount() == count);
        return screen;
    }

    private static String title(ListView list, int position) {
        // Reads the Message item from the adapter, not from a drawn view.
        return ((Message) list.getAdapter().getItem(position)).getMsgTitle();
    }

    @Test
    public void pushedMessagesAreListedOpenedAndDeleted() throws Exception {
        MainTabActivity2 main = openInFront("collector01", "pass1234");
        push("审核结果", "[collector01]1路（东单-国贸）已通过审核", "{\"messageAction\":\"2\"}");
        push("新任务", "东单附近有新的站点任务", "{\"messageAction\":\"11\",\"time\":\"2026-12-15 08:00\","
                + "\"url\":\"https://boss-manager.example/buslamb/xsgl/paipai.html\"}");

        MyMessageActivity screen = openMessages(main, 2);
        ListView list = screen.findViewById(R.id.lv_message);
        // The later push is at position 0, so the newest message is listed first.
        assertEquals("新任务", title(list, 0));
        assertEquals("审核结果", title(list, 1));

        // the task message opens its page in the detail screen
        list.getAdapter().getView(0, null, list).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(MyMessageDetailActivity.class.getName(), detail.getComponent().getClassName());
        MyMessageDetailActivity page = Robolectric.buildActivity(MyMessageDetailActivity.class, detail).setup().get();
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_msgDetail_url).getVisibility());
        // The detail screen loads the message's extra url into its WebView.
        assertEquals("https://boss-manager.example/buslamb/xsgl/paipai.html",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.web_msgDetail)).getLastLoadedUrl());

        // a long press on the audit message and its confirmation delete that one
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm2).performClick();
        // After confirming, the open list drops the deleted row at once.
        assertEquals(1, list.getAdapter().getCount());
        Thread.sleep(500);
        // A newly built message screen must list only the remaining message.
        ListView again = openMessages(main, 1).findViewById(R.id.lv_message);
        assertEquals("新任务", title(again, 0));
        assertEquals("东单附近有新的站点任务", ((TextView) again.getAdapter().getView(0, null, again)
                .findViewById(R.id.tv_msg_content)).getText().toString());
    }

    /** A user taps a long pushed message with line breaks, which shows an arrow, and the row opens to its whole text. */
    @Test
    public void longMessageWithLineBreaksExpandsToItsWholeText() throws Exception {
        MainTabActivity2 main = openInFront("collector02", "word5678");
        String text = "本周六起东单至国贸段的站点任务暂停采集，已领取的任务请在周五前提交，未提交的任务将被收回。\n"
                + "下周一恢复采集后，请按新的站牌照片要求拍摄，每个站点须拍齐站牌正面和背面。\n\n";
        // The bracketed user name precedes the text; the content shown after expanding equals the
        // text without it, so the prefix is dropped.
        push("采集通知", "[collector02]" + text, "{\"messageAction\":\"2\"}");

        ListView list = openMessages(main, 1).findViewById(R.id.lv_message);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_down).getVisibility());
        // The row's height before the tap, read from its layout params.
        int collapsed = row.findViewById(R.id.tv_msg_content).getLayoutParams().height;

        row.performClick();
        // The row is drawn again after the tap, so the view reflects the expanded state.
        View expanded = list.getAdapter().getView(0, null, list);
        TextView content = expanded.findViewById(R.id.tv_msg_content);
        assertEquals(text, content.getText().toString());
        // The expanded height must be larger than the collapsed one.
        assertTrue(content.getLayoutParams().height > collapsed);
    }
}
