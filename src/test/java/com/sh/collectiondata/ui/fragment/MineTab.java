/*
 * Gets a test to the mine tab the way a user does: it resets the stub server, logs in, builds
 * MainTabActivity2 and taps its third tab button. open must run first, because tap works on the
 * activity that open returns.
 */
package com.sh.collectiondata.ui.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.sh.collectiondata.ui.activity.MainTabActivity2;
import com.sh.paipai.R;
import com.sh.paipai.testing.AppSession;
import com.sh.paipai.testing.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/** The mine tab as the program reaches it: a login, the main tabs, their third tab. */
public final class MineTab {
    private MineTab() {
    }

    /** Logs in (after a server reset), opens MainTabActivity2's mine tab and returns its controller. */
    public static ActivityController<MainTabActivity2> open(String user, String password) throws Exception {
        // External storage is reported as mounted before the activity is built.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StubServer.admin("reset");
        AppSession.login(user, password);
        ActivityController<MainTabActivity2> main = Robolectric.buildActivity(MainTabActivity2.class).setup();
        // lay_right is the tab button that shows the mine tab.
        main.get().findViewById(R.id.lay_right).performClick();
        return main;
    }

    /** Taps a view of the mine tab and returns the intent of the screen it starts. */
    public static Intent tap(MainTabActivity2 main, int id) {
        // Empties the queue of activities started earlier, such as by the other tabs. The loop
        // body is empty because getNextStartedActivity removes each intent as it reads it.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // screens the other tabs started before
        }
        main.findViewById(id).performClick();
        // Null if the tapped view starts no activity.
        return shadowOf(main).getNextStartedActivity();
    }
}
