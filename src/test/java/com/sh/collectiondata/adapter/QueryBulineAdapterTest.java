/*
 * Extends TaskTabTest for its seeded main tabs, opens the task list by clicking the map tab's list
 * button and building the activity it started, then waits on the stub server until the countdown
 * row appears. The row helper walks the window's view tree depth first and treats any view whose
 * parent is an AbsListView as a list row, matching it by the text of its line-name view. text and
 * struck read a row's TextViews and the strike-through paint flag. The assertions compare three
 * seeded lines: one with a markup, one without, and one on a countdown.
 */
package com.sh.collectiondata.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.sh.collectiondata.ui.activity.task.TaskListActivity;
import com.sh.collectiondata.ui.fragment.TaskTabTest;
import com.sh.paipai.R;
import com.sh.paipai.testing.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The price a line task's row in the task list offers: the base price struck through beside the price with its
 *  markups, or the base price alone; a countdown line adds what is left of its bonus (one day's share gone per full
 *  day) and shows the time left. */
@RunWith(RobolectricTestRunner.class)
public class QueryBulineAdapterTest extends TaskTabTest {

    @Test
    public void rowsOfferTheBasePriceWithItsMarkupsAndWhatIsLeftOfACountdown() {
        TaskListActivity list = taskList();
        View root = list.getWindow().getDecorView();
        // Rows fill in after the server answers; the wait is on the countdown row, and it comes
        // before any row is read.
        StubServer.waitFor(() -> row(root, "特2路") != null);

        View marked = row(root, "1路"); // 10.00 with an add price of 1.50
        // The struck old price is shown without the 元 suffix, while the new price carries it.
        assertEquals("10.00", text(marked, R.id.tv_old_price));
        assertEquals("11.50元", text(marked, R.id.tv_new_price));
        assertTrue(struck(marked));

        View plain = row(root, "52路");
        // With no markup the old-price view stays empty and unstruck, and the base price is shown
        // in the new-price view.
        assertEquals("", text(plain, R.id.tv_old_price));
        assertEquals("8.00元", text(plain, R.id.tv_new_price));
        assertFalse(struck(plain));
        // Only VISIBLE is excluded, so both GONE and INVISIBLE pass.
        assertNotEquals(View.VISIBLE, plain.findViewById(R.id.tv_left_time).getVisibility());

        // 6.00 over 48 hours, half of them gone when the server started: one day's 3.00 is left
        View countdown = row(root, "特2路");
        // The old price of the countdown row is the base 9.00; unlike the marked row, its
        // strike-through is not asserted.
        assertEquals("9.00", text(countdown, R.id.tv_old_price));
        assertEquals("12.00元", text(countdown, R.id.tv_new_price));
        assertEquals(View.VISIBLE, countdown.findViewById(R.id.tv_left_time).getVisibility());
        // Minutes match any value from 00 to 59 because the time left depends on how long after
        // the server's start the row is drawn; the failure message is the shown text.
        assertTrue(text(countdown, R.id.tv_left_time), text(countdown, R.id.tv_left_time).matches("剩余 23小时[0-5][0-9]分"));
    }

    /** The map tab's list button opens the task list. */
    private TaskListActivity taskList() {
        Activity main = mainTabsAtSeed();
        main.findViewById(R.id.bt_list).performClick();
        // The click only records the started intent under Robolectric; the activity is then built
        // from that intent so that it gets the same extras.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertNotNull(opened);
        return Robolectric.buildActivity(TaskListActivity.class, opened).setup().get();
    }

    /** The list's row that names the line. */
    private static View row(View view, String lineName) {
        // A view directly inside an AbsListView counts as a row; it is returned only when its name
        // matches, and its own children are not searched further.
        if (view.getParent() instanceof AbsListView) {
            TextView name = (TextView) view.findViewById(R.id.tv_busline_name);
            return name != null && lineName.equals(name.getText().toString()) ? view : null;
        }
        // Other groups are searched child by child, depth first, returning the first matching row;
        // leaf views that are not rows give null.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), lineName);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String text(View row, int id) {
        // Expects the id to exist in the row and to be a TextView.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static boolean struck(View row) {
        // Tests the strike-through bit of the paint flags, which is set apart from the text
        // itself.
        return (((TextView) row.findViewById(R.id.tv_old_price)).getPaint().getFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0;
    }
}
