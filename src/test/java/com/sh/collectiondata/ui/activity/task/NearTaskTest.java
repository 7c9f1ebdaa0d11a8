/*
 * Tests the nearby-task feature around the end point of a finished bus line. The first test opens
 * the nearby screen at the given coordinates and reads the line names of its rows in order. The
 * second test claims a line, opens my tasks, and waits for that line's row to show its nearby-task
 * link. Clicking the link opens a dialog that counts nearby line and station tasks, and confirming
 * it starts the nearby screen at the line's end. Both tests depend on the stub server's seed data
 * for their expected names, counts and distances.
 */
package com.sh.collectiondata.ui.activity.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sh.collectiondata.ui.activity.MainTabActivity2;
import com.sh.collectiondata.ui.fragment.MineTab;
import com.sh.paipai.R;
import com.sh.paipai.testing.AppSession;
import com.sh.paipai.testing.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The nearby screen lists the open lines within 3 km of a finished line's end; my tasks' line row counts them. */
@RunWith(RobolectricTestRunner.class)
public class NearTaskTest {

    @Test
    public void linesWithin3kmOfThePointAreListed() throws Exception {
        // This class has no @Before, so the first test resets the server and mounts storage
        // itself.
        StubServer.admin("reset");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppSession.login("collector01", "pass1234");
        // as the pocket's line row opens it: the end of a finished line (Tiananmen)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NearTaskActivity.class)
                .putExtra("x", 116.397428).putExtra("y", 39.90923);
        NearTaskActivity near = Robolectric.buildActivity(NearTaskActivity.class, intent).setup().get();
        ListView list = near.findViewById(R.id.swipe_target);
        // Rows appear only after the server's list arrives.
        StubServer.waitFor(() -> list.getChildCount() > 0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_busline_name)).getText().toString());
        }
        // the seed's farther lines (运通101, 快速公交3线) and Shanghai's 71路 are not among them
        assertEquals("[1路, 专201路, 特2路, 52路]", names.toString());
    }

    @Test
    public void theLineRowCountsTheOpenTasksNearItsEndAndOpensThem() throws Exception {
        MainTabActivity2 main = MineTab.open("collector01", "pass1234").get();
        // Claiming and binding the upload service come before opening my tasks, so the pocket
        // lists this line.
        TaskPocketTest.claim("110100201"); // 专201路, ending 1.2 km west and 1.8 km north of Tiananmen
        TaskPocketTest.bindUploadService();
        TaskPocketActivity pocket = Robolectric.buildActivity(TaskPocketActivity.class,
                MineTab.tap(main, R.id.tv_pocket_task)).setup().get();
        ListView list = pocket.findViewById(R.id.swipe_target);
        // A one-slot array carries the found view out of the lambda to the click below.
        View[] near = {null};
        // the server's row comes first (a task an earlier test left in the app's database may follow under the same myId)
        StubServer.waitFor(() -> {
            // Cleared on every poll, so a view from a previous adapter state is not reused.
            near[0] = null;
            for (int i = 0; near[0] == null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                // Rows are built from the adapter with no convertView, so positions the list has
                // not laid out are searched too; the loop stops at the first match.
                View row = list.getAdapter().getView(i, null, list);
                if ("专201路".contentEquals(((TextView) row.findViewById(R.id.tv_task_name)).getText())) {
                    near[0] = row.findViewById(R.id.tv_near_task);
                }
            }
            // The link counts only once it is visible, which the row does after the nearby count
            // is known.
            return near[0] != null && near[0].getVisibility() == View.VISIBLE;
        });
        near[0].performClick();
        // The dialog must be showing and have tv_hint, so the hint is not read from an unrelated
        // dialog.
        StubServer.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_hint) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // within 3 km: 1路, 52路, 运通101 and the four stations outside packages; not the claimed line itself,
        // not 特2路 (3.2 km) nor the Qianmen package (3.7 km)
        assertEquals("下车站附近有3条公交线任务,4个公交站任务",
                ((TextView) dialog.findViewById(R.id.tv_hint)).getText().toString());

        dialog.findViewById(R.id.btn_confirm).performClick();
        Intent opened = shadowOf(pocket).getNextStartedActivity();
        assertEquals(NearTaskActivity.class.getName(), opened.getComponent().getClassName());
        // The line's end, not Tiananmen: 116.397428 − 116.38338 ≈ 0.0140° longitude, about 1.2 km
        // west, and 39.92551 − 39.90923 ≈ 0.0163° latitude, about 1.8 km north; 1e-3 degrees is
        // the tolerance.
        assertEquals(116.38338, opened.getDoubleExtra("x", 0), 1e-3);
        assertEquals(39.92551, opened.getDoubleExtra("y", 0), 1e-3);
    }
}
