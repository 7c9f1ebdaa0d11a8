package com.sh.collectiondata.station;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.autonavi.LocationTrace.LocationService2;
import com.autonavi.camera.CameraConst;
import com.autonavi.collection.location.MLocationManager;
import com.sh.collectiondata.bean.StopTask;
import com.sh.collectiondata.db.station.DBManager;
import com.sh.collectiondata.service.UpZipService;
import com.sh.collectiondata.ui.activity.PointTaskInfoActivity;
import com.sh.collectiondata.wrapper.StationWrapper;
import com.sh.paipai.R;
import com.sh.paipai.testing.AppSession;
import com.sh.paipai.testing.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/** J16: a point task claimed through the app's claim call: "no station here" with its three traffic and
 *  surroundings photos, submitted and checked by the server; a save without those photos is refused. */
@RunWith(RobolectricTestRunner.class)
public class PointTaskTest {

    private Application app;
    private Activity host;

    @Before
    public void logInWithPositioning() throws Exception {
        StubServer.admin("reset");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        Intent location = new Intent(app, LocationService2.class);
        LocationService2 service = Robolectric.buildService(LocationService2.class, location).create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(location,
                new ComponentName(app, LocationService2.class), service.onBind(location));
        MLocationManager.getInstance(app).stopPositioning();
        AppSession.login("collector01", "pass1234");
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private PointTaskInfoActivity claimAndOpen(int taskStationId) {
        StopTask wanted = new StopTask();
        wanted.taskStationId = taskStationId;
        new StationWrapper(host).lockStation(wanted);
        StubServer.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(PointTaskInfoActivity.class.getName(), opened.getComponent().getClassName());
        PointTaskInfoActivity screen = Robolectric.buildActivity(PointTaskInfoActivity.class, opened).setup().get();
        StubServer.waitFor(() -> list(screen, R.id.rv_point).getAdapter().getItemCount() > 0);
        return screen;
    }

    @Test
    public void noStationWithItsPhotosIsSubmittedAndChecked() throws Exception {
        PointTaskInfoActivity screen = claimAndOpen(3001);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));

        list(screen, R.id.rv_point).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cb_no_station).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm1).performClick();
        ShadowLooper.idleMainLooper();
        layOut(screen);
        list(screen, R.id.rv_point).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ib_more).performClick();
        for (int grid : new int[]{R.id.rv_zxclz, R.id.rv_nxclz, R.id.rv_zbhj}) {
            layOut(screen);
            RecyclerView photos = list(screen, grid);
            photos.findViewHolderForAdapterPosition(photos.getAdapter().getItemCount() - 1).itemView.performClick();
            fix(app);
            shoot(screen);
        }
        fix(app);
        screen.findViewById(R.id.tv_submit).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_title1) != null
                && "提交审核确认".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title1)).getText().toString()));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm1).performClick();
        assertEquals("请在我的任务中查看任务提交状态", String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen.isFinishing());

        Intent upload;
        do {
            upload = shadowOf(app).getNextStartedService();
        } while (!UpZipService.class.getName().equals(upload.getComponent().getClassName()));
        Robolectric.buildService(UpZipService.class, upload).create().startCommand(0, 2);
        int id = screen.getTask().id;
        StubServer.waitFor(() -> DBManager.queryStopTaskById(id) == null);
        assertTrue(Files.readAllLines(Paths.get("target/stub-server/server.log")).stream()
                .anyMatch(l -> l.contains("upload checked: task 3001/") && l.contains("3 photos named")));
    }

    @Test
    public void aSaveWithoutTrafficPhotosIsRefused() {
        PointTaskInfoActivity screen = claimAndOpen(3002);
        screen.findViewById(R.id.tv_save).performClick();
        StubServer.waitFor(() -> "您还未拍摄正向车流照".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(!screen.isFinishing());
    }

    /** A GPS fix where the user stands, as the device's location manager hands it over. */
    private static void fix(Application app) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(116.3998);
        fix.setLatitude(39.9083);
        fix.setAccuracy(6f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        StubServer.waitFor(() -> MLocationManager.getInstance(app).getRealTimeLocation(true) != null);
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) {
        try {
            StubServer.waitFor(condition);
        } catch (AssertionError e) {
            throw new AssertionError("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** The camera's part: the shutter pressed, a picture written where the app asked, handed back. */
    private static void shoot(PointTaskInfoActivity screen) throws Exception {
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        CameraConst.CAPTURE_LISTENER.onCapture();
        File picture = new File(camera.getStringExtra("path"), System.nanoTime() + ".jpg");
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(640, 480, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.util.Random grain = new java.util.Random(picture.getName().hashCode());
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                image.setRGB(x, y, grain.nextInt(0x1000000));
            }
        }
        javax.imageio.ImageIO.write(image, "jpg", picture);
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)).putExtra("UUID", camera.getStringExtra("UUID")));
        ShadowLooper.idleMainLooper();
    }

    /** A tall window, so every row of the list and its photo grids is laid out. */
    private static void layOut(Activity screen) {
        android.view.View root = screen.getWindow().getDecorView();
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(6000, android.view.View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 6000);
        ShadowLooper.idleMainLooper();
    }

    private static RecyclerView list(Activity screen, int id) {
        return (RecyclerView) screen.findViewById(id);
    }
}
