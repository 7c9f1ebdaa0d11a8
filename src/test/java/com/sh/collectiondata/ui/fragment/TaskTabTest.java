/*
 * Sets up the task tab tests: before each test it resets the stub server, mounts storage, grants
 * location permissions and logs in collector01. fixAtSeed delivers a GPS fix at the seed position.
 * mainTabsAtSeed waits until the app has stored that fix before it builds the main tabs, so the
 * tabs start from a known location.
 */
package com.sh.collectiondata.ui.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;

import com.autonavi.paipai.common.ConApplication;
import com.sh.collectiondata.ui.activity.MainTabActivity2;
import com.sh.paipai.testing.AppSession;
import com.sh.paipai.testing.HostGps;
import com.sh.paipai.testing.StubServer;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** What the task tab tests share: a collector logged in with location allowed, the main tabs opened at the seed position. */
@Config(qualifiers = "w360dp-h780dp") // a phone's screen: the list lies below the 260 dp map
public abstract class TaskTabTest {

    /**
     * Set in logInWithLocation before each test.
     */
    protected Application app;

    @Before
    public void logInWithLocation() throws Exception {
        // The reset comes before the login, so the session starts from the server's seed data.
        StubServer.admin("reset");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        // Permissions are granted before any activity is built, so location updates can be
        // requested at start.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        AppSession.login("collector01", "pass1234");
    }

    /** A GPS fix at the seed position (Tiananmen), delivered by the device's location manager
     *  (after the app's 2 s update interval). */
    protected void fixAtSeed() {
        // Advances the main looper's clock by 2 s so that the app's periodic location request is
        // due when the fix arrives.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        HostGps.fixNow(116.397428, 39.90923, 10);
    }

    /** The user's fix at the seed position, then the main tabs. */
    protected MainTabActivity2 mainTabsAtSeed() {
        fixAtSeed();
        // currentX is 0 until the app stores a fix, so a non-zero value means the seed position
        // has reached the user info.
        StubServer.waitFor(() -> ConApplication.getUserInfo().currentX != 0);
        return Robolectric.buildActivity(MainTabActivity2.class).setup().get();
    }
}
