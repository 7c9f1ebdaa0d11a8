/*
 * Receives each Point from LocationService as a start command, publishes it as the static current
 * point and, when recording is on, stores it through Trace on a background "savePoint" thread. The
 * recording switch and path are read from TraceUtil's preferences once and cached in static fields
 * until TraceUtil.setRecord resets isReadedSP. If Trace reports failure, the point is appended as
 * text to trace.log under the trace path.
 */
package com.autonavi.collection.location;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.autonavi.collection.newtrace.Trace;

public class TraceService extends Service {
    /**
     * Static, so the cache lasts across service instances within the process; setReadedSP(false)
     * forces a fresh read.
     */
    private static boolean isReadedSP;
    private static String busLine_path = "";
    private static boolean isRecord;
    /**
     * Shared with MLocationManager.getRealTimeLocation; null means there is no valid fix.
     */
    private static Point currentPoint;
    /**
     * Starts at -1; TraceUtil.setRecord sets it to 1 when recording stops and to 2 when it starts.
     */
    public static int getoff = -1;
    String path;
    HandlerThread thread;
    Handler handler = null;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The thread is created on the first start command, so the handler exists before any point
        // is queued. After initThread the handler is set, so the next check returns early only for
        // a null intent.
        if (handler == null) {
            initThread();
        }
        if (handler == null || intent == null) {
            return START_STICKY;
        }
        String action = intent.getAction();
        if (!TextUtils.isEmpty(action) && action.equals("LocationFaid")) {
            currentPoint = null;
            return START_STICKY;
        }

        // Any action other than "LocationFaid" is handled as a point delivery; a missing extra
        // sets the current point to null.
        Point p = intent.getParcelableExtra("Point");
        currentPoint = p;
        if (!isReadedSP) {
            readSP(getApplicationContext());
        }
        // Points are queued only while recording is on and the path is non-empty; the current
        // point above is updated either way.
        if (isRecord && busLine_path.length() != 0 && p != null) {
            Message msg = Message.obtain();
            msg.obj = p;
            handler.sendMessage(msg);
        }
        return START_STICKY;
    }

    private void initThread() {
        thread = new HandlerThread("savePoint");
        thread.start();
        Looper ui = thread.getLooper();
        handler = new Handler(ui) {
            public void handleMessage(android.os.Message msg) {
                if (msg != null) {
                    Point point = (Point) msg.obj;
                    if (point != null) {
                        if (!Trace.getInstance().isInited()) {
                            TraceUtil.initTrace(getApplicationContext());
                        }
                        // A return of 4 triggers one reinit and a single retry; a negative result
                        // from the last attempt sends the point to writeTrace.
                        int state = Trace.getInstance().addPoint(getApplicationContext(), point);
                        if (state == 4) {
                            //重新初始化后再次写入。
                            TraceUtil.initTrace(getApplicationContext());
                            state = Trace.getInstance().addPoint(getApplicationContext(), point);
                        }
                        if (state < 0) {
                            writeTrace(point);
                        }
                    }
                }
            }

            ;
        };
    }


    public void writeTrace(Point point) {
        // The path is read once and cached for this service instance; an empty path skips the
        // write.
        if (TextUtils.isEmpty(path)) {
            path = TraceUtil.getTracePath(getApplicationContext());
        }
        if (path.length() == 0) {
            return;
        }
        try {
            TraceUtil.writeFileData(path + "/" + "trace.log", point.toString() + "\r\n", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(thread!=null){
            thread.quit();
            // Nulling the handler makes the next start command on this instance build a new
            // thread.
            handler = null;
        }
    }

    public static Point getCurrentPoint() {
        return currentPoint;
    }

    public static void setCurrentPoint(Point currentPoint) {
        TraceService.currentPoint = currentPoint;
    }

    private void readSP(Context applicationContext) {
        isRecord = TraceUtil.isRecord(applicationContext);
        if (isRecord) {
            busLine_path = TraceUtil.getTracePath(applicationContext);
        }
        isReadedSP = true;
    }

    public static void setReadedSP(boolean isReadedSP) {
        TraceService.isReadedSP = isReadedSP;
    }

    public static void setRecord(boolean isRecord) {
        TraceService.isRecord = isRecord;
    }
}
