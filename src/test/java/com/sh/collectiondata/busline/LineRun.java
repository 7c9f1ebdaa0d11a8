/*
 * Shared driver for the bus line tests: start prepares the Robolectric device and session in a
 * fixed order, claimAndOpen claims the seeded line and builds the collection screen, and the
 * photo, page and upload helpers act on views as a user's taps would. Every helper ends by idling,
 * which alternates draining the main looper with real sleeps so that work the app runs on other
 * threads can finish and post back. The position state (lng, lat, time) lives in the instance and
 * advances with each moveTo. The camera helpers all follow one sequence: take the pending camera
 * request, build the camera screen and its surface, feed preview frames, then return its result to
 * the screen that asked.
 */
package com.sh.collectiondata.busline;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.autonavi.LocationTrace.LocationService2;
import com.autonavi.camera.CameraActivity;
import com.autonavi.camera.CameraConst;
import com.autonavi.paipai.common.utils.LocationUtils;
import com.sh.collectiondata.bean.Busline;
import com.sh.collectiondata.bean.respcontent.BusLineTaskVO;
import com.sh.collectiondata.db.busline.BusLine1DBManager;
import com.sh.collectiondata.ui.activity.busline.BusLineActivity;
import com.sh.collectiondata.wrapper.BuslineWrapper;
import com.sh.paipai.R;
import com.sh.paipai.testing.AppSession;
import com.sh.paipai.testing.HostGps;
import com.sh.paipai.testing.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The bus line job as a user runs it, for the tests of this area: the device (a back camera whose preview frames
 * the run gives, GPS fixes through the host's LocationManager, the app's location service), a logged-in user, a
 * line claimed from the stub server's task store, and the camera screen driven like a hand would.
 */
final class LineRun {
    /**
     * The default account; the zip names of its uploads begin with it.
     */
    static final String USER = "collector01";
    static final String PASSWORD = "pass1234";
    /** A seed line of the stub server: 东单 (start), 建国门, 永安里, 国贸 (end). */
    static final String LINE_ID = "110100001";
    /** The district that the device's fixes carry: 东城区, where the line runs. */
    static final String DISTRICT = "110101";

    /**
     * The Robolectric application that every shadow call and every built component here uses.
     */
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The device's current position; moveTo replaces it.
     */
    private double lng = 116.4068;
    private double lat = 39.9106;
    /**
     * Starts at the wall clock and advances one second per delivered position, so each location is
     * newer than the last.
     */
    private long time = System.currentTimeMillis();

    /** Device and session: permissions, a back camera, the location service bound, a GPS fix, the login. */
    LineRun start() throws Exception {
        return start(USER, PASSWORD);
    }

    /** The same, logged in as {@code user}. */
    LineRun start(String user, String password) throws Exception {
        // The stub server is reset first, so its task store and my-ids start from the seed state.
        StubServer.admin("reset");
        // The app keeps its tables and photos on external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Permissions are granted before any screen is built, so the app's runtime checks pass.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        // A single back camera at id 0 with orientation 90.
        ShadowCamera.addCameraInfo(0, info);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The service is created here and registered with the host as the binder for its intent,
        // so a bindService with that intent gets it.
        LocationService2 service = Robolectric.buildService(LocationService2.class).create().get();
        Intent bind = new Intent(app, LocationService2.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.onBind(bind));
        // The run's camera gives preview frames, not shutter pictures: the app's no-focus mode takes the frame.
        CameraConst.NoFocusTake = true;
        // The tables are cleared before login, so the session sees no earlier rows.
        freshLineTables();
        AppSession.login(user, password);
        // The application bound the location service before the run registered it with the host,
        // and got no binder: bind again, as a device's first bind would have.
        LocationUtils.getInstance().unBindAndStopService();
        LocationUtils.getInstance().startAndBindService();
        // The first location is delivered only after the service is bound again, so the app
        // receives it.
        moveTo(lng, lat);
        return this;
    }

