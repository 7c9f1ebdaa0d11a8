/*
 * Runs a background HandlerThread that receives location messages from GpsManager and forwards
 * each fix to TraceService as a Point. GpsManager gets this service's handler in onCreate, so its
 * messages run on the "uploadline" thread and not on the main thread. Each HANDLER_HAVE_LOC or
 * HANDLER_SENDMSG_LOCATION message rearms a 6-second timeout. If the timeout expires, TraceService
 * is told that the location is lost. onDestroy shuts GpsManager down before it quits the thread.
 */
package com.autonavi.collection.location;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

/**
 * 服务名称:LocationService <br/>
 * 功能:提取GPS信息用于GPS定位
 */
public class LocationService extends Service {
    private static final String TAG = "LocationService";
    /**
     * Timeout message posted by sendMsg; when it fires, recordTrace(null) reports a lost fix.
     */
    private static final int HANDLER_NOT_HAVE_NEW_LOCATION = 1;
    public static final int HANDLER_HAVE_LOC = 2;
    public static final int HANDLER_SENDMSG_LOCATION = 5;
    public static final int GPS_FAILED_MESSAGE = 6;
    public static final int UPDATE_GPS_STATUS = 4;
    HandlerThread thread;
    GpsManager gpsManager = null;
    Handler handler = null;
    private boolean isRuning = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The handler must exist before GpsManager is built, because setHandler passes it on and
        // GpsManager's messages are delivered to it.
        createHandler();
        gpsManager = new GpsManager();
        gpsManager.setHandler(handler);
        gpsManager.InitGps(this);
        MyLog.e(TAG, "onCreate");
    }
    private void createHandler() {
        MyLog.e(TAG, "createHandler");
        thread = new HandlerThread("uploadline");
        thread.start();
        // getLooper waits until the started thread has prepared its looper, so the handler is
        // bound to the background thread.
        Looper ui = thread.getLooper();
        handler = new Handler(ui) {
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case HANDLER_NOT_HAVE_NEW_LOCATION:
                        recordTrace(null);
                        break;
                    case HANDLER_HAVE_LOC:
                        sendMsg();
                        break;
                    // The timeout is rearmed before the fix is forwarded, so the timer counts from
                    // this location.
                    case HANDLER_SENDMSG_LOCATION:
                        sendMsg();
                        Location bestLocation = (Location) msg.obj;
                        recordTrace(bestLocation);
                        MyLog.e(TAG, "HANDLER_SENDMSG_LOCATION end___");
                        break;
                    default:
                        break;
                }

            }

            ;
        };
    }

    /**
     * Clears any pending timeout and posts a new one, so the lost-fix message fires only after
     * 6000 ms with no further location message; e.g. fixes at 0 s and 4 s push the timeout to 10
     * s.
     */
    private void sendMsg() {
        handler.removeMessages(HANDLER_NOT_HAVE_NEW_LOCATION);
        handler.sendEmptyMessageDelayed(HANDLER_NOT_HAVE_NEW_LOCATION, 6000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // GpsManager is exited first so that it stops sending to the handler before the handler's
        // thread is quit.
        if (gpsManager != null) {
            gpsManager.exit();
            gpsManager = null;
        }
        if(thread!=null){
            thread.quit();
        }
        MyLog.e(TAG, "onDestroy end");
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if (intent != null) {
            String action = intent.getAction();
            // A repeated "OpenLocationService" start while already running returns early; every
            // other path also ends with isRuning true and START_STICKY, so the system restarts the
            // service if it is killed.
            if (!TextUtils.isEmpty(action) && action.equals("OpenLocationService")) {
                if (isRuning) {
                    return START_STICKY;
                }
            }
        }
        isRuning = true;
        return START_STICKY;
    }

    private void recordTrace(Location bestLocation) {
        if (bestLocation != null) {
            Point point = new Point();
            // Longitude and latitude are truncated toward zero to 5 decimals before conversion:
            // 116.3974987 becomes 11639749.87, is cast to 11639749 and is divided back to
            // 116.39749. The converted pair comes back as [longitude, latitude].
            double[] gpsinfoOffset = MLocationManager.gpsinfoOffset((int) (bestLocation.getLongitude() * 100000) / 100000.0, (int) (bestLocation.getLatitude() * 100000) / 100000.0);
            point.setLongitude(gpsinfoOffset[0]);
            point.setLatitude(gpsinfoOffset[1]);
            // The int casts drop the fractional parts of altitude, speed, bearing and accuracy.
            point.setAltitude((int) bestLocation.getAltitude());
            point.setSpeed((int) bestLocation.getSpeed());
            point.setAngle((int) bestLocation.getBearing());
            point.setAccuary((int) bestLocation.getAccuracy());
            point.setTime(bestLocation.getTime());
            Intent intent = new Intent(this, TraceService.class);
            intent.setAction("StartTraceService");
            intent.putExtra("Point", point);
            startService(intent);
        } else {
            Intent intent = new Intent(this, TraceService.class);
            intent.setAction("LocationFaid");
            startService(intent);
        }
    }

    double baseLat = 39.908715;
    double baseLon = 116.397490;
    double index = 0.0001;
    /**
     * Posts a runnable that reschedules itself every 2 seconds and sends HANDLER_SENDMSG_LOCATION
     * with a location at baseLon and a latitude that grows by 0.0001 each time. The first message
     * carries baseLat + 0.0002, because index is raised before it is used.
     */
    private void createHandler1() {
        MyLog.e(TAG, "createHandler1");
        final Runnable r = new Runnable() {
            @Override
            public void run() {
             handler.postDelayed(this, 2000);
             Message msg = Message.obtain();
             msg.what =HANDLER_SENDMSG_LOCATION;
             Location location = new Location("gps");
             location.setTime(System.currentTimeMillis());
             location.setSpeed(12f);
             index += 0.0001;
             double lat = baseLat +index;
             location.setLongitude(baseLon);
             location.setLatitude(lat);
             msg.obj = location;
             handler.sendMessage(msg);
            }
        };
        handler.post(r);
    }
}
