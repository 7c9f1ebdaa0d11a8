/*
 * start and stop add and remove a single NMEA listener on LocationManager. Each RMC sentence is
 * parsed by parseRmcTime, and a valid time overwrites nmeaTime in the one NmeaData object.
 * getProviderData always returns that same object, so holders see later updates without calling
 * again. nmeaTime keeps its last value after stop.
 */
package com.data.carrier_v5.provider;

import android.content.Context;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.os.Handler;
import android.os.Looper;

import com.data.carrier_v5.bean.BaseData;
import com.data.carrier_v5.bean.NmeaData;
import com.data.carrier_v5.utils.FileLog;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Reads the GPS time from the receiver's NMEA RMC sentences (UTC seconds); nmeaTime stays -1
 * until one with a valid date and time arrives.
 */
public class NmeaProvider extends AbstractProvider {
    private final NmeaData mData = new NmeaData();
    /**
     * Non-null exactly while registered; it guards both add and remove against repeats.
     */
    private OnNmeaMessageListener mListener;

    public NmeaProvider(Context context) {
        super(context);
        mData.nmeaTime = -1;
    }

    @Override
    public void start() {
        addGpsStatusListener();
    }

    @Override
    public void stop() {
        removeGpsStatusListener();
    }

    @Override
    public BaseData getProviderData() {
        return mData;
    }

    /**
     * Registers on the calling thread's looper (or the main one).
     */
    public synchronized void addGpsStatusListener() {
        if (mListener != null) {
            return;
        }
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return;
        }
        mListener = new OnNmeaMessageListener() {
            @Override
            public void onNmeaMessage(String message, long timestamp) {
                long t = parseRmcTime(message);
                // A sentence that gives -1 leaves the last good time in place.
                if (t > 0) {
                    mData.nmeaTime = t;
                }
            }
        };
        try {
            // The Handler fixes the thread that callbacks run on. A thread without a looper falls
            // back to the main thread.
            Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
            lm.addNmeaListener(mListener, new Handler(looper));
        } catch (SecurityException e) {
            FileLog.e("addGpsStatusListener", e);
            mListener = null;
        }
    }

    public synchronized void removeGpsStatusListener() {
        if (mListener == null) {
            return;
        }
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (lm != null) {
            lm.removeNmeaListener(mListener);
        }
        mListener = null;
    }

    /**
     * $xxRMC,hhmmss.ss,A,...,ddmmyy,...: the fix's UTC time in seconds, or -1.
     */
    static long parseRmcTime(String sentence) {
        // Checking for RMC at index 3 skips the "$" and the two-letter talker id, so any talker's
        // RMC sentence matches.
        if (sentence == null || sentence.length() < 7 || !sentence.startsWith("RMC", 3)) {
            return -1;
        }
        String[] f = sentence.split(",");
        // f[1] is hhmmss, f[2] is the status and must be A, and f[9] is ddmmyy. Fewer than 10
        // fields or a void fix yields -1.
        if (f.length < 10 || f[1].length() < 6 || f[9].length() != 6 || !"A".equals(f[2])) {
            return -1;
        }
        try {
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            c.clear();
            // The two-digit year is read as 2000 + yy, and the month is lowered by one for
            // Calendar. Any fractional seconds after hhmmss are dropped.
            c.set(2000 + Integer.parseInt(f[9].substring(4, 6)), Integer.parseInt(f[9].substring(2, 4)) - 1,
                    Integer.parseInt(f[9].substring(0, 2)), Integer.parseInt(f[1].substring(0, 2)),
                    Integer.parseInt(f[1].substring(2, 4)), Integer.parseInt(f[1].substring(4, 6)));
            // Milliseconds are divided down to whole UTC seconds.
            return c.getTimeInMillis() / 1000;
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
