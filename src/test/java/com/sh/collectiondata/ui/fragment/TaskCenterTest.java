/*
 * Checks the task centre tab: campaign rows show their state by button text or by a progress bar,
 * and taking one flips its row to in progress with a 0 count. The test logs in, opens the middle
 * tab, finds the TaskCenterFragment's list and reads rows by campaign name. It then switches the
 * host selector to the station campaigns. The stub server is reset after the test because taking a
 * campaign changes its data.
 */
package com.sh.collectiondata.ui.fragment;

import static com.sh.paipai.testing.StubServer.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sh.collectiondata.ui.activity.MainTabActivity2;
import com.sh.paipai.R;
import com.sh.paipai.testing.AppSession;
import com.sh.paipai.testing.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The task centre tab lists the reward campaigns of the line and the station host; taking one. */
@RunWith(RobolectricTestRunner.class)
public class TaskCenterTest {

    /**
     * Runs after each test so that a taken campaign does not carry over into other tests.
     */
    @After
    public void resetServer() throws Exception {
        StubServer.admin("reset");
    }

    /** The row of the campaign with this name, as the list draws it. */
    private static View row(ListView list, String name) {
        // Builds every row through the adapter rather than reading the list's children, so rows
        // below the visible area are found too. It returns null when no row has the name, which
        // the waits treat as not loaded yet.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.item_task_list_name_TV)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    private static String button(View row) {
        return ((TextView) row.findViewById(R.id.item_task_list_orange_PB)).getText().toString();
    }

    @Test
    public void takeLineAndStationCampaigns() {
        AppSession.login("collector01", "pass1234");
        MainTabActivity2 main = Robolectric.buildActivity(MainTabActivity2.class).setup().get();
        // lay_mid is the tab button that shows the task centre.
        main.findViewById(R.id.lay_mid).performClick();
        View tab = null;
        // Looks through all fragments the manager holds; if more than one matches, the last one
        // wins.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TaskCenterFragment) {
                tab = f.getView();
            }
        }
        ListView list = tab.findViewById(R.id.swipe_target);
        // Both conditions are needed: the adapter is set before the server's campaigns arrive.
        waitFor(() -> list.getAdapter() != null && row(list, "线路新手奖励") != null);

        // available, taken (in progress), beyond the level, not started, expired
        assertEquals("立即领取", button(row(list, "线路新手奖励")));
        assertEquals(View.VISIBLE, row(list, "线路达人").findViewById(R.id.item_task_list_progress_FL).getVisibility());
        assertEquals("未开始", button(row(list, "线路月度挑战")));

        // The row is a fresh view from getView, so this click reaches whatever listener the
        // adapter set on the button.
        row(list, "线路新手奖励").findViewById(R.id.item_task_list_orange_PB).performClick();
        waitFor(() -> "任务领取成功".equals(ShadowToast.getTextOfLatestToast()));
        // The row is rebuilt after the take, so it reflects the updated data rather than the view
        // that was clicked.
        assertEquals(View.VISIBLE, row(list, "线路新手奖励").findViewById(R.id.item_task_list_progress_FL).getVisibility());
        assertEquals("0/3", ((TextView) row(list, "线路新手奖励").findViewById(R.id.item_task_list_progress_TV)).getText().toString());

        // the station host's campaigns
        ViewGroup hosts = tab.findViewById(R.id.sbl_station_line);
        // Child 1 of the host selector switches the list to the station host's campaigns.
        hosts.getChildAt(1).performClick();
        waitFor(() -> row(list, "站点新手奖励") != null);
        row(list, "站点新手奖励").findViewById(R.id.item_task_list_orange_PB).performClick();
        // Waits on the toast and the progress bar together, because the toast can appear before
        // the list refreshes.
        waitFor(() -> "任务领取成功".equals(ShadowToast.getTextOfLatestToast())
                && row(list, "站点新手奖励").findViewById(R.id.item_task_list_progress_FL).getVisibility() == View.VISIBLE);
    }
}
