/*
 * Opens the main tabs at the seed position and clicks the map tab's list button. It checks that
 * the click asks for the task list screen, then builds that screen by hand from the captured
 * intent. It waits for the stub server's lines to be drawn and reads their texts. Data goes from
 * the click, to the recorded intent, to a rebuilt screen, to polled row texts.
 */
package com.sh.collectiondata.ui.activity.task;

import static com.sh.paipai.testing.Screens.shownTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.sh.collectiondata.ui.activity.MainTabActivity2;
import com.sh.collectiondata.ui.fragment.TaskTabTest;
import com.sh.paipai.R;
import com.sh.paipai.testing.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The map tab's list button opens the task list, which lists the line tasks of the user's city in the default order. */
@RunWith(RobolectricTestRunner.class)
public class TaskListTest extends TaskTabTest {

    @Test
    public void theListButtonListsTheLinesOfTheUsersCity() {
        MainTabActivity2 main = mainTabsAtSeed();
        main.findViewById(R.id.bt_list).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(TaskListActivity.class.getName(), opened.getComponent().getClassName());

        // Robolectric records a started activity without launching it, so the captured intent is
        // replayed into a freshly built TaskListActivity.
        TaskListActivity list = Robolectric.buildActivity(TaskListActivity.class, opened).setup().get();
        View root = list.getWindow().getDecorView();
        // Rows load asynchronously, so the test polls until at least two name rows exist; reading
        // earlier would make subList(0, 2) throw.
        StubServer.waitFor(() -> shownTexts(root, R.id.tv_busline_name).size() >= 2);
        // Only the first two rows are checked for order, while the absence check below looks at
        // every drawn row.
        assertEquals(List.of("1路", "52路"), shownTexts(root, R.id.tv_busline_name).subList(0, 2));
        assertFalse(shownTexts(root, R.id.tv_busline_name).contains("71路"));
    }
}
