/*
 * Opens the offline maps from the mine tab after placing a fake city map file in the app's map
 * directory. It checks that the list shows that city marked as current. It then starts a download
 * from another city's row and steps the main looper one task at a time. After each task it
 * re-measures and lays out the list, so each progress text the screen shows can be collected. It
 * ends when the downloaded group's title reports two maps or a 15-second deadline passes, then
 * checks the progress seen, the file written and the new order.
 */
package com.sh.collectiondata.ui.activity.mine;

import static com.sh.paipai.testing.Screens.shownTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;

import com.sh.collectiondata.ui.activity.MainTabActivity2;
import com.sh.collectiondata.utils.CollectionDataPublicUtil;
import com.sh.paipai.R;
import com.sh.paipai.testing.AppSession;
import com.sh.paipai.testing.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/** "My maps" in the mine tab opens the offline maps, which list the city maps already on the device and
 *  download a city's map from the map server, showing its progress. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class OfflineMapTest {

    @Before
    public void setUp() throws Exception {
        StubServer.admin("reset");
        // Mounted external storage lets the app use its root directory for map files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void myMapsListTheCityMapsOnTheDeviceAndDownloadACity() throws Exception {
        AppSession.login("collector01", "pass1234"); // profile city Beijing (110000)
        // a city map downloaded earlier
        File maps = new File(CollectionDataPublicUtil.getRootDirectory() + "/maps/data/map");
        // Creates the map directory path first, because Files.write does not create missing parent
        // directories.
        maps.mkdirs();
        // Any 2048-byte file named after the city is enough for the screen to list it as already
        // on the device.
        Files.write(new File(maps, "北京市.dat").toPath(), new byte[2048]);

        MainTabActivity2 main = Robolectric.buildActivity(MainTabActivity2.class).setup().get();
        main.findViewById(R.id.lay_right).performClick();
        main.findViewById(R.id.lay_map).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(OfflineMapActivity.class.getName(), opened.getComponent().getClassName());

        OfflineMapActivity offline = Robolectric.buildActivity(OfflineMapActivity.class, opened).setup().get();
        // Rows are read only after the loading view is gone, which shows the city list has been
        // built.
        StubServer.waitFor(() -> offline.findViewById(R.id.ll_loading).getVisibility() == View.GONE);
        ExpandableListView list = offline.findViewById(R.id.lv_container);
        // Groups must be expanded before their child rows are laid out and can be read.
        list.expandGroup(0);
        list.expandGroup(2); // 直辖市/特别行政区
        StubServer.waitFor(() -> shownTexts(list, R.id.tv_city_name).contains("上海市"));
        assertEquals("北京市 (当前城市)", shownTexts(list, R.id.tv_city_name).get(0));

        // 下载 on Shanghai's row; each step of the download reaches the screen in turn, and is drawn
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shownTexts(list.getChildAt(i), R.id.tv_city_name).contains("上海市")) {
                list.getChildAt(i).findViewById(R.id.dpb_progress).performClick();
            }
        }
        // Running one task at a time, instead of idling the looper, keeps intermediate progress
        // states on screen long enough to be read.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        Set<String> progress = new LinkedHashSet<>();
        // Deadline of 15 s; if it passes, the loop simply stops and the asserts below report what
        // was reached.
        long end = System.currentTimeMillis() + 15000;
        while (!shownTexts(list, R.id.tv_title).contains("已下载 (2)") && System.currentTimeMillis() < end) {
            // When the looper is idle, a short sleep lets download threads post more work instead
            // of spinning.
            if (looper.isIdle()) {
                Thread.sleep(10);
            } else {
                looper.runOneTask();
            }
            // Measuring and laying out again rebinds the visible rows, so the latest progress text
            // is in the views before it is collected.
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            progress.addAll(shownTexts(list, R.id.tv_progress_back));
        }
        // The pattern matches 1% to 99% only, for example "45%"; "0%" and "100%" do not count as a
        // step in between.
        assertTrue("progress shown: " + progress, progress.stream().anyMatch(p -> p.matches("[1-9][0-9]?%")));
        // More than 256 KiB shows the server's map data was actually written to the device.
        assertTrue(new File(maps, "上海市.dat").length() > 256 * 1024);
        // Afterwards the downloaded group lists Shanghai first and Beijing, still marked as
        // current, second.
        assertEquals(Arrays.asList("上海市", "北京市 (当前城市)"), shownTexts(list, R.id.tv_city_name).subList(0, 2));
    }
}
