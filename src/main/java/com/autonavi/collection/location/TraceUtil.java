/*
 * Reads and writes the recording switch and the trace path in the "current_busline" preferences,
 * configures the Trace collector and appends text to files. setRecord passes a change of the
 * switch on to the trace side. In the older location mode it resets TraceService's cached
 * settings. In both modes it sets TraceService.getoff and exits Trace when recording stops.
 */
package com.autonavi.collection.location;

import android.content.Context;
import android.content.SharedPreferences;

import com.autonavi.collection.newtrace.CollectOption;
import com.autonavi.collection.newtrace.Trace;
import com.autonavi.paipai.common.utils.LocationUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class TraceUtil {

    private static final String BUSLINE_PATH = "busline_path";
    private static final String BUSLINE_IS_RECORD = "isRecord";
    private static final String CURRENT_BUSLINE = "current_busline";
    private static final String TAG = "TraceUtil";

    public static boolean isRecord(Context ctx) {
        SharedPreferences spf = getSpf(ctx);
        // Defaults to false when the key was never written.
        return spf.getBoolean(BUSLINE_IS_RECORD, false);
    }


    public static void setRecord(Context ctx, boolean isRecord) {
        SharedPreferences spf = getSpf(ctx);
        SharedPreferences.Editor edit = spf.edit();
        edit.putBoolean(BUSLINE_IS_RECORD, isRecord);
        // commit writes synchronously, so the value is stored before TraceService reads it again.
        edit.commit();
        if (LocationUtils.isNewLocation) {
            if (!isRecord) {
                TraceService.getoff =1;
                Trace.getInstance().exit();
            } else {
                TraceService.getoff = 2;
            }
        } else {
            // Forces TraceService to read the switch and path again on its next point.
            TraceService.setReadedSP(false);
            if (!isRecord) {
                TraceService.getoff =1;
                Trace.getInstance().exit();
            } else {
                TraceService.getoff = 2;
            }
        }
        MyLog.e(TAG, "setRecord,isRecord:" + isRecord + ",GPSLocationReceiver.getoff" + TraceService.getoff);
    }


    public static void setTracePath(Context ctx, String line_path) {
        SharedPreferences spf = getSpf(ctx);
        SharedPreferences.Editor edit = spf.edit();
        edit.putString(BUSLINE_PATH, line_path);
        edit.commit();
    }

    public static String getTracePath(Context ctx) {
        SharedPreferences spf = getSpf(ctx);
        // Returns "" when no path is set; TraceService then writes nothing.
        return spf.getString(BUSLINE_PATH, "");
    }


    private static SharedPreferences getSpf(Context ctx) {
        // With MODE_MULTI_PROCESS the file is reloaded if it has changed when getSharedPreferences
        // is called, so values written in another process are seen.
        return ctx.getSharedPreferences(CURRENT_BUSLINE, Context.MODE_MULTI_PROCESS);
    }


    public static void initTrace(Context context) {
        try {
            // Any earlier session is exited before init so that the new options apply. Exceptions
            // from either call are swallowed, and only the init result is logged.
            Trace.getInstance().exit();
            CollectOption option = new CollectOption();
            option.traceFilePath = getTracePath(context);
            option.distDiff = 10;
            option.timeDiff = 3;
            option.flexPointInvalidSpeed = 3;
            option.inavlidMaxDist = 500;
            boolean initState = Trace.getInstance().init(option);
            MyLog.e(TAG, "initTrace:" + initState);
        }catch (Exception e){

        }
    }
    
    /**
     * Creates the file if it is missing; the parent directory must already exist, or createNewFile
     * throws. Returns false without writing when the file is not writable, and IO errors propagate
     * to the caller.
     */
    public static boolean writeFileData(String filePathReal, String content, boolean bAppend) throws Exception {
    	File file = new File(filePathReal);
		if (!file.exists()) {
			file.createNewFile();
		}
		if (file.canWrite()) {
			FileOutputStream ops = new FileOutputStream(file, bAppend);
			OutputStreamWriter osr = new OutputStreamWriter(ops);
			osr.write(content);
			osr.flush(); //flush before ops close
			osr.close();
			ops.close();
			return true;
		} else {
			return false;
		}
    }
}
