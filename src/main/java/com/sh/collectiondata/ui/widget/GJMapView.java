/*
 * Wraps an AMap TextureMapView, inflated from a layout, with custom location, refresh and zoom
 * buttons and a scale bar, and draws the user's position as a marker plus circle. Position fixes
 * arrive through dataChange once the view is registered with a Subject. The first fix centres the
 * camera, draws the marker and, one second later, asks the LocationRefreshListener to refresh.
 * Later fixes redraw when the marker has moved more than 50 by PublicUtil.getDistance. Camera
 * callbacks resize the scale bar from the unit table, and once a movement finishes they report the
 * previous and new positions unless moveMarker is set. The host must forward its lifecycle calls
 * to onCreate, onResume, onPause, onSaveInstanceState and onDestroy.
 */
package com.sh.collectiondata.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.autonavi.paipai.common.observe.LocationSubject;
import com.autonavi.paipai.common.observe.Observer;
import com.autonavi.paipai.common.observe.Subject;
import com.autonavi.paipai.common.utils.CommonToast;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.dd.ShadowLayout;
import com.sh.paipai.R;

public class GJMapView extends FrameLayout implements View.OnClickListener,Observer,AMap.OnCameraChangeListener {
    public TextureMapView mapView;
    public ImageView iv_location, iv_refresh;
    private ImageView iv_zoom_big, iv_zoom_small;
    private GJZoomView iv_zoom;
    private TextView tv_zoom;
    public ShadowLayout shadowLayoutLocation,shadowLocationRefresh;
    public LinearLayout shadowScale;
    private ShadowLayout sl_zoom_controll;
    private View parent;
    private AMap aMap;
    private UiSettings settings;
    public LatLng location;
    private Marker locationMarker;
    private Circle locationCircle;
    private Subject subject;
    /**
     * isRefresh blocks repeated startRefresh calls until stopRefresh; isFirst marks that the next
     * fix should schedule the delayed refresh.
     */
    private boolean isRefresh, isFirst;
    private OnLocationBtnClickListener onLocationBtnClickListener;
    /**
     * Last camera position stored by onCameraChange (on a zoom change) or onCameraChangeFinish,
     * handed to cameraChangeListener as the previous position.
     */
    private CameraPosition cameraPosition;

    /**
     * Scale labels indexed by the integer zoom level, parallel to unit; both hold 20 entries, so
     * index 19 is the cap for zoom 19 and above.
     */
    private final String[] zoom_unit = {"","","","1000公里", "500公里", "200公里", "100公里", "50公里", "30公里", "20公里", "10公里", "5公里", "2公里", "1公里", "500米", "200米", "100米", "50米", "25米", "10米",};
    // 各缩放级别下比例尺代表的距离（米）
    private final int[] unit = {1000000, 1000000, 1000000, 1000000, 500000, 200000, 100000, 50000, 30000, 20000, 10000, 5000, 2000, 1000, 500, 200, 100, 50, 25, 10};
    /**
     * Zero means no fixed zoom; a non-zero value replaces the current zoom when centring on the
     * location.
     */
    private float locationZoom = 0;
    /**
     * Set by setLocationZoom and cleared once drawLocation has made the one-shot move to
     * locationZoom.
     */
    private boolean isMoveCameraZoom = false;
    /**
     * When false, neither the first fix nor drawLocation moves the camera.
     */
    private boolean isMoveToLocation = true;

    public void setMoveToLocation(boolean moveToLocation) {
        isMoveToLocation = moveToLocation;
    }

    public void setClickLocationBtnListener(OnLocationBtnClickListener onLocationBtnClickListener) {
        this.onLocationBtnClickListener = onLocationBtnClickListener;
    }

    public interface OnLocationBtnClickListener{
        void onLocationBtnClick();
    }

    public void setLocationRefreshListener(LocationRefreshListener locationRefreshListener) {
        this.locationRefreshListener = locationRefreshListener;
    }

    private LocationRefreshListener locationRefreshListener;

    private OnCameraChangeListener cameraChangeListener;

    public void setCameraChangeListener(OnCameraChangeListener cameraChangeListener) {
        this.cameraChangeListener = cameraChangeListener;
    }

