// Stand-in for the AMap map SDK: what MapView and TextureMapView share (the AMap, size, load and state).
package com.amap.api.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

final class MapViewCore {
    /** The plain colour the stand-in map shows. */
    static final int BACKGROUND = 0xFFE9E5DC;
    private static final String STATE_KEY = "com.amap.api.maps.camera";

    private final FrameLayout view;
    private final AMap map;
    private boolean loaded;

    MapViewCore(FrameLayout view) {
        this.view = view;
        this.map = new AMap(this);
        view.setBackgroundColor(BACKGROUND);
    }

    FrameLayout view() {
        return view;
    }

    AMap map() {
        return map;
    }

    /** The view's width, or the screen's while the view has not been laid out. */
    int width() {
        if (view.getWidth() > 0) {
            return view.getWidth();
        }
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    int height() {
        if (view.getHeight() > 0) {
            return view.getHeight();
        }
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    /** The first layout with a size loads the map: the map-loaded listener hears of it after. */
    void onLayout() {
        if (!loaded && view.getWidth() > 0 && view.getHeight() > 0) {
            loaded = true;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    map.onLoaded();
                }
            });
        }
    }

    void onCreate(Bundle savedInstanceState) {
        Bundle state = savedInstanceState == null ? null : savedInstanceState.getBundle(STATE_KEY);
        if (state != null) {
            CameraPosition restored = new CameraPosition(
                    new LatLng(state.getDouble("latitude"), state.getDouble("longitude")),
                    state.getFloat("zoom"), state.getFloat("tilt"), state.getFloat("bearing"));
            map.moveCamera(CameraUpdateFactory.newCameraPosition(restored));
        }
    }

    void onSaveInstanceState(Bundle outState) {
        if (outState == null) {
            return;
        }
        CameraPosition camera = map.getCameraPosition();
        Bundle state = new Bundle();
        state.putDouble("latitude", camera.target.latitude);
        state.putDouble("longitude", camera.target.longitude);
        state.putFloat("zoom", camera.zoom);
        state.putFloat("tilt", camera.tilt);
        state.putFloat("bearing", camera.bearing);
        outState.putBundle(STATE_KEY, state);
    }

    void onDestroy() {
        map.onDestroy();
    }
}
