/*
 * Base class for the station task tests. The setup resets the stub server, mounts storage, grants
 * location and camera permissions, and creates and starts LocationService2, registering its binder
 * for binding. It then stops positioning, logs a collector in and builds a plain host activity.
 * Subclasses open a screen, call layOut so the rows exist, call fix so a position is known, and
 * then call shoot to answer the camera intent with a generated JPEG. waitFor polls through
 * StubServer and reports the latest toast on a timeout, and packageRow fetches a package's row
 * from the server's task query.
 */
package com.sh.collectiondata.station;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;

import com.autonavi.LocationTrace.LocationService2;
import com.autonavi.camera.CameraConst;
import com.autonavi.collection.location.MLocationManager;
import com.autonavi.paipai.common.entity.ResponseError;
import com.autonavi.paipai.common.net.RequestCallBack;
import com.autonavi.paipai.common.utils.CommonReqParams;
import com.sh.collectiondata.bean.StopTask;
import com.sh.collectiondata.bean.response.ResponseQueryAllTask;
import com.sh.collectiondata.net.MainRequestManager;
import com.sh.paipai.testing.AppSession;
import com.sh.paipai.testing.HostGps;
import com.sh.paipai.testing.StubServer;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** What the station task tests share: a collector logged in with positioning bound, a GPS fix, the camera's part. */
public abstract class StationTaskTest {

    protected Application app;
    protected Activity host;

    @Before
    public void logInWithPositioning() throws Exception {
        // Returns the stub server to its starting data, so rows and uploads from an earlier test
        // do not carry over.
        StubServer.admin("reset");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        Intent location = new Intent(app, LocationService2.class);
        // Created and started with start id 1 before its binder is registered, so the app binds to
        // this already started instance.
        LocationService2 service = Robolectric.buildService(LocationService2.class, location).create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(location,
                new ComponentName(app, LocationService2.class), service.onBind(location));
        // Every test starts with positioning stopped; fix() later waits for a real-time location.
        MLocationManager.getInstance(app).stopPositioning();
        AppSession.login("collector01", "pass1234");
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The device is on Wi-Fi, so submitting uploads at once. */
    protected void onWifi() {
        // A connected network of type Wi-Fi is reported as the active network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
    }

    /** A GPS fix where the user stands, as the device's location manager hands it over. */
    protected void fix() {
        HostGps.fixNow(116.3998, 39.9083, 6f);
        // Waits until the location manager reports a real-time location, so a photo taken next has
        // a position.
        StubServer.waitFor(() -> MLocationManager.getInstance(app).getRealTimeLocation(true) != null);
    }

    protected static void waitFor(java.util.function.BooleanSupplier condition) {
        try {
            StubServer.waitFor(condition);
        } catch (AssertionError e) {
            // The timeout is replaced by one naming the latest toast, which often says why the app
            // stopped.
            throw new AssertionError("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** The camera's part: the shutter pressed, a picture written where the app asked, handed back. */
    protected static void shoot(Activity screen) throws Exception {
        shoot(screen, true);
    }

    /** As shoot; a picture not sharp is a smooth blur with little detail. */
    protected static void shoot(Activity screen, boolean sharp) throws Exception {
        // Reads the camera intent the screen started for a result; its "path" and "UUID" extras
        // tell where to write the picture and what to echo back.
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Notifies the capture listener as if the shutter were pressed, before the picture exists.
        CameraConst.CAPTURE_LISTENER.onCapture();
        File picture = new File(camera.getStringExtra("path"), System.nanoTime() + ".jpg");
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(640, 480, java.awt.image.BufferedImage.TYPE_INT_RGB);
        // Seeded from the file name, so a given name always produces the same pixels.
        java.util.Random grain = new java.util.Random(picture.getName().hashCode());
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                // Sharp means a random 24-bit colour for each pixel. Otherwise it is a grey ramp
                // across x: x*255/640 runs from 0 to 254, and multiplying by 0x10101 copies the
                // value into red, green and blue, so x = 320 gives 127, that is 0x7F7F7F.
                image.setRGB(x, y, sharp ? grain.nextInt(0x1000000) : (x * 255 / 640) * 0x10101);
            }
        }
        javax.imageio.ImageIO.write(image, "jpg", picture);
        // Answers RESULT_OK with the file's URI and the UUID the request carried.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)).putExtra("UUID", camera.getStringExtra("UUID")));
        ShadowLooper.idleMainLooper();
    }

    /** A tall window, so every row of the screen's lists and photo grids is laid out. */
    protected static void layOut(Activity screen) {
        android.view.View root = screen.getWindow().getDecorView();
        // Measured exactly at 1080 by 6000, so that lists and grids lay out rows far below a
        // normal screen height.
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(6000, android.view.View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 6000);
        // Lets work posted during layout run, such as adapters binding their rows.
        ShadowLooper.idleMainLooper();
    }

    /** The package's row as the task list gets it from the server and hands it to the package screen. */
    protected static StopTask packageRow(String name) {
        Map<String, String> params = CommonReqParams.getBaseParams();
        // Asks for page 1 of 20 rows, filtered by the package name.
        params.put("isList", "1"); params.put("product", "2"); params.put("page", "1"); params.put("pageSize", "20");
        params.put("keyName", name);
        List<Object> found = new ArrayList<>();
        // Either callback adds to found: the rows on success, the error message on failure, so the
        // wait ends either way.
        MainRequestManager.queryAllTask(params, new RequestCallBack<ResponseQueryAllTask>() {
            public void successCallBack(ResponseQueryAllTask r) { found.addAll(r.data.stationlist); }
            public void failedCallBack(ResponseError e) { found.add(e.msg); }
        });
        waitFor(() -> !found.isEmpty());
        // Takes the first entry that is either an error string or a row with a positive pId; when
        // an error comes first the cast throws, and when nothing matches get() throws.
        return (StopTask) found.stream().filter(t -> !(t instanceof StopTask) || ((StopTask) t).pId > 0).findFirst().get();
    }
}
