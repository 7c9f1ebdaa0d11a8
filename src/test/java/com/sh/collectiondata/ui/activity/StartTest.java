/*
 * Walks the app's start screens: the permission screen, the first-run statement and guide, and the
 * start screen's login choice. It also checks the update prompt against the version the stub
 * server reports. Each next screen is built from the intent the last one started, read from the
 * application's shadow. A blank user saved before each test and a server reset after it keep state
 * from leaking between tests. The update tests seed the init_info preferences so the start screen
 * skips the first-run path and goes straight to the version check.
 */
package com.sh.collectiondata.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.autonavi.collection.permissions.PermissionCheckActivity;
import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.bean.EnterpriseDTO;
import com.sh.collectiondata.ui.activity.account.GaoDeLoginActivity;
import com.sh.collectiondata.ui.activity.mine.Guide1Activity;
import com.sh.collectiondata.ui.activity.mine.StatementActivity;
import com.sh.collectiondata.ui.widget.CustomDialog;
import com.sh.paipai.R;
import com.sh.paipai.testing.StubServer;
import static com.sh.paipai.testing.StubServer.waitFor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


/** Start (permission screen, first-run statement and guide, login choice) and the update check. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The one application all screens start from, and whose shadow holds their started intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** A fresh install: no session left in the app's statics by an earlier test of this JVM. */
    @Before
    public void loggedOut() {
        ConApplication.saveUserInfo(new EnterpriseDTO());
    }

    @After
    public void resetServer() throws Exception {
        // Resets after each test, so a version set here can't reach other tests.
        StubServer.admin("reset");
    }

    @Test
    public void firstStartShowsPermissionsThenStatementThenGuideThenLoginChoice() {
        Activity permissions = Robolectric.buildActivity(PermissionCheckActivity.class).setup().get();
        LinearLayout rows = permissions.findViewById(R.id.permission_list_layout);
        // Four permission rows and a visible grant button, before anything is granted.
        assertEquals(4, rows.getChildCount());
        assertEquals(View.VISIBLE, permissions.findViewById(R.id.grant_button).getVisibility());

        // Grants exactly what the screen last asked for. The all-zero result array means every
        // entry equals PackageManager.PERMISSION_GRANTED.
        String[] requested = shadowOf(permissions).getLastRequestedPermission().requestedPermissions;
        shadowOf(app).grantPermissions(requested);
        int[] granted = new int[requested.length];
        permissions.onRequestPermissionsResult(1, requested, granted);
        assertTrue(permissions.isFinishing());

        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(StartFirstActivity.class.getName(), start.getComponent().getClassName());
        // Built so its start-up runs and starts the statement screen.
        StartFirstActivity first = Robolectric.buildActivity(StartFirstActivity.class, start).setup().get();
        Intent statement = waitForStartedActivity();
        assertEquals(StatementActivity.class.getName(), statement.getComponent().getClassName());

        StatementActivity statementActivity =
                Robolectric.buildActivity(StatementActivity.class, statement).setup().get();
        statementActivity.findViewById(R.id.agree_btn).performClick();
        Intent guide = waitForStartedActivity();
        assertEquals(Guide1Activity.class.getName(), guide.getComponent().getClassName());
        Guide1Activity guideActivity = Robolectric.buildActivity(Guide1Activity.class, guide).setup().get();
        guideActivity.findViewById(R.id.btn_startpage).performClick();
        Intent again = waitForStartedActivity();
        // After the guide, the app starts StartFirstActivity again.
        assertEquals(StartFirstActivity.class.getName(), again.getComponent().getClassName());

        // The statement is agreed now: the next start checks for updates and shows the login choice.
        StartFirstActivity second = Robolectric.buildActivity(StartFirstActivity.class, again).setup().get();
        View buttons = second.findViewById(R.id.lay_bt);
        // Polls until the lay_bt row is visible and bt_gaode can be clicked.
        waitFor(() -> buttons.getVisibility() == View.VISIBLE && second.findViewById(R.id.bt_gaode).isClickable());
        second.findViewById(R.id.bt_gaode).performClick();
        assertEquals(GaoDeLoginActivity.class.getName(),
                waitForStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newerServerVersionShowsTheUpdateDialog() throws Exception {
        // The server reports version 447 with "fixes" as its description, and the stored
        // versionCode is 446, one lower.
        StubServer.admin("version?ver=447&desc=fixes");
        app.getSharedPreferences("init_info", Context.MODE_PRIVATE).edit()
                .putBoolean("first_start", false).putInt("versionCode", 446).commit();
        // Built without an intent, so it takes the plain launch path with the seeded preferences.
        Robolectric.buildActivity(StartFirstActivity.class).setup();
        // CustomDialog holds its dialog in a static field, which the wait polls.
        waitFor(() -> CustomDialog.alertDialog != null && CustomDialog.alertDialog.isShowing());
        AlertDialog dialog = CustomDialog.alertDialog;
        assertEquals("fixes", ((TextView) dialog.findViewById(R.id.tv_content2)).getText().toString());
        assertNotNull(dialog.findViewById(R.id.btn_confirm2));
    }

    /** Offered an update that isn't forced, the user taps 更新, comes back from the browser and can still pick a login. */
    @Test
    public void backFromTheUpdatePageTheLoginChoiceIsShown() throws Exception {
        StubServer.admin("version?ver=447");
        app.getSharedPreferences("init_info", Context.MODE_PRIVATE).edit()
                .putBoolean("first_start", false).putInt("versionCode", 446).commit();
        // Clears a dialog left in the static field by an earlier test, so the wait sees only this
        // start's dialog.
        CustomDialog.alertDialog = null;
        ActivityController<StartFirstActivity> controller = Robolectric.buildActivity(StartFirstActivity.class).setup();
        StartFirstActivity start = controller.get();
        waitFor(() -> CustomDialog.alertDialog != null && CustomDialog.alertDialog.isShowing());
        CustomDialog.alertDialog.findViewById(R.id.btn_confirm2).performClick();
        // Tapping the confirm button starts an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(start).getNextStartedActivity().getAction());
        // Leaves the screen and comes back through the full lifecycle: pause, stop, restart, start
        // and resume.
        controller.pause().stop().restart().start().resume();
        View buttons = start.findViewById(R.id.lay_bt);
        waitFor(() -> buttons.getVisibility() == View.VISIBLE && start.findViewById(R.id.bt_gaode).isClickable());
    }

    /** The next screen the app opens; the system's permission prompts that a screen asks for are passed over. */
    private Intent waitForStartedActivity() {
        // A one-element array lets the lambda store the intent it polls.
        Intent[] next = new Intent[1];
        // Intents without a component are taken off the queue and skipped. The first one with a
        // component ends the wait.
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null && next[0].getComponent() != null);
        return next[0];
    }
}
