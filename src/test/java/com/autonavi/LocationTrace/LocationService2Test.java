/*
 * Checks that LocationService2 writes fixes from the platform location manager into a line's trace
 * and keeps the current position up to date. Each test starts from the same setup. The Trace
 * singleton is cleared, storage is mounted and location permissions are granted. The service is
 * created and registered for binding, and positioning is restarted so the app's own start intent
 * reaches it. Recording is then turned on for a new trace directory. Fixes go in through HostGps
 * with times counted from t0. Since they are written in the background, the helpers poll the trace
 * count, the last saved time or the real-time location before anything is asserted.
 */
package com.autonavi.LocationTrace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.autonavi.collection.location.MLocationManager;
import com.autonavi.collection.location.Point;
import com.autonavi.collection.location.TraceUtil;
import com.autonavi.collection.newtrace.Trace;
import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.utils.LocationUtils;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.sh.paipai.testing.HostGps;
import com.sh.paipai.testing.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

/** Fixes of the device's location manager recorded by LocationService2 into the line's trace. */
@RunWith(RobolectricTestRunner.class)
public class LocationService2Test {

    private Application app;
    /**
     * Built in setup and destroyed in teardown, so every test gets its own service instance.
     */
    private ServiceController<LocationService2> service;
    /**
     * A directory unique to the test through its nanoTime suffix, so points saved by one test
     * never show up in another's trace.
     */
    private String tracePath;
    /**
     * Wall-clock time read once recording is on; every fed fix is stamped t0 plus an offset, so
     * the stored times can be compared exactly.
     */
    private long t0;

    @Before
    public void startTheServiceAsTheAppDoes() throws Exception {
        // A new process: the trace keeps its last saved point in a singleton.
        Field trace = Trace.class.getDeclaredField("instance");
        trace.setAccessible(true);
        // The field is static, so null is passed as the target; a fresh Trace starts with no last
        // saved point, which the ten-metre rule compares against.
        trace.set(null, null);

        // The trace directory lies under external storage (checked later against
        // getExternalStorageDirectory), so storage must read as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Intent intent = new Intent(app, LocationService2.class);
        // Only created here; onStartCommand is delivered later with the very intent the app sends
        // when positioning starts.
        service = Robolectric.buildService(LocationService2.class, intent).create();
        // Hands the service's own binder to any bindService call for this intent, so the app's
        // connection reaches this instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, LocationService2.class), service.get().onBind(intent));

        // positioning stopped and started again, as StartFirstActivity and TakePhotoActivity do: the
        // app starts the service and binds to it
        MLocationManager.getInstance(app).stopPositioning();
        MLocationManager.getInstance(app).startPositioning(false, false);
        // The intent the app itself started; it is delivered with flags 0 and start id 1 so the
        // service runs the app's own start path.
        Intent started = StubServer.startedService(LocationService2.class);
        assertNotNull("the app starts LocationService2", started);
        service.withIntent(started).startCommand(0, 1);
        ShadowLooper.idleMainLooper(); // the connection to the bound service

        // a line task as BusLineActivity opens it, then its start station collected
        tracePath = PublicUtil.getBuslineRootDirectory() + File.separator + "collector01_L1_" + System.nanoTime();
        TraceUtil.setTracePath(app, tracePath);
        // Turns recording on; the matching setRecord(false) in teardown turns it off again.
        LocationUtils.getInstance().setRecord(true, "");
        t0 = System.currentTimeMillis();
    }

    @After
    public void stopTheService() {
        // Undoes the setup in reverse order: recording, then positioning, then the service.
        LocationUtils.getInstance().setRecord(false, "");
        MLocationManager.getInstance(app).stopPositioning();
        service.destroy();
    }

    @Test
    public void fixesOfTheDeviceAreRecordedInTheLineTrace() {
        // a foreground service with its notification channel, as Android 8+ requires of a started one
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertNotNull(notification);
        // The notification must use the same channel id that is then found registered with the
        // NotificationManager.
        assertEquals("LocationService2_id", notification.getChannelId());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(nm.getNotificationChannel("LocationService2_id"));

        // The two fixes are 0.001 degrees of latitude (about 111 m) and 5 s apart; the wait lasts
        // until both are in the trace.
        feed(116.39750, 39.90870, 0);
        feed(116.39750, 39.90970, 5000);
        StubServer.waitFor(() -> count() == 2);

        // Reads page 1 with up to 20 points, passing the same 0, 0 and "test" arguments that the
        // helpers use.
        List<Point> points = LocationUtils.getInstance().getPointListByPage(tracePath, 0, 0, 1, 20, "test");
        assertEquals(2, points.size());
        // Points are stored offset from the raw fix, so the expected coordinates run the raw input
        // through the same gpsinfoOffset.
        double[] gcj = MLocationManager.gpsinfoOffset(116.39750, 39.90870);
        assertEquals(gcj[0], points.get(0).getLongitude(), 1e-9);
        assertEquals(gcj[1], points.get(0).getLatitude(), 1e-9);
        // The stored time is the fix's own time t0, not the moment the point was written.
        assertEquals(t0, points.get(0).getTime());
        assertEquals(t0 + 5000, points.get(1).getTime());
        assertTrue(tracePath.startsWith(Environment.getExternalStorageDirectory().getPath()));
        assertTrue(new File(tracePath, "trace").isFile());
        // the current position, as the photo screens read it
        assertEquals(t0 + 5000, MLocationManager.getInstance(app).getRealTimeLocation(false).getTime());
        // The two fixes are about 111 m apart, so the collected mileage must exceed 100.
        assertTrue(LocationUtils.getInstance().getColMileage(tracePath) > 100);
    }