    /** A fresh install: the app keeps its line database helper in a static, so an earlier test's rows are dropped
     *  (the server gives the same my-ids again after a reset). */
    static void freshLineTables() {
        // The same static helper the app uses, so deleting through it empties the tables the app
        // reads.
        android.database.sqlite.SQLiteDatabase db = com.sh.collectiondata.db.busline.DBHelper.getInstance().getWritableDatabase();
        for (String table : new String[] {"busline1", "station1", "photo", "bus_line_track", "busline", "stop_known",
                "intelligence"}) {
            // A null where clause deletes every row; the tables themselves stay.
            db.delete(table, null, null);
        }
    }

    /** A GPS fix from the host at (lng, lat) in {@link #DISTRICT}, a second after the last one. */
    void moveTo(double lng, double lat) {
        this.lng = lng;
        this.lat = lat;
        time += 1000;
        // Accuracy 5 and this position's time; the district is attached to the location itself.
        Location l = HostGps.inDistrict(HostGps.fix(lng, lat, 5, time, 0), DISTRICT);
        // Location speed is in metres per second; every delivered location carries 6.
        l.setSpeed(6);
        HostGps.deliver(l);
        // Gives the app time to take the location in before the next step.
        idle(300);
    }

    /** Claims the line through the app's own claim code and opens the collection screen it starts. */
    BusLineActivity claimAndOpen() {
        // A plain host activity only gives BuslineWrapper a context and records the activity that
        // the claim starts.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Busline line = new Busline();
        line.buslineId = LINE_ID;
        // Uses the app's own claim code with only the line id set.
        new BuslineWrapper(host).lockBusline(line);
        Intent[] started = new Intent[1];
        // The started intent is kept in a one-element array because a lambda may only capture
        // effectively final locals; polling goes on until the claim's answer starts the screen.
        StubServer.waitFor(() -> (started[0] = shadowOf(host).getNextStartedActivity()) != null);
        BusLineActivity activity = Robolectric.buildActivity(BusLineActivity.class, started[0]).setup().get();
        // The screen loads its task asynchronously; it is returned only once the task is there.
        StubServer.waitFor(() -> activity.getBusLineTaskVO() != null);
        idle(500);
        return activity;
    }

    /**
     * The camera screen that {@code host} started, one picture: the shutter is pressed and the run gives the preview
     * frame that becomes the picture; the camera's answer goes back to {@code host}, as the system does when it closes.
     */
    void shoot(Activity host) {
        Camera[] device = new Camera[1];
        // The caller's tap must already have started the camera; otherwise pendingCamera throws.
        ShadowActivity.IntentForResult request = pendingCamera(host);
        CameraActivity screen = openCamera(request, device);
        frame(screen, device[0]);
        // The camera screen finishes itself after the picture is written; its result is read only
        // after that.
        StubServer.waitFor(screen::isFinishing);
        answer(host, request, screen);
        idle(1000);
    }

    /**
     * The camera screen of a stop's arrival pictures (takeType 110/111): {@code inBound} pictures under 进站照, then
     * {@code atStop} under 到站照, then 完成.
     */
    void shootPair(Activity host, int inBound, int atStop) {
        Camera[] device = new Camera[1];
        ShadowActivity.IntentForResult request = pendingCamera(host);
        CameraActivity screen = openCamera(request, device);
        // tv1 and tv2 switch the camera screen between its two picture groups; each group's frames
        // are taken after its switch.
        click(screen.getWindow().getDecorView(), R.id.tv1);
        for (int i = 0; i < inBound; i++) {
            frame(screen, device[0]);
        }
        click(screen.getWindow().getDecorView(), R.id.tv2);
        for (int i = 0; i < atStop; i++) {
            frame(screen, device[0]);
        }
        click(screen.getWindow().getDecorView(), R.id.tv_complete);
        answer(host, request, screen);
    }

    /** The camera screen of a group of pictures (e.g. the timetable): {@code count} pictures, then 完成. */
    void shootSeries(Activity host, int count) {
        Camera[] device = new Camera[1];
        ShadowActivity.IntentForResult request = pendingCamera(host);
        CameraActivity screen = openCamera(request, device);
        for (int i = 0; i < count; i++) {
            frame(screen, device[0]);
        }
        click(screen.getWindow().getDecorView(), R.id.tv_complete);
        answer(host, request, screen);
    }

