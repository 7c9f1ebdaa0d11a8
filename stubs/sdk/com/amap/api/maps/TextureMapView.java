// Stand-in for the AMap map SDK: a map view drawn on a TextureView; a plain FrameLayout that shows one colour and holds the AMap.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TextureMapView extends FrameLayout {
    private final MapViewCore core;

    public TextureMapView(Context context) {
        super(context);
        core = new MapViewCore(this);
    }

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        core = new MapViewCore(this);
    }

    public TextureMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        core = new MapViewCore(this);
    }

    public AMap getMap() {
        return core.map();
    }

    /** Restores the camera saved by onSaveInstanceState. */
    public void onCreate(Bundle savedInstanceState) {
        core.onCreate(savedInstanceState);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
        core.onSaveInstanceState(outState);
    }

    /** Drops the info window and deactivates the map's LocationSource. */
    public void onDestroy() {
        core.onDestroy();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        core.onLayout();
    }
}