    @Test
    public void aFixWithinTenMetresOfTheLastSavedPointIsNotRecorded() {
        feed(116.39750, 39.90870, 0);
        feed(116.39750, 39.90874, 5000);   // about 4 m north: reaches the service, which drops it
        // The dropped fix never reaches the trace, so the wait is on the real-time location: once
        // it reads t0 + 5000, the service has already handled the 4 m fix.
        StubServer.waitFor(() -> currentTime() == t0 + 5000);
        feed(116.39750, 39.90970, 10000);  // about 110 m north
        StubServer.waitFor(() -> lastTime() == t0 + 10000);

        List<Point> points = LocationUtils.getInstance().getPointListByPage(tracePath, 0, 0, 1, 20, "test");
        // Only the first and the 110 m fixes remain; the 4 m one was seen but not saved.
        assertEquals(2, points.size());
        assertEquals(t0, points.get(0).getTime());
        assertEquals(t0 + 10000, points.get(1).getTime());
    }

    @Test
    public void theLocationClockStartsTheServiceAgainUntilPositioningStops() {
        // the app set the LOCATION_CLOCK alarm when it started the service; the system rings it
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The earliest alarm still pending; null would mean starting the service set no alarm.
        ShadowAlarmManager.ScheduledAlarm clock = alarms.peekNextScheduledAlarm();
        assertNotNull("no alarm set", clock);
        alarms.fireAlarm(clock);
        // Runs the receiver of the fired alarm on the main looper before the started service is
        // looked up.
        ShadowLooper.idleMainLooper();
        assertNotNull("the alarm's receiver starts LocationService2", StubServer.startedService(LocationService2.class));
        // StartFirstActivity's exit
        MLocationManager.getInstance(app).stopPositioning();
        // Stopping positioning must leave no alarm scheduled.
        assertNull("the alarm is cancelled", alarms.peekNextScheduledAlarm());
    }

    @Test
    public void theTraceFillsThePointNearestATime() {
        feed(116.39750, 39.90870, 0);
        feed(116.39750, 39.90970, 5000);
        StubServer.waitFor(() -> count() == 2);

        Point point = new Point();
        // At t0 + 4000 the saved points lie 4 s before (t0) and 1 s after (t0 + 5000), so the
        // later one is filled in; true means a point was found.
        assertTrue(Trace.getInstance().getPointByTime(app, tracePath, t0 + 4000, point));
        assertEquals(t0 + 5000, point.getTime());
        assertEquals(MLocationManager.gpsinfoOffset(116.39750, 39.90970)[1], point.getLatitude(), 1e-9);
    }

    private long currentTime() {
        Point point = MLocationManager.getInstance(app).getRealTimeLocation(false);
        // Returns 0 while no location exists yet, so the waits comparing against t0 + offsets stay
        // false instead of failing on null.
        return point == null ? 0 : point.getTime();
    }

    private long lastTime() {
        List<Point> points = LocationUtils.getInstance().getPointListByPage(tracePath, 0, 0, 1, 20, "test");
        // Time of the newest saved point, or 0 for an empty trace, for the same reason.
        return points.isEmpty() ? 0 : points.get(points.size() - 1).getTime();
    }

    private int count() {
        return LocationUtils.getInstance().getTracePointCount(tracePath, 0, 0, "test");
    }

    /** A GPS fix handed to the platform's location manager, {@code after} ms after the first. */
    private void feed(double longitude, double latitude, long after) {
        // The fourth argument is the wall time t0 + after; the fifth converts after from
        // milliseconds to nanoseconds, so 5000 ms becomes 5,000,000,000.
        HostGps.deliver(HostGps.fix(longitude, latitude, 8f, t0 + after, after * 1000000L));
    }
}
