/*
 * Registers the logic map with LogicRouter once the base application setup has run, and installs a
 * callback so that when every permission has been granted, the permission-checking activity opens
 * StartFirstActivity. The nested receiver handles the "LOCATION_CLOCK" broadcast by starting
 * LocationService2 through the application context.
 */
package com.sh.collection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.autonavi.LocationTrace.LocationService2;
import com.autonavi.collection.permissions.PermissionCheckActivity;
import com.autonavi.paipai.common.ConApplication;
import com.autonavi.router.logic.AptLogicMap;
import com.prinefen.router.logic.LogicRouter;
import com.sh.collectiondata.ui.activity.StartFirstActivity;

public class PaiPaiApplication extends ConApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        LogicRouter.registerLogic(AptLogicMap.map());
        PermissionCheckActivity.Companion.setOnAllPermissionGranted(activity -> {
            Intent intent = new Intent(activity, StartFirstActivity.class);
            activity.startActivity(intent);
        });
    }

    public static class AlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("LOCATION_CLOCK")) {
                Log.e("=====", "--->>>   onReceive  LOCATION_CLOCK");
                Intent service = new Intent(context, LocationService2.class);
                // From Android O onward a background app may not call startService, so
                // startForegroundService is used there; the service must then call startForeground
                // promptly or the system stops it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ConApplication.getContext().startForegroundService(service);
                } else {
                    ConApplication.getContext().startService(service);
                }
            }
        }
    }
}
