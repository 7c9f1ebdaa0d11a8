/*
 * Checks the line task tab: it shows the city from the seed fix, lists lines nearest first,
 * narrows the list when batch 1 is picked, and opens BusLineActivity from a row. rows walks the
 * view tree for TaskMapItemView rows, and names reads their task names. The test builds on
 * TaskTabTest's mainTabsAtSeed.
 */
package com.sh.collectiondata.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sh.collectiondata.ui.activity.MainTabActivity2;
import com.sh.collectiondata.ui.activity.busline.BusLineActivity;
import com.sh.collectiondata.ui.widget.TaskMapItemView;
import com.sh.paipai.R;
import com.sh.paipai.testing.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The line task tab lists the open lines of the user's city nearest first; a batch narrows it; a claimed line opens. */
@RunWith(RobolectricTestRunner.class)
public class TaskMapTabTest extends TaskTabTest {

    /** The rows of the tab's line list, as shown. */
    public static List<TaskMapItemView> rows(View view) {
        // Depth first, in child order, so the list comes back in on-screen order. It does not
        // descend into a TaskMapItemView, so rows nested inside a row are not counted twice.
        List<TaskMapItemView> rows = new ArrayList<>();
        if (view instanceof TaskMapItemView) {
            rows.add((TaskMapItemView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                rows.addAll(rows(((ViewGroup) view).getChildAt(i)));
            }
        }
        return rows;
    }

    private static List<String> names(View view) {
        List<String> names = new ArrayList<>();
        for (TaskMapItemView row : rows(view)) {
            names.add(((TextView) row.findViewById(R.id.tv_task_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void linesOfTheCityNearestFirstNarrowedByBatchAndClaimed() {
        MainTabActivity2 main = mainTabsAtSeed();
        main.findViewById(R.id.lay_task).performClick();
        View tab = main.mTaskMapFragment.getView();
        // Only the first two rows are compared, so the wait needs at least two rows loaded.
        StubServer.waitFor(() -> names(tab).size() >= 2);
        assertEquals("北京市", ((TextView) tab.findViewById(R.id.tv_city)).getText().toString());
        assertEquals(List.of("1路", "专201路"), names(tab).subList(0, 2));

        // the batch "南城倒计时" (B) alone
        RecyclerView batches = tab.findViewById(R.id.rv_batch);
        // Index 1 is clicked, so the wait needs at least two batch views.
        StubServer.waitFor(() -> batches.getChildCount() > 1);
        batches.getChildAt(1).performClick();
        // Waits until 1路 is gone, which shows the narrowed list has replaced the full one.
        StubServer.waitFor(() -> !names(tab).contains("1路"));
        assertEquals(List.of("特2路", "运通101"), names(tab));

        rows(tab).get(0).findViewById(R.id.tv_task).performClick();
        // peek leaves the intent queued so that the assertion below can still take it.
        StubServer.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(BusLineActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
