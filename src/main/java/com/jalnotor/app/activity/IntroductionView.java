/*
 * Forwards the activity lifecycle to the MapView and the RtPresenter, and follows the phone's GPS
 * while the screen is started. Location fixes and NMEA sentences arrive between onStart and onStop
 * and fill currentLocation and pdop, which subclasses read through getCurrentLocation and getPdop.
 * Map taps come in map coordinates and go through GPSConverterFromMapLatLng before use as drone
 * targets. droneUpdatePos goes the other way, converting GPS to map before placing the marker.
 * rtDeviceCmdUtils stays null until OnServiceConnected runs.
 */
package com.jalnotor.app.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.CoordinateConverter;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.jalnotor.app.R;
import com.jalnotor.app.bean.DroneStatusBean;
import com.rtspclient.RtDeviceCmdUtils;
import com.runtop.presenter.RtPresenter;
import com.runtop.presenter.inter.RtView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Base control screen: the camera's live view and the map, one full screen and the other in a
 * small window (layout_map_control) that swaps them when tapped. It also follows the phone's
 * location and GPS precision, converts between map and GPS coordinates and draws the drone and
 * waypoint markers. Subclasses add their panels to layout_gaodeBase_content.
 */
public abstract class IntroductionView extends AppCompatActivity implements RtView, View.OnClickListener,
        AMap.OnMapClickListener, LocationListener, OnNmeaMessageListener {
    protected RelativeLayout layout_gaodeBase_content;
    protected RelativeLayout layout_map_control;
    protected DroneStatusBean droneStatusBean;
    protected RtPresenter rtPresenter;
    protected RtDeviceCmdUtils rtDeviceCmdUtils;
    protected Context mContext;
    private View videoView;
    private View textureViewRight;
    private MapView mapView;
    private AMap aMap;
    /**
     * True while the map fills the screen; a tap on the small window reads it to pick which way to
     * swap.
     */
    private boolean mapFull;
    /**
     * Null until the first non-zero position, whose arrival also centres the camera once.
     */
    private Marker droneMarker;
    /**
     * Every waypoint marker added, so clearGuidedPoint can remove just these and leave the drone
     * marker in place.
     */
    private final List<Marker> guidedMarkers = new ArrayList<>();
    private LocationManager locationManager;
    /**
     * Last fix from onLocationChanged, or the provider's last known one fetched lazily by
     * getCurrentLocation.
     */
    private Location currentLocation;
    /**
     * Written only from onNmeaMessage, on the main looper.
     */
    private double pdop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_introduction);
        layout_gaodeBase_content = findViewById(R.id.layout_gaodeBase_content);
        layout_map_control = findViewById(R.id.layout_map_control);
        layout_map_control.setOnClickListener(this);
        videoView = findViewById(R.id.layout_content_surfaceView);
        videoView.setOnClickListener(this);
        textureViewRight = findViewById(R.id.textureView_right);
        mapView = findViewById(R.id.mapView);
        // The MapView must get onCreate with the saved state before getMap; the lifecycle calls
        // below keep it in step with the activity.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.setOnMapClickListener(this);
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Created here but started only in onStart and stopped in onStop, so it runs only while
        // the screen is visible.
        rtPresenter = new RtPresenter(this, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        rtPresenter.start();
        try {
            // A GPS fix every 1000 ms with no minimum distance, delivered to onLocationChanged.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
            // Sentences are delivered on the main thread, the same thread that reads pdop.
            locationManager.addNmeaListener(this, new Handler(getMainLooper()));
        } catch (SecurityException | IllegalArgumentException e) {
            // No location permission or no GPS: follow and waypoints stay refused.
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        rtPresenter.stop();
        // Drops both subscriptions so no callbacks arrive while stopped; onStart adds them again.
        locationManager.removeUpdates(this);
        locationManager.removeNmeaListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    public Context getContext() {
        return this;
    }

    /** Full screen, with the subclass's system bar hiding. */
    protected void hideUI() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        hideBottomUIMenu();
    }

    /**
     * Empty hook; subclasses override it to hide the system navigation bar.
     */
    protected void hideBottomUIMenu() {
    }

    @Override
    public void onClick(View view) {
        // A tap on the small window toggles: with the map full the video returns to full screen,
        // otherwise the map takes it.
        if (view == layout_map_control) {
            if (mapFull) {
                VideoSwitchFullScrean();
            } else {
                MapSwitchFullScrean();
            }
        } else if (view == videoView) {
            callBack_TextureViewOnClick(view);
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Passes the plain doubles on to the overload below, which subclasses override.
        onMapClick(latLng.latitude, latLng.longitude);
    }

    /** A tap on the map, in map coordinates. */
    public void onMapClick(double latitude, double longitude) {
    }

    public boolean checkIsMapFullScrean() {
        return mapFull;
    }

    public void MapSwitchFullScrean() {
        mapFull = true;
        swap(mapView, videoView);
    }

    /** Video full screen, map in the small window, 3D split undone. */
    public void VideoSwitchFullScrean() {
        mapFull = false;
        swap(videoView, mapView);
    }

    private void swap(View full, View small) {
        // The view going full screen matches its parent.
        full.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Shrinking the right-hand view to 0x0 closes any 3D split on every swap.
        textureViewRight.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        // Copying layout_map_control's parameters puts the small view exactly under the clickable
        // frame.
        small.setLayoutParams(new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) layout_map_control.getLayoutParams()));
        small.bringToFront();
        layout_map_control.bringToFront();
        // Front order ends with the control frame and then the panels, so the panels stay on top
        // and the frame still catches taps over the small view.
        layout_gaodeBase_content.bringToFront();
    }

    public void showAllView() {
        setPanelsVisibility(View.VISIBLE);
    }

    public void hideAllView() {
        setPanelsVisibility(View.GONE);
    }

    private void setPanelsVisibility(int visibility) {
        findViewById(R.id.layout_top).setVisibility(visibility);
        findViewById(R.id.layout_left).setVisibility(visibility);
        findViewById(R.id.layout_right).setVisibility(visibility);
    }

    /** The right-hand view of the 3D split. */
    public View getTextTureViewRight() {
        return textureViewRight;
    }

    /** PDOP of the phone's GPS from its last GSA sentence; 0 until known. */
    public double getPdop() {
        return pdop;
    }

    /** The phone's location, or null. */
    public Location getCurrentLocation() {
        // Falls back lazily to the provider's last known GPS fix; without permission it returns
        // null and caches nothing, so a later call tries again.
        if (currentLocation == null) {
            try {
                currentLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            } catch (SecurityException e) {
                return null;
            }
        }
        return currentLocation;
    }

    @Override
    public void onLocationChanged(Location location) {
        currentLocation = location;
    }

    @Override
    public void onNmeaMessage(String message, long timestamp) {
        // For "$GPGSA,A,3,04,05,,,,,,,,,,,2.5,1.3,2.1*39": fields[0] is the talker and type, [1]
        // and [2] the modes, [3]..[14] twelve satellite slots, so [15] is PDOP 2.5. endsWith also
        // accepts other talkers such as GNGSA.
        String[] fields = message.split(",");
        if (fields[0].endsWith("GSA") && fields.length > 15) {
            try {
                pdop = Double.parseDouble(fields[15]);
            } catch (NumberFormatException e) {
                // An empty PDOP field: no fix yet, keep the last value.
            }
        }
    }

    /** Map coordinates to GPS ones, inverting the GPS-to-map conversion by iteration. */
    public HashMap<String, Double> GPSConverterFromMapLatLng(double latitude, double longitude) {
        // Fixed-point inversion: start with the map coordinates as the guess, convert the guess to
        // map, and shift it by the remaining error. If the conversion adds a constant 0.003° of
        // latitude, the first pass moves the guess down 0.003° and the next conversion lands
        // exactly on the input; four passes cover an offset that changes little between nearby
        // points.
        double lat = latitude, lng = longitude;
        for (int i = 0; i < 4; i++) {
            LatLng map = toMap(lat, lng);
            lat += latitude - map.latitude;
            lng += longitude - map.longitude;
        }
        HashMap<String, Double> gps = new HashMap<>();
        // Callers read the result under the keys gps_lat and gps_lng.
        gps.put("gps_lat", lat);
        gps.put("gps_lng", lng);
        return gps;
    }

    /** A screen point on the map to GPS coordinates. */
    public HashMap<String, Double> mapfromScreenLocation(Point point) {
        // The projection gives map coordinates for the screen point, which are then inverted to
        // GPS.
        LatLng map = aMap.getProjection().fromScreenLocation(point);
        return GPSConverterFromMapLatLng(map.latitude, map.longitude);
    }

    private LatLng toMap(double latitude, double longitude) {
        // Converts GPS coordinates to the map's coordinate system with a fresh converter on each
        // call.
        return new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(new LatLng(latitude, longitude)).convert();
    }

    /** Waypoint marker number n at a map position. */
    public void addGuidedPoint(double latitude, double longitude, int n) {
        // 48x48 icon: an orange disc of radius 22 centred at (24, 24), with the number drawn in
        // white, centred horizontally on baseline 33 so 26 px digits sit near the middle.
        Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(icon);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(230, 120, 0));
        canvas.drawCircle(24, 24, 22, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(26);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(String.valueOf(n), 24, 33, paint);
        // The marker also carries the number as its title, and it is kept in guidedMarkers for
        // clearGuidedPoint.
        guidedMarkers.add(aMap.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude))
                .title(String.valueOf(n)).icon(BitmapDescriptorFactory.fromBitmap(icon))));
    }

    /** Waypoint marker number n at a screen point. */
    public void addGuidedPoint(Point point, int n) {
        // Positions are taken in map coordinates and not converted, matching the double overload,
        // which also expects map coordinates.
        LatLng map = aMap.getProjection().fromScreenLocation(point);
        addGuidedPoint(map.latitude, map.longitude, n);
    }

    public void clearGuidedPoint() {
        for (Marker marker : guidedMarkers) {
            marker.remove();
        }
        // After the markers are removed from the map the list is emptied, so later waypoints start
        // a fresh set.
        guidedMarkers.clear();
    }

    /** Moves the drone's marker to its GPS position, centring the map on the first fix. */
    public void droneUpdatePos(double latitude, double longitude) {
        // (0, 0) is taken as no fix yet; the marker and camera are left as they are.
        if (latitude == 0 && longitude == 0) {
            return;
        }
        LatLng map = toMap(latitude, longitude);
        if (droneMarker == null) {
            // The first fix creates the marker and centres the camera; later fixes move only the
            // marker, leaving the camera where the user panned it.
            droneMarker = aMap.addMarker(new MarkerOptions().position(map).title("drone"));
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(map));
        } else {
            droneMarker.setPosition(map);
        }
    }

    @Override
    public void callBack_loading() {
    }

    @Override
    public void callBack_loadEnd(boolean status) {
    }

    @Override
    public void OnServiceConnected() {
        // The command helper exists only once the presenter's service is connected.
        rtDeviceCmdUtils = rtPresenter.getRtDeviceCmdUtils();
    }

    @Override
    public void callBack_getSaveFrameCount(int saveFrameCount) {
    }

    @Override
    public void callBack_TextureViewOnClick(View view) {
    }
}