    public interface OnCameraChangeListener{
        void onCameraChange(CameraPosition lastPostion, CameraPosition newPostion);
    }

    public void registeLocationSubject(Subject subject) {
        this.subject = subject;
        // Fixes are then delivered to dataChange; the subject is kept so onDestroy can unregister
        // this view.
        this.subject.registe(this);
    }

    public void removeLocationSubject(){
        if (subject != null) {
            subject.remove(this);
        }
    }

    public interface LocationRefreshListener {
        void locationRefresh(LatLng locationCenter);
    }

    /**
     * While true, onCameraChangeFinish skips cameraChangeListener, so the camera move made for the
     * first fix is not reported; startRefresh resets it to false.
     */
    private boolean moveMarker;

    public void setMoveMarker(boolean moveMarker) {
        this.moveMarker = moveMarker;
    }

    public GJMapView(Context context) {
        super(context);
        init();
    }

    public GJMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GJMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflated without a root and then added as this FrameLayout's child, so all map widgets
        // come from v_gj_mapview.
        parent = inflate(getContext(), R.layout.v_gj_mapview, null);
        mapView = (TextureMapView) parent.findViewById(R.id.mv_mapview);
        iv_location = (ImageView) parent.findViewById(R.id.iv_location);
        iv_refresh = (ImageView) parent.findViewById(R.id.iv_location_refresh);
        iv_zoom_big = (ImageView) parent.findViewById(R.id.iv_zoom_big);
        iv_zoom_small = (ImageView) parent.findViewById(R.id.iv_zoom_small);
        iv_zoom = (GJZoomView) parent.findViewById(R.id.iv_zoom);
        tv_zoom = (TextView) parent.findViewById(R.id.tv_zoom);
        shadowLayoutLocation = (ShadowLayout) parent.findViewById(R.id.sl_location);
        shadowLocationRefresh = (ShadowLayout) parent.findViewById(R.id.sl_location_refresh);
        shadowScale = (LinearLayout) parent.findViewById(R.id.linearLayoutScale);
        sl_zoom_controll = (ShadowLayout) parent.findViewById(R.id.sl_zoom_controll);
        iv_location.setOnClickListener(this);
        iv_refresh.setOnClickListener(this);
        iv_zoom_big.setOnClickListener(this);
        iv_zoom_small.setOnClickListener(this);
        addView(parent);
        // Must run after mapView is found, since it takes the AMap from it.
        initMap();
        // Starting true makes the first fix received trigger the delayed startRefresh.
        isFirst = true;
    }

    public void onCreate(Bundle savedInstanceState) {
        mapView.onCreate(savedInstanceState);
    }

    public void onResume() {
        mapView.onResume();
    }

    public void onPause() {
        mapView.onPause();
    }

    public void onSaveInstanceState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
    }

    public void onDestroy() {
        mapView.onDestroy();
        // Unregistering stops fixes from reaching a destroyed map.
        removeLocationSubject();
    }
    
    /**
     * The stored zoom is applied on the next drawLocation (if isMoveToLocation holds), on
     * location-button presses and by locationMoveCamera.
     */
    public void setLocationZoom(float locationZoom) {
        this.locationZoom = locationZoom;
        isMoveCameraZoom = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_location:
                // The listener is told of the press even when no usable location exists.
                if (onLocationBtnClickListener != null) {
                    onLocationBtnClickListener.onLocationBtnClick();
                }
                // A missing fix, or a latitude or longitude below 15, gets a toast and leaves the
                // camera unchanged.
                if (location == null
                        || location.latitude < 15
                        || location.longitude < 15) {
                    CommonToast.showShortToast("当前没有获取到有效的位置信息");
                    return;
                }
                float zoom = aMap.getCameraPosition().zoom;
                // Zoom below 10 is raised to 14, otherwise kept; e.g. 8 gives 14 and 16.5 stays
                // 16.5. A non-zero locationZoom replaces either.
                zoom = (zoom < 10) ? 14 : zoom;
                if (locationZoom != 0) {
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, locationZoom));
                } else {
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, zoom));
                }
                break;
            case R.id.iv_location_refresh:
                // Clearing isRefresh first lets this refresh go through even if an earlier one is
                // still marked as running.
                stopRefresh();
                startRefresh();
                break;
            case R.id.iv_zoom_big:
                CameraPosition t = aMap.getCameraPosition();
                // Zooms one level in around the current target; zoom-out mirrors this with minus
                // one.
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(t.target, t.zoom + 1));
                break;
            case R.id.iv_zoom_small:
                CameraPosition c = aMap.getCameraPosition();
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(c.target, c.zoom - 1));
                break;
        }
    }

    private void initMap() {
        aMap = mapView.getMap();
        settings = aMap.getUiSettings();
        // The built-in location layer, scale, compass, zoom controls and rotate/tilt gestures are
        // turned off; this view draws its own marker, buttons and scale bar.
        settings.setMyLocationButtonEnabled(false);
        aMap.setMyLocationEnabled(false);
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(1);
        aMap.setMyLocationStyle(myLocationStyle);
        // Camera callbacks drive the scale bar and cameraChangeListener.
        aMap.setOnCameraChangeListener(this);
        settings =  aMap.getUiSettings();
        settings.setScaleControlsEnabled(false);
        settings.setCompassEnabled(false);
        settings.setRotateGesturesEnabled(false);
        settings.setTiltGesturesEnabled(false);
        settings.setZoomControlsEnabled(false);
        settings.setLogoPosition(0);
    }

    public AMap getMap() {
        return aMap;
    }

    public void clearMarker(boolean locationMarker){
        // Removes every overlay from the map; passing true draws the location marker and circle
        // again at the last fix.
        aMap.clear();
        if(locationMarker){
            drawLocation();
        }
    }

    public LatLng getLocation() {
        return location;
    }

    public void stopRefresh() {
        isRefresh = false;
    }

    /**
     * Does nothing without a listener or while a refresh is marked running; otherwise hands the
     * listener the current location (possibly null) and re-enables camera-change reporting.
     */
    public void startRefresh() {
        if (locationRefreshListener != null) {
            if(isRefresh){
                return;
            }
            isRefresh = true;
            locationRefreshListener.locationRefresh(location);
            setMoveMarker(false);
        }
    }

    @Override
    public void dataChange(Subject subject, Object obj) {
        if (subject instanceof LocationSubject) {
            // A view with no fix yet is treated as first-time again, so the delayed refresh is
            // scheduled.
            if(location == null){
                isFirst = true;
            }
            // obj is cast to AMapLocation, so a LocationSubject must publish AMapLocation objects.
            AMapLocation mapLocation = (AMapLocation) obj;
            location = new LatLng(mapLocation.getLatitude(), mapLocation.getLongitude());

            // With an existing marker the camera is not moved here; the marker is redrawn only if
            // its position is missing or the fix is more than 50 away.
            if (locationMarker != null) {
                if (locationMarker.getPosition() == null) {
                    // Storing the current zoom arms isMoveCameraZoom, so the drawLocation below
                    // re-centres on the fix at that zoom.
                    setLocationZoom(aMap.getCameraPosition().zoom);
                    drawLocation();
                } else if (PublicUtil.getDistance(
                        locationMarker.getPosition().longitude,
                        locationMarker.getPosition().latitude,
                        location.longitude,
                        location.latitude) > 50) {

                    drawLocation();
                }
            } else {
                // No marker yet: centre on the fix at the current zoom, or 14 if below 10, and set
                // moveMarker so this move is not reported.
                float zoom = aMap.getCameraPosition().zoom;
                zoom = (zoom < 10) ? 14 : zoom;

                setMoveMarker(true);
                if (isMoveToLocation) {
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, zoom));
                }

                drawLocation();
            }
            if(isFirst){
               // new Handler() binds to the calling thread's Looper; after 1000 ms startRefresh
               // runs, which also resets moveMarker.
               new Handler().postDelayed(new Runnable() {
                   @Override
                   public void run() {
                       startRefresh();
                   }
               },1000);
                isFirst = false;
            }
        }
    }

    public void locationMoveCamera(){
        // Moves only when a locationZoom has been set and a fix exists.
        if(locationZoom != 0 && location != null){
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, locationZoom));
        }
    }

    /**
     * Expects location to have been set by dataChange; the previous marker and circle are removed
     * first, so one pair is drawn at a time.
     */
    public void drawLocation() {
        // The circle is always created together with the marker, so a non-null marker implies a
        // non-null circle.
        if (locationMarker != null) {
            locationMarker.remove();
            locationCircle.remove();
            locationMarker = null;
            locationCircle = null;
        }
        locationMarker = aMap.addMarker(new MarkerOptions()
                .position(location)
                .draggable(true)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.location_plane))
                .anchor(0.5f, 0.5f)
                .zIndex(7)
                .visible(true));
        CircleOptions circleOptions = new CircleOptions();
        circleOptions.strokeWidth(1f);
        circleOptions.fillColor(Color.argb(10, 0, 0, 180));
        circleOptions.strokeColor(Color.argb(180, 0, 0, 0));
        circleOptions.center(location);
        // Fixed radius of 100 around the fix, with a faint translucent blue fill.
        circleOptions.radius(100);
        locationCircle = aMap.addCircle(circleOptions);
        // One-shot move requested by setLocationZoom; clearing the flag leaves the camera alone on
        // later redraws.
        if(locationZoom != 0){
            if(isMoveCameraZoom && isMoveToLocation) {
                locationMoveCamera();
                isMoveCameraZoom = false;
            }
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        float zoom = cameraPosition.zoom;
        // Changes with an unchanged zoom, such as pans, are ignored, so the scale bar is resized
        // only on a new zoom.
        if (this.cameraPosition != null && zoom == this.cameraPosition.zoom) {
            return;
        }
        this.cameraPosition = cameraPosition;
        ViewGroup.LayoutParams params = iv_zoom.getLayoutParams();
        // Width is metres for the integer zoom divided by metres per pixel; e.g. zoom 14.6 picks
        // unit[14] = 500, and at 2 m/px the bar is 250 px wide with label 500米. Zoom 20 or more is
        // clamped to index 19.
        params.width = (int) (unit[Math.min((int) zoom, unit.length - 1)] / aMap.getScalePerPixel());
        iv_zoom.setLayoutParams(params);
        iv_zoom.requestLayout();
        float index = (zoom >= zoom_unit.length) ? zoom_unit.length - 1 : zoom;
        tv_zoom.setText(zoom_unit[(int) index]);
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Reports only when moveMarker is false; with no earlier position the new one is passed as
        // both. The previous position may come from the last zoom change during this movement, not
        // its start.
        if(cameraChangeListener != null && !moveMarker){
            if(this.cameraPosition == null){
                this.cameraPosition = cameraPosition;
            }
            cameraChangeListener.onCameraChange(this.cameraPosition,cameraPosition);
        }
        // Stored even when not reported; the scale bar is then refreshed as in onCameraChange but
        // without the same-zoom check.
        this.cameraPosition = cameraPosition;
        float zoom = cameraPosition.zoom;
        ViewGroup.LayoutParams params = iv_zoom.getLayoutParams();
        params.width = (int) (unit[Math.min((int) zoom, unit.length - 1)] / aMap.getScalePerPixel());
        iv_zoom.setLayoutParams(params);
        float index = (zoom >= zoom_unit.length) ? zoom_unit.length - 1 : zoom;
        tv_zoom.setText(zoom_unit[(int) index]);
    }

    public void setZoomControllLocation(int y) {
        // Shows the zoom controls if they were gone and places them at vertical offset y within
        // their parent.
        if(sl_zoom_controll.getVisibility() == GONE){
            sl_zoom_controll.setVisibility(VISIBLE);
        }
        sl_zoom_controll.setY(y);
    }

    public int getZoomControllerHeight() {
        // Returns 0 until the controls have been laid out.
        return sl_zoom_controll.getHeight();
    }

    public ImageView getIv_location() {
        return iv_location;
    }

    public ShadowLayout getShadowLayoutLocation() {
        return shadowLayoutLocation;
    }

    public ImageView getIv_zoom_big() {
        return iv_zoom_big;
    }

    public ImageView getIv_zoom_small() {
        return iv_zoom_small;
    }
}
