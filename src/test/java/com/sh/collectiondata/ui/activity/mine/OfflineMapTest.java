package com.sh.collectiondata.ui.activity.mine;

import static com.sh.paipai.testing.Screens.shownTexts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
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

import java.io.File;
import java.nio.file.Files;

/** J13: "my maps" in the mine tab opens the offline maps, which list the city maps already on the device. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class OfflineMapTest {

    @Before
    public void setUp() throws Exception {
        StubServer.admin("reset");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void myMapsListTheCityMapsOnTheDevice() throws Exception {
        AppSession.login("collector01", "pass1234");
        // a city map downloaded earlier
        File maps = new File(CollectionDataPublicUtil.getRootDirectory() + "/maps/data/map");
        maps.mkdirs();
        Files.write(new File(maps, "北京市.dat").toPath(), new byte[2048]);

        MainTabActivity2 main = Robolectric.buildActivity(MainTabActivity2.class).setup().get();
        main.findViewById(R.id.lay_right).performClick();
        main.findViewById(R.id.lay_map).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(OfflineMapActivity.class.getName(), opened.getComponent().getClassName());

        OfflineMapActivity offline = Robolectric.buildActivity(OfflineMapActivity.class, opened).setup().get();
        StubServer.waitFor(() -> offline.findViewById(R.id.ll_loading).getVisibility() == View.GONE);
        ((ExpandableListView) offline.findViewById(R.id.lv_container)).expandGroup(0);
        View root = offline.getWindow().getDecorView();
        StubServer.waitFor(() -> !shownTexts(root, R.id.tv_city_name).isEmpty());
        assertEquals("北京市", shownTexts(root, R.id.tv_city_name).get(0).replace(" (当前城市)", ""));
    }
}