    private ShadowActivity.IntentForResult pendingCamera(Activity host) {
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        // Any other started activity, or none at all, fails at once with the request in the
        // message.
        if (request == null || !CameraActivity.class.getName().equals(request.intent.getComponent().getClassName())) {
            throw new AssertionError("the camera was not started: " + request);
        }
        return request;
    }

    private CameraActivity openCamera(ShadowActivity.IntentForResult request, Camera[] device) {
        CameraActivity screen = Robolectric.buildActivity(CameraActivity.class, request.intent).setup().get();
        // The system makes the preview surface: the camera screen starts its preview on it.
        SurfaceView surface = screen.findViewById(R.id.id_area_sv);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // Each registered callback gets surfaceCreated and then surfaceChanged at 1080x1920 in
        // RGBA_8888, the order the system uses, so the screen opens its camera and starts the
        // preview.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 1080, 1920);
        }
        idle(200);
        // The camera the screen opened is read from its private mCamera field, because frames must
        // be fed to that same instance.
        device[0] = ReflectionHelpers.getField(screen, "mCamera");
        return screen;
    }

    /** One press of the shutter and the preview frame that follows; waits while the picture is written. */
    private void frame(CameraActivity screen, Camera device) {
        screen.findViewById(R.id.id_capture_btn).performClick();
        // The frame is sized from the preview size the screen set on the camera, so its length
        // matches what the preview callback expects.
        Camera.Size size = device.getParameters().getPreviewSize();
        shadowOf(device).invokePreviewCallback(previewFrame(size.width, size.height));
        idle(600);
    }

    private void answer(Activity host, ShadowActivity.IntentForResult request, CameraActivity screen) {
        shadowOf(host).receiveResult(request.intent, shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        idle(300);
    }

    /** An NV21 frame of a detailed scene (fine grain everywhere), as a sharp photo of a stop is. */
    static byte[] previewFrame(int width, int height) {
        // NV21 has a full-size luma plane and a half-size interleaved chroma plane, so it takes
        // width*height*3/2 bytes; 1920x1080 gives 3,110,400.
        byte[] frame = new byte[width * height * 3 / 2];
        // The fixed seed gives every frame the same random bytes on every run.
        new java.util.Random(7).nextBytes(frame);
        return frame;
    }

    static void idle(long ms) {
        // Runs at least once even for a small ms; each pass drains up to 50 ms of main-looper work
        // and then sleeps 20 ms so that other threads can post.
        long end = System.currentTimeMillis() + ms;
        do {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Interruption becomes an unchecked exception so that callers need not declare it.
                throw new IllegalStateException(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Lays a list out on a phone-sized screen and returns its row or cell {@code index}. */
    static View cell(RecyclerView list, int index) {
        // A RecyclerView only has child views after a measure and layout; exactly 1080x1920 gives
        // the rows room.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // The index counts laid-out children only, so rows beyond the screen cannot be reached.
        View v = list.getChildAt(index);
        if (v == null) {
            throw new AssertionError("no row " + index + " of " + list.getAdapter().getItemCount());
        }
        return v;
    }

    /** Taps the name of the station at {@code index} in the collection screen's list: its page opens. */
    static View openStation(BusLineActivity screen, int index) {
        // Taps the station's name view inside the row, not the row itself.
        cell((RecyclerView) screen.findViewById(R.id.rv), index).findViewById(R.id.tv_station).performClick();
        idle(300);
        return screen.findViewById(R.id.rl_fragment);
    }

    /** The view of the page tab {@code tab} (a child of the station page that the collection screen shows). */
    static View tab(BusLineActivity screen, Class<? extends Fragment> tab) {
        // Searches one level of child fragments inside each top-level fragment and returns the
        // view of the first instance of the class.
        for (Fragment page : screen.getSupportFragmentManager().getFragments()) {
            for (Fragment child : page.getChildFragmentManager().getFragments()) {
                if (tab.isInstance(child)) {
                    return child.getView();
                }
            }
        }
        // Thrown as an AssertionError so that stage can catch it and open the station.
        throw new AssertionError("no " + tab.getSimpleName() + " shown");
    }

    /** Taps cell {@code index} of the photo grid {@code gridId} on {@code page}. */
    static void tapPhoto(View page, int gridId, int index) {
        cell((RecyclerView) page.findViewById(gridId), index).performClick();
        idle(200);
    }

    /**
     * The whole line, as a collector rides it: the start stop's pictures, the two stops on the way (进站照, 到站照),
     * the timetable picture on the line's details, the end stop's pictures; with {@code drive} the bus moves between
     * the stops (GPS fixes along the road), without it the device stays where it was. Ends with the end stop committed.
     */
    void collectLine(BusLineActivity screen, boolean drive) {
        openStation(screen, 0);
        View start = tab(screen, com.sh.collectiondata.ui.activity.busline.fragment.BusLineStartFragment.class);
        // The same start-stop sequence as BusLineCollectTest: three slots, two single-photo grids,
        // then the checkbox and the confirm.
        for (int slot = 0; slot < 3; slot++) {
            tapPhoto(start, R.id.rv_zdqjz, slot);
            shoot(screen);
        }
        tapPhoto(start, R.id.rv_cljzz, 0);
        shoot(screen);
        tapPhoto(start, R.id.rv_clnjz, 0);
        shoot(screen);
        ((android.widget.CheckBox) start.findViewById(R.id.cb_station)).setChecked(true);
        click(start, R.id.tv_sure);
        for (int stop = 1; stop <= 3; stop++) {
            // With drive false the loop condition is false from the start, so no positions are
            // delivered.
            for (int k = 1; drive && k <= 4; k++) {
                // Four steps of 0.003 in longitude per stop, with an offset of 0.0117 per stop:
                // stop 1 moves through 116.4098 to 116.4188, stop 2 through 116.4215 to 116.4305,
                // stop 3 through 116.4332 to 116.4422; latitude stays fixed.
                moveTo(116.4068 + 0.0117 * (stop - 1) + 0.003 * k, 39.9106);
            }
            // Stop 3 is the end stop: the line's details are edited before its page is used.
            if (stop == 3) {
                timetable(screen);
                View end = stage(screen, stop, com.sh.collectiondata.ui.activity.busline.fragment.BusLineCrossEndFragment.class);
                for (int slot = 0; slot < 3; slot++) {
                    tapPhoto(end, R.id.rv_zdqjz, slot);
                    shoot(screen);
                }
                tapPhoto(end, R.id.rv_cllzz, 0);
                shoot(screen);
                ((android.widget.CheckBox) end.findViewById(R.id.cb_station)).setChecked(true);
                click(end, R.id.tv_sure);
            } else {
                View cross = stage(screen, stop, com.sh.collectiondata.ui.activity.busline.fragment.BusLineCrossFragment.class);
                tapPhoto(cross, R.id.rv_jzz, 0);
                // One arrival picture and one at-stop picture on the grid's camera screen.
                shootPair(screen, 1, 1);
                click(cross, R.id.tv_sure);
            }
        }
    }

    /** The page of stop {@code index}: the screen shows it after the previous stop, or the user taps the stop. */
    private static View stage(BusLineActivity screen, int index, Class<? extends Fragment> page) {
        // Uses the page if it is already shown after the previous stop; otherwise taps the station
        // and looks again, and a second miss throws.
        try {
            return tab(screen, page);
        } catch (AssertionError notShown) {
            openStation(screen, index);
            return tab(screen, page);
        }
    }

    /** The line's details (编辑线路): one timetable picture, times "other", no fare; saved. */
    private void timetable(BusLineActivity screen) {
        click(screen.getWindow().getDecorView(), R.id.tv_edit_line);
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        Activity details = Robolectric.buildActivity(com.sh.collectiondata.ui.activity.busline.BusLineDetailsActivity.class,
                request.intent).setup().get();
        idle(300);
        // Stays null when no BusLineNormalFragment is attached; if several match, the last one
        // wins.
        View normal = null;
        for (Fragment f : ((android.support.v4.app.FragmentActivity) details).getSupportFragmentManager().getFragments()) {
            if (f instanceof com.sh.collectiondata.ui.activity.busline.fragment.BusLineNormalFragment) {
                normal = f.getView();
            }
        }
        tapPhoto(normal, R.id.rv_time, 0);
        shootSeries(details, 1);
        ((android.widget.CheckBox) normal.findViewById(R.id.cb_time_other)).setChecked(true);
        ((android.widget.CompoundButton) normal.findViewById(R.id.switch_ticket)).setChecked(true);
        click(normal, R.id.btn_save);
        // The details' result is passed back to the collection screen, as the system does when the
        // details finish.
        shadowOf(screen).receiveResult(request.intent, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        idle(500);
    }

    /**
     * The committed line goes to 我的任务 (TaskPocketActivity, which the end stop opened); the system creates the upload
     * service that the screen starts and binds, once the screen shows the line. Returns the pocket screen.
     */
    Activity submit(BusLineActivity screen) {
        // Started intents are taken in order until the one for my tasks; the ones before it are
        // discarded.
        Intent pocket = shadowOf(screen).getNextStartedActivity();
        while (!pocket.getComponent().getClassName().endsWith("TaskPocketActivity")) {
            pocket = shadowOf(screen).getNextStartedActivity();
        }
        return upload(pocket);
    }

    /** My tasks (TaskPocketActivity) opened by {@code pocket}, and the upload service that it starts and binds. */
    Activity upload(Intent pocket) {
        // The action BUSLINE_UP_LOAD is set on the service intent, which serves both the binding
        // and the later start command.
        Intent upload = new Intent(app, com.sh.collectiondata.service.UpZipService.class).setAction("BUSLINE_UP_LOAD");
        org.robolectric.android.controller.ServiceController<com.sh.collectiondata.service.UpZipService> service =
                Robolectric.buildService(com.sh.collectiondata.service.UpZipService.class, upload).create();
        // Registered before my tasks is built, so that its bindService receives this service's
        // binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(upload, upload.getComponent(), service.get().onBind(upload));
        Activity shown = Robolectric.buildActivity(com.sh.collectiondata.ui.activity.task.TaskPocketActivity.class, pocket)
                .setup().get();
        // The upload reports to my tasks' list, and waits while that list is loading: the list is shown first, so
        // that no upload is left waiting on a load that a test's end cuts off.
        android.widget.ListView list = shown.findViewById(R.id.swipe_target);
        StubServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Started only after the list has rows, with flags 0 and start id 1.
        service.startCommand(0, 1);
        return shown;
    }

    /** The line's status as my tasks read it, -1 once its row is gone; {@code whileClosed} while the
     *  upload thread has the shared line database closed. */
    static int status(String myId, int whileClosed) {
        try {
            BusLineTaskVO line = BusLine1DBManager.INSTANCE.queryBusLine(myId);
            // A missing row reads as -1, which callers take as the line having left the table.
            return line == null ? -1 : line.task_status;
        } catch (IllegalStateException closedByTheUploadThread) {
            return whileClosed;
        }
    }

    /** A bus fan's line status (busline table), read without closing the shared line database as the app's
     *  DBManager does, which would fail the upload thread's reads; -1 while the database is closed by that thread. */
    static int fanStatus(String myId) {
        // try-with-resources closes only the cursor, never the database.
        try (android.database.Cursor c = com.sh.collectiondata.db.busline.DBHelper.getInstance().getReadableDatabase()
                .rawQuery("select status from busline where my_id = ?", new String[] {myId})) {
            // No matching row gives -1.
            return c.moveToFirst() ? c.getInt(0) : -1;
        } catch (IllegalStateException closedByTheUploadThread) {
            return -1;
        }
    }

    static void click(View root, int id) {
        View v = root.findViewById(id);
        // A missing id fails with the id's resource name instead of a null dereference.
        if (v == null) {
            throw new AssertionError("no view " + root.getResources().getResourceEntryName(id));
        }
        v.performClick();
        idle(200);
    }
}
