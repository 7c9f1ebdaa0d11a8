/*
 * Checks the map's search page: typing a name suggests the matching line tasks of the user's city,
 * and a new line is refused with a toast. A picked existing line replaces the map's markers with
 * that line alone and closes the page. The test starts from TaskTabTest's login and seed fix, then
 * drives the views of MainTaskMapFragment and the search fragment directly.
 */
package com.sh.collectiondata.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.model.Marker;
import com.sh.collectiondata.bean.Busline;
import com.sh.collectiondata.ui.activity.MainTabActivity2;
import com.sh.paipai.R;
import com.sh.paipai.testing.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The map's search suggests the city's task names as the user types; a picked line is searched and shown on the map. */
@RunWith(RobolectricTestRunner.class)
public class SearchTaskTest extends TaskTabTest {

    /** The suggestion rows shown, by name. */
    private static List<String> shown(ListView list) {
        // Reads only the rows the ListView has laid out as children, so it counts the rows that
        // are drawn rather than the adapter's whole data.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_sug_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void typedNameSuggestsTasksAndAPickedLineIsShownOnTheMap() throws Exception {
        MainTabActivity2 main = Robolectric.buildActivity(MainTabActivity2.class).setup().get();
        // The fix is delivered after setup, so the running map receives it and loads the tasks
        // near the seed position.
        fixAtSeed();
        MainTaskMapFragment map = main.taskMapFragment;
        // Markers on screen show that the first task load has finished before the search opens.
        StubServer.waitFor(() -> !map.aMap.getMapScreenMarkers().isEmpty());

        map.tv_search.performClick();
        View page = main.searchTaskFragment.getView();
        ((TextView) page.findViewById(R.id.et_search)).setText("1");
        ListView list = page.findViewById(R.id.swipe_target);
        // The suggestions arrive from the stub server asynchronously; three rows is the expected
        // full answer for "1".
        StubServer.waitFor(() -> list.getChildCount() == 3);
        // the lines of Beijing whose names hold "1" (Shanghai's 71路 is not the user's city)
        assertEquals("[1路, 运通101, 专201路]", shown(list).toString());

        // a new line (lineTaskType 0) can't be shown on the map: refused, the page stays
        ShadowToast.reset();
        // Row 2 is 专201路, the new line in the order asserted above.
        list.getChildAt(2).findViewById(R.id.lay_sug).performClick();
        assertEquals("搜索线路为新增线路，地图页无法显示，请到公交线列表页查找", ShadowToast.getTextOfLatestToast());

        list.getChildAt(1).findViewById(R.id.lay_sug).performClick();
        StubServer.waitFor(() -> "运通101".equals(map.tv_search.getText().toString()));
        // Waits for the page to hide, which it does after the search result is shown on the map.
        StubServer.waitFor(() -> main.searchTaskFragment.isHidden()); // the page closes over the result
        List<String> lines = new ArrayList<>();
        // Markers whose object is not a Busline are skipped, so only line markers are compared.
        for (Marker m : map.aMap.getMapScreenMarkers()) {
            if (m.getObject() instanceof Busline) {
                lines.add(((Busline) m.getObject()).buslineName);
            }
        }
        assertEquals("[运通101]", lines.toString());
        // After a search the map shows its close button and hides the bottom tab bar.
        assertEquals(View.VISIBLE, map.imgRightClose.getVisibility());
        assertEquals(View.GONE, main.layout_bottom.getVisibility());
    }
}
