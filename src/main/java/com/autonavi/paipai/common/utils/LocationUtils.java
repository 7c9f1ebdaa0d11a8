/*
 * A process-wide singleton that starts LocationService2, binds it, and routes point, recording and
 * trace queries through the bound LocationAIDL. A minute-repeating LOCATION_CLOCK alarm is set
 * alongside the binding. When no binding is available, or a remote call fails, most queries fall
 * back to reading the trace settings or database directly. notBound also starts a new bind and
 * logs the caller. Binding is asynchronous, so the first calls after startAndBindService still
 * take the fallback path.
 */
package com.autonavi.paipai.common.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.autonavi.LocationTrace.LocationService2;
import com.autonavi.collection.location.LocationAIDL;
import com.autonavi.collection.location.Point;
import com.autonavi.collection.location.TraceUtil;
import com.autonavi.collection.newtrace.PointDao;
import com.autonavi.collection.newtrace.Trace;
import com.autonavi.paipai.common.ConApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 定位服务工具: starts LocationService2 and binds it through LocationAIDL. The String argument of
 * some calls names the caller; it is written to the gps_log when the service is not bound yet.
 */
public class LocationUtils {

    /**
     * true: LocationService2 (AMap fixes, bound through LocationAIDL); false: LocationService and
     * TraceService.
     */
    public static boolean isNewLocation = true;

    private static LocationUtils instance;

    /**
     * Set on the main thread when the connection arrives and cleared on disconnect or unbind.
     * Readers copy it to a local before testing it, so a concurrent clear cannot break a call
     * midway.
     */
    private LocationAIDL locationAIDL;
    /**
     * True from a successful bindService until unbind or disconnect. It does not mean locationAIDL
     * is set yet, since the connection is delivered later.
     */
    private boolean isBound = false;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            locationAIDL = LocationAIDL.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            locationAIDL = null;
            isBound = false;
        }
    };

    private LocationUtils() {
    }

    public static synchronized LocationUtils getInstance() {
        if (instance == null) {
            instance = new LocationUtils();
        }
        return instance;
    }

    private Context getContext() {
        return ConApplication.getContext();
    }

    /**
     * 启动并绑定定位服务. Called on every resume: a bound service is left as it is.
     */
    public synchronized void startAndBindService() {
        Context context = getContext();
        if (context == null || isBound) {
            return;
        }
        Intent intent = new Intent(context, LocationService2.class);
        context.startService(intent);
        // bindService returns false when the service cannot be bound; isBound then stays false and
        // the next call tries again.
        isBound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        // every minute PaiPaiApplication.AlarmReceiver hears LOCATION_CLOCK and starts the service again
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + 60000, 60000, locationClock(context));
    }

    /**
     * An equal PendingIntent (same action, package and request code 0) is rebuilt each time, so
     * the cancel in unBindAndStopService matches the alarm set in startAndBindService.
     */
    private static PendingIntent locationClock(Context context) {
        return PendingIntent.getBroadcast(context, 0, new Intent("LOCATION_CLOCK").setPackage(context.getPackageName()), 0);
    }

    /**
     * 解绑并停止定位服务
     */
    public synchronized void unBindAndStopService() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        if (isBound) {
            try {
                // Unbinding a connection the system no longer knows throws
                // IllegalArgumentException; it is logged so the cleanup below still runs.
                context.unbindService(connection);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            isBound = false;
        }
        // Cleared here because onServiceDisconnected is not called for an explicit unbind.
        locationAIDL = null;
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(locationClock(context));
        context.stopService(new Intent(context, LocationService2.class));
    }

    /**
     * 当前定位点; null while the service is not bound or has no fix.
     */
    public Point getCurrentPoint(String from) {
        // The local copy guards against the field being cleared between the null check and the
        // remote call.
        LocationAIDL aidl = locationAIDL;
        if (aidl == null) {
            notBound(from);
            return null;
        }
        try {
            return aidl.getPoint();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 设置是否记录轨迹. Without a bound service the flag is stored in the trace settings, which the
     * service reads on its next fix.
     */
    public void setRecord(boolean isRecord, String from) {
        LocationAIDL aidl = locationAIDL;
        if (aidl != null) {
            try {
                aidl.setRecord(isRecord);
                return;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Reached both when unbound and when the remote call fails, so the flag is persisted in
        // either case.
        notBound(from);
        Context context = getContext();
        if (context != null) {
            TraceUtil.setRecord(context, isRecord);
        }
    }

    public boolean isRecord() {
        Context context = getContext();
        // Reads only the stored trace setting and never asks the service.
        return context != null && TraceUtil.isRecord(context);
    }

    /**
     * 轨迹里程(米) of the trace database in the given folder.
     */
    public double getColMileage(String tracePath) {
        LocationAIDL aidl = locationAIDL;
        if (aidl != null) {
            try {
                return aidl.getColMileage(tracePath);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Unlike the other queries, this fallback does not trigger a bind or write to gps_log.
        return PointDao.getColMileage(getContext(), tracePath);
    }

    public int getTracePointCount(String tracePath, long beginTime, long endTime, String from) {
        LocationAIDL aidl = locationAIDL;
        if (aidl != null) {
            try {
                return aidl.getTracePointCount(tracePath, beginTime, endTime);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        notBound(from);
        return Trace.getInstance().getTracePointCount(getContext(), tracePath, beginTime, endTime);
    }

    public List<Point> getPointListByPage(String tracePath, long startTime, long endTime,
                                          int pageNum, int pageSize, String from) {
        LocationAIDL aidl = locationAIDL;
        if (aidl != null) {
            try {
                List<Point> points = aidl.getPointListByPage(tracePath, startTime, endTime, pageNum, pageSize);
                // The service may return null; callers always get a list, empty in that case.
                return points == null ? new ArrayList<Point>() : points;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        notBound(from);
        return PointDao.getPointListByPage(getContext(), tracePath, startTime, endTime, pageNum, pageSize);
    }

    private void notBound(String from) {
        // Starts a new bind attempt, which returns at once if already bound, then appends the
        // caller's tag to gps_log.
        startAndBindService();
        NoteUtils.writeToFile(PublicUtil.getRootDirectory() + File.separator + "log", "gps_log",
                "时间：" + PublicUtil.getNowTime() + "\n事件：LocationAIDL为null，调用：" + from);
    }
}
