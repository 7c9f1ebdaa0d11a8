/*
 * Checks the daily device report end to end against StubServer. The steps are a real login, then a
 * resumed NewBaseActivity that starts AppIntentService with ACTION_REPORT_DEVICE, then that
 * service run by hand. Finally the test checks the stored report time, the per-user date and the
 * server's log. The server is reset before each test, so its log holds only this run's requests.
 */
package com.autonavi.paipai.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Build;

import com.autonavi.paipai.common.PrefsManager;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.sh.collectiondata.ui.activity.common.NewBaseActivity;
import com.sh.paipai.testing.AppSession;
import com.sh.paipai.testing.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** A screen's resume sends the day's device report in the background; the server takes it. */
@RunWith(RobolectricTestRunner.class)
public class AppIntentServiceTest {

    @Before
    public void resetServer() throws Exception {
        StubServer.admin("reset");
    }

    @Test
    public void aResumedScreenReportsTheDeviceAndTheAppKeepsTheReportTime() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppSession.login("collector01", "pass1234");
        // A fresh login has not reported today, which is the precondition for the screen to start
        // the report.
        assertTrue(PublicUtil.isReportDeviceInfo());
        long before = System.currentTimeMillis();

        // the base of the line, task and pocket screens (none of which builds yet), resumed
        Robolectric.buildActivity(NewBaseActivity.class).setup();
        Intent report;
        // Other services may start while the screen resumes, so the loop skips them until it finds
        // the report intent or runs out.
        do {
            report = shadowOf(app).getNextStartedService();
        } while (report != null && !AppIntentService.ACTION_REPORT_DEVICE.equals(report.getAction()));
        assertNotNull("the screen starts the device report", report);
        // Robolectric does not run started services by itself, so the captured intent is handed to
        // a built IntentService.
        Robolectric.buildIntentService(AppIntentService.class, report).create().startCommand(0, 1);
        StubServer.waitFor(() -> PrefsManager.getLastLoginTime(app) > 0);

        assertTrue(PrefsManager.getLastLoginTime(app) >= before);
        // The date is stored under the user name followed by last_login_date, so each account
        // keeps its own report day.
        assertEquals(PublicUtil.getNowDate(), app.getSharedPreferences("device", 0)
                .getString("collector01last_login_date", null));
        // Once the stored date is today the check turns false, so another resume the same day is
        // expected to send nothing.
        assertFalse("reported once a day", PublicUtil.isReportDeviceInfo());
        // what the server took (its log shows the decoded report)
        assertTrue(StubServer.log().stream()
                .anyMatch(line -> line.contains("encontent: {") && line.contains("phoneModel=" + Build.MODEL)
                        && line.contains("systemType=Android") && line.contains("userName=collector01")));
    }
}
