// Stand-in for the AMap map SDK: the map object, keeping the camera, overlays, settings and listeners.
package com.amap.api.maps;

import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.OverlayHost;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Nothing is rendered: the map keeps what the app puts on it (markers, lines, circles), moves
 * its camera when told to and tells the camera listener afterwards on the main thread, tells the
 * map-loaded listener once its view has a size, shows a marker's info window as a child view of
 * the map view, and passes the fixes of a set LocationSource to the my-location listener.
 * Taps on the map or a marker come only from whoever calls the listeners the app set.
 */
public final class AMap {
    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 19f;

    private final MapViewCore view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private final List<Circle> circles = new ArrayList<Circle>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);

    private OnCameraChangeListener onCameraChangeListener;
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMapLoadedListener onMapLoadedListener;
    private OnMyLocationChangeListener onMyLocationChangeListener;
    private InfoWindowAdapter infoWindowAdapter;

    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private boolean locationSourceActive;
    private MyLocationStyle myLocationStyle;
    private Location myLocation;

    private Marker infoWindowMarker;
    private View infoWindowView;

    private final OverlayHost host = new OverlayHost() {
        @Override
        public void removeOverlay(Object overlay) {
            markers.remove(overlay);
            polylines.remove(overlay);
            circles.remove(overlay);
        }

        @Override
        public void showInfoWindow(Marker marker) {
            showInfoWindowOf(marker);
        }

        @Override
        public void hideInfoWindow(Marker marker) {
            if (infoWindowMarker == marker) {
                hideInfoWindowView();
            }
        }

        @Override
        public boolean isInfoWindowShown(Marker marker) {
            return infoWindowMarker == marker;
        }

        @Override
        public Projection getProjection() {
            return AMap.this.getProjection();
        }
    };

    private final LocationSource.OnLocationChangedListener locationListener =
            new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    myLocation = location;
                    if (onMyLocationChangeListener != null) {
                        onMyLocationChangeListener.onMyLocationChange(location);
                    }
                }
            };

    AMap(MapViewCore view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /**
     * Moves the camera at once (zoom kept within 3..19) and reports the new position to the camera
     * listener set at the time the main thread gets to it.
     */
    public void moveCamera(CameraUpdate update) {
        CameraPosition next = update.apply(camera, view.width(), view.height());
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom));
        camera = new CameraPosition(next.target, zoom, next.tilt, next.bearing);
        placeInfoWindow();
        final CameraPosition moved = camera;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnCameraChangeListener listener = onCameraChangeListener;
                if (listener != null) {
                    listener.onCameraChange(moved);
                    listener.onCameraChangeFinish(moved);
                }
            }
        });
    }

    public Projection getProjection() {
        return new Projection(camera, view.width(), view.height());
    }

    /** Metres per pixel at the camera target. */
    public float getScalePerPixel() {
        return (float) Projection.metresPerPixel(camera.target.latitude, camera.zoom);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(host, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(host, options);
        polylines.add(polyline);
        return polyline;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(host, options);
        circles.add(circle);
        return circle;
    }

    /** The markers added and not removed since. */
    public List<Marker> getMapScreenMarkers() {
        // Gives every marker added, on screen or not. The AMap SDK gives only the markers within
        // the visible screen.
        return new ArrayList<Marker>(markers);
    }

    /** Removes every marker, line and circle. */
    public void clear() {
        for (Marker marker : new ArrayList<Marker>(markers)) {
            marker.remove();
        }
        for (Polyline polyline : new ArrayList<Polyline>(polylines)) {
            polyline.remove();
        }
        for (Circle circle : new ArrayList<Circle>(circles)) {
            circle.remove();
        }
    }

    /** The stand-in draws no map content, so there is no approval number to show. */
    public String getMapContentApprovalNumber() {
        return "";
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        onMapLoadedListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        onMyLocationChangeListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    /** Turning the location layer on activates the LocationSource, turning it off deactivates it. */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        updateLocationSource();
    }

    public void setLocationSource(LocationSource source) {
        if (locationSourceActive && locationSource != source) {
            locationSource.deactivate();
            locationSourceActive = false;
        }
        locationSource = source;
        updateLocationSource();
    }

    private void updateLocationSource() {
        boolean wanted = myLocationEnabled && locationSource != null;
        if (wanted && !locationSourceActive) {
            locationSourceActive = true;
            locationSource.activate(locationListener);
        } else if (!wanted && locationSourceActive) {
            locationSourceActive = false;
            if (locationSource != null) {
                locationSource.deactivate();
            }
        }
    }

    /** Called by the map view once it has a size. */
    void onLoaded() {
        if (onMapLoadedListener != null) {
            onMapLoadedListener.onMapLoaded();
        }
    }

    /** Called by the map view when it is destroyed. */
    void onDestroy() {
        hideInfoWindowView();
        if (locationSourceActive && locationSource != null) {
            locationSource.deactivate();
        }
        locationSourceActive = false;
    }

    private void showInfoWindowOf(Marker marker) {
        hideInfoWindowView();
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                View contents = infoWindowAdapter.getInfoContents(marker);
                if (contents != null) {
                    window = frame(contents);
                }
            }
        } else if (!TextUtils.isEmpty(marker.getTitle())) {
            TextView title = new TextView(view.view().getContext());
            title.setText(marker.getTitle());
            title.setTextColor(Color.BLACK);
            window = frame(title);
        }
        if (window == null) {
            return;
        }
        if (window.getParent() instanceof ViewGroup) {
            ((ViewGroup) window.getParent()).removeView(window);
        }
        infoWindowMarker = marker;
        infoWindowView = window;
        view.view().addView(window, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        placeInfoWindow();
    }

    /** The default frame around info-window contents: white with a small padding. */
    private View frame(View contents) {
        FrameLayout frame = new FrameLayout(view.view().getContext());
        frame.setBackgroundColor(Color.WHITE);
        int padding = Math.round(8 * view.view().getResources().getDisplayMetrics().density);
        frame.setPadding(padding, padding, padding, padding);
        if (contents.getParent() instanceof ViewGroup) {
            ((ViewGroup) contents.getParent()).removeView(contents);
        }
        frame.addView(contents);
        return frame;
    }

    /** Puts the info window just above its marker's point, centred on it. */
    private void placeInfoWindow() {
        if (infoWindowView == null || infoWindowMarker == null || infoWindowMarker.getPosition() == null) {
            return;
        }
        Point point = getProjection().toScreenLocation(infoWindowMarker.getPosition());
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        infoWindowView.measure(unspecified, unspecified);
        infoWindowView.setTranslationX(point.x - infoWindowView.getMeasuredWidth() / 2f);
        infoWindowView.setTranslationY(point.y - infoWindowView.getMeasuredHeight());
    }

    private void hideInfoWindowView() {
        if (infoWindowView != null) {
            view.view().removeView(infoWindowView);
        }
        infoWindowView = null;
        infoWindowMarker = null;
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }
}
