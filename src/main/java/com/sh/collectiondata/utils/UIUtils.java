/*
 * Holds two UI helpers. One checks whether this app owns the top activity. The other installs an
 * AMap info-window adapter that shows a plain title for markers carrying a String object, and a
 * title with a delete control for every other marker.
 */
package com.sh.collectiondata.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.autonavi.paipai.common.ConApplication;
import com.sh.paipai.R;

public class UIUtils {

    public static boolean isRunningForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the single most recent task is fetched; its top activity's package is compared with
        // the app's own package, which is taken from ConApplication.context and not from the
        // passed context.
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        String currentPackageName = cn.getPackageName();
        if (!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(ConApplication.context.getPackageName())) {
            return true;
        }
        return false;
    }

    public static void AmapCustomInfoWindow(AMap aMap, final LayoutInflater inflater, final View.OnClickListener deleteListener) {
        aMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {
            // This field is shared by both callbacks, and each call replaces it with a freshly
            // inflated view.
            View infoWindow = null;

            @Override
            public View getInfoWindow(Marker marker) {
                Object object = marker.getObject();
                // A String marker object serves as the title and selects the layout without a
                // delete control; any other object, including null, shows the marker title with
                // the delete layout.
                if (object instanceof String) {
                    infoWindow = inflater.inflate(R.layout.amap_infowindow_no_delete, null);
                    TextView tv = (TextView) infoWindow.findViewById(R.id.tv_title);
                    tv.setText(object.toString());
                } else {
                    infoWindow = inflater.inflate(R.layout.amap_infowindow, null);
                    TextView tv = (TextView) infoWindow.findViewById(R.id.tv_title);
                    tv.setText(marker.getTitle());

                    View llDelete = infoWindow.findViewById(R.id.ll_delete);
                    // The marker is stored as the view's tag, so the shared deleteListener can
                    // find which marker's delete area was clicked by calling getTag on the clicked
                    // view.
                    llDelete.setTag(marker);
                    llDelete.setOnClickListener(deleteListener);
                }
                return infoWindow;
            }

            @Override
            public View getInfoContents(Marker marker) {
                // Builds the same view as getInfoWindow, so both callbacks produce the same window
                // for a given marker.
                Object object = marker.getObject();
                if (object instanceof String) {
                    infoWindow = inflater.inflate(R.layout.amap_infowindow_no_delete, null);
                    TextView tv = (TextView) infoWindow.findViewById(R.id.tv_title);
                    tv.setText(object.toString());
                } else {
                    infoWindow = inflater.inflate(R.layout.amap_infowindow, null);
                    TextView tv = (TextView) infoWindow.findViewById(R.id.tv_title);
                    tv.setText(marker.getTitle());

                    View llDelete = infoWindow.findViewById(R.id.ll_delete);
                    llDelete.setTag(marker);
                    llDelete.setOnClickListener(deleteListener);
                }
                return infoWindow;
            }
        });
    }
}
