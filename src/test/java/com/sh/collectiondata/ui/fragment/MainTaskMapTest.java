/*
 * Exercises the map tab's task markers and the bottom card of a tapped line. Line markers are
 * found by their attached Busline object, and a tap is delivered by calling the app's marker
 * listener read through reflection. mapWithLine1Card builds the main tabs, sets the position,
 * waits for markers, taps the 1路 marker and waits for the card. claim then presses the card's
 * button and returns the class of the screen it starts. The second test opens two cards at once so
 * that the second user's claim beats the first one.
 */
package com.sh.collectiondata.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.sh.collectiondata.bean.Busline;
import com.sh.collectiondata.ui.activity.MainTabActivity2;
import com.sh.collectiondata.ui.activity.busline.BusLineActivity;
import com.sh.paipai.R;
import com.sh.paipai.testing.AppSession;
import com.sh.paipai.testing.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The map tab shows the tasks around the user's fix; a tapped line shows its card, and claiming it opens it. */
@RunWith(RobolectricTestRunner.class)
public class MainTaskMapTest extends TaskTabTest {

    /**
     * Keeps only markers whose attached object is a Busline; other markers on screen are left out.
     */
    private static List<Marker> lineMarkers(AMap map) {
        List<Marker> lines = new ArrayList<>();
        for (Marker m : map.getMapScreenMarkers()) {
            if (m.getObject() instanceof Busline) {
                lines.add(m);
            }
        }
        return lines;
    }

    /** A tap on a marker, as the map reports it to the listener the app set. */
    private static void tap(AMap map, Marker marker) throws Exception {
        // The listener is read from AMap's private field and called with the marker, which is how
        // the app receives a tap. If the field name differs, getDeclaredField throws
        // NoSuchFieldException.
        Field f = AMap.class.getDeclaredField("onMarkerClickListener");
        f.setAccessible(true);
        ((AMap.OnMarkerClickListener) f.get(map)).onMarkerClick(marker);
    }

    /** The map tab at the seed fix, with the card of line 1路 tapped on it. */
    private MainTabActivity2 mapWithLine1Card() throws Exception {
        MainTabActivity2 main = Robolectric.buildActivity(MainTabActivity2.class).setup().get();
        // The position is set only after the activity is set up.
        fixAtSeed();
        AMap map = main.taskMapFragment.aMap;
        // Markers arrive asynchronously from the stub server, so the test waits until at least one
        // line marker exists.
        StubServer.waitFor(() -> !lineMarkers(map).isEmpty());
        // Every marker named 1路 is tapped; if none is, the card wait below times out.
        for (Marker m : lineMarkers(map)) {
            if ("1路".equals(((Busline) m.getObject()).buslineName)) {
                tap(map, m);
            }
        }
        View card = main.findViewById(R.id.view_task_info_bottom);
        StubServer.waitFor(() -> card.getVisibility() == View.VISIBLE);
        return main;
    }

    /** Claims the task on the card; returns the screen it opens. */
    private static String claim(MainTabActivity2 main) {
        main.findViewById(R.id.tv_do_name).performClick();
        // peek leaves the intent queued, so the get below returns the same intent.
        StubServer.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void tasksAroundTheFixAreMarkersAndAClaimedLineOpens() throws Exception {
        MainTabActivity2 main = mapWithLine1Card();
        assertEquals("1路", ((TextView) main.findViewById(R.id.tv_task_name)).getText().toString());
        assertEquals("东单", ((TextView) main.findViewById(R.id.tv_busline_start)).getText().toString());
        assertEquals(BusLineActivity.class.getName(), claim(main));
    }

    @Test
    public void aLineClaimedByAnotherUserMeanwhileIsRefused() throws Exception {
        MainTabActivity2 first = mapWithLine1Card();
        // another collector claims the same line on their phone first
        AppSession.login("collector02", "word5678");
        // A second main screen is built under the second login, and its claim of the same line
        // goes through first.
        assertEquals(BusLineActivity.class.getName(), claim(mapWithLine1Card()));

        AppSession.login("collector01", "pass1234");
        // The toast is reset, so the wait sees only the toast from this click.
        ShadowToast.reset();
        first.findViewById(R.id.tv_do_name).performClick();
        StubServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("该任务已被其他用户抢走，请选择其他任务", ShadowToast.getTextOfLatestToast());
        // A refused claim starts no screen.
        assertNull(shadowOf(first).getNextStartedActivity());
    }
}
