package com.sh.collectiondata.ui.activity.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.autonavi.paipai.common.ConApplication;
import com.sh.collectiondata.ui.activity.MainTabActivity2;
import com.sh.paipai.R;
import com.sh.paipai.testing.AppSession;
import com.sh.paipai.testing.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;

/** J10: the map tab's list button opens the task list, which lists the line tasks of the user's city in the default order. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class TaskListTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        StubServer.admin("reset");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The line names shown in the list's rows. */
    private static List<String> lineNames(View view) {
        List<String> names = new ArrayList<>();
        if (view.getId() == R.id.tv_busline_name && view.isShown()) {
            names.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                names.addAll(lineNames(((ViewGroup) view).getChildAt(i)));
            }
        }
        return names;
    }

    @Test
    public void theListButtonListsTheLinesOfTheUsersCity() {
        AppSession.login("collector01", "pass1234");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.90923);
        fix.setLongitude(116.397428);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        StubServer.waitFor(() -> ConApplication.getUserInfo().currentX != 0);

        MainTabActivity2 main = Robolectric.buildActivity(MainTabActivity2.class).setup().get();
        main.findViewById(R.id.bt_list).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(TaskListActivity.class.getName(), opened.getComponent().getClassName());

        TaskListActivity list = Robolectric.buildActivity(TaskListActivity.class, opened).setup().get();
        View root = list.getWindow().getDecorView();
        StubServer.waitFor(() -> lineNames(root).size() >= 2);
        assertEquals(List.of("1路", "52路"), lineNames(root).subList(0, 2));
        assertFalse(lineNames(root).contains("71路"));
    }
}
