// Stand-in for Google Maps SDK (com.google.android.gms.maps.GoogleMap): no renderer. It keeps the markers, circles,
// polylines, map type, style, layers, camera and ui settings, fills its view with a plain colour per map type, takes
// taps and drags on its view (Web Mercator projection) and calls the listeners the app sets; my-location comes from
// android.location.LocationManager.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PointOfInterest;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;

public final class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnCameraMoveListener { void onCameraMove(); }
    public interface OnCameraIdleListener { void onCameraIdle(); }
    public interface OnMapClickListener { void onMapClick(LatLng point); }
    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
    public interface OnPoiClickListener { void onPoiClick(PointOfInterest poi); }
    public interface OnMapLoadedCallback { void onMapLoaded(); }
    public interface OnMyLocationChangeListener { void onMyLocationChange(Location location); }

    private final View view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f);
    private int mapType;
    private MapStyleOptions style;
    private boolean trafficEnabled, buildingsEnabled = true, indoorEnabled = true;
    private LocationListener locationListener;
    private Location myLocation;
    private OnCameraMoveListener cameraMoveListener;
    private OnCameraIdleListener cameraIdleListener;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapLoadedCallback mapLoadedCallback;
    private OnMyLocationChangeListener myLocationChangeListener;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    GoogleMap(View view) {
        this.view = view;
        setMapType(MAP_TYPE_NORMAL);
    }

    // ---- shapes ----

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, circles);
        circles.add(circle);
        return circle;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    public void clear() {
        markers.clear();
        circles.clear();
        polylines.clear();
    }

    /** Not in the SDK: what is on the map, for tests to read. */
    public List<Marker> getMarkers() { return Collections.unmodifiableList(new ArrayList<>(markers)); }

    /**
     * Like getMarkers, not in the SDK. Each call returns a read-only snapshot, so a shape removed
     * later still appears in a list taken earlier.
     */
    public List<Circle> getCircles() { return Collections.unmodifiableList(new ArrayList<>(circles)); }

    public List<Polyline> getPolylines() { return Collections.unmodifiableList(new ArrayList<>(polylines)); }

    /**
     * Not in the SDK either. It returns the last style passed to setMapStyle, even one for which
     * setMapStyle returned false.
     */
    public MapStyleOptions getMapStyle() { return style; }

    // ---- look and layers ----

    public int getMapType() { return mapType; }

    public void setMapType(int type) {
        mapType = type;
        view.setBackgroundColor(type == MAP_TYPE_NONE ? Color.rgb(238, 238, 238)
                : type == MAP_TYPE_SATELLITE || type == MAP_TYPE_HYBRID ? Color.rgb(60, 78, 52)
                : type == MAP_TYPE_TERRAIN ? Color.rgb(221, 230, 207) : Color.rgb(233, 229, 220));
    }

    /** True when the style is a JSON array, as the SDK parses it; null clears the style. */
    public boolean setMapStyle(MapStyleOptions style) {
        this.style = style;
        if (style == null) return true;
        try {
            new JSONArray(style.getJson());
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public boolean isTrafficEnabled() { return trafficEnabled; }

    public void setTrafficEnabled(boolean enabled) { trafficEnabled = enabled; }

    public boolean isBuildingsEnabled() { return buildingsEnabled; }

    public void setBuildingsEnabled(boolean enabled) { buildingsEnabled = enabled; }

    public boolean isIndoorEnabled() { return indoorEnabled; }

    public void setIndoorEnabled(boolean enabled) { indoorEnabled = enabled; }

    public UiSettings getUiSettings() { return uiSettings; }

    // ---- camera ----

    public CameraPosition getCameraPosition() { return camera; }

    public void moveCamera(CameraUpdate update) { animateCamera(update); }

    /** Moves at once (there is nothing to animate); the move and idle listeners are called on the main looper. */
    public void animateCamera(CameraUpdate update) {
        camera = update.move.apply(camera, view.getWidth(), view.getHeight(), density());
        main.post(() -> {
            if (cameraMoveListener != null) cameraMoveListener.onCameraMove();
            if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
        });
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) { cameraMoveListener = listener; }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) { cameraIdleListener = listener; }

    public void setOnMapClickListener(OnMapClickListener listener) { mapClickListener = listener; }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) { markerClickListener = listener; }

    /** Never called back: the plain background has no points of interest to tap. */
    public void setOnPoiClickListener(OnPoiClickListener listener) {}

    /** Called once, on the main looper, when the map view has a size. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
        if (callback == null) return;
        Runnable fire = () -> {
            if (mapLoadedCallback == callback) {
                mapLoadedCallback = null;
                callback.onMapLoaded();
            }
        };
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            main.post(fire);
            return;
        }
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                if (r <= l || b <= t) return;
                v.removeOnLayoutChangeListener(this);
                main.post(fire);
            }
        });
    }

    // ---- my location ----

    public boolean isMyLocationEnabled() { return locationListener != null; }

    /** Follows the GPS and network providers of LocationManager; needs the location permission, as the SDK does. */
    public void setMyLocationEnabled(boolean enabled) {
        LocationManager lm = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        if (enabled && locationListener == null) {
            locationListener = new LocationListener() {
                @Override public void onLocationChanged(Location location) {
                    myLocation = location;
                    if (myLocationChangeListener != null) myLocationChangeListener.onMyLocationChange(location);
                }
                @Override public void onStatusChanged(String provider, int status, Bundle extras) {}
                @Override public void onProviderEnabled(String provider) {}
                @Override public void onProviderDisabled(String provider) {}
            };
            for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (!lm.getAllProviders().contains(provider)) continue;
                Location last = lm.getLastKnownLocation(provider);
                if (last != null && (myLocation == null || last.getTime() > myLocation.getTime())) myLocation = last;
                lm.requestLocationUpdates(provider, 1000L, 0f, locationListener, Looper.getMainLooper());
            }
        } else if (!enabled && locationListener != null) {
            lm.removeUpdates(locationListener);
            locationListener = null;
            myLocation = null;
        }
    }

    /** The last fix while my-location is on, else null. */
    public Location getMyLocation() { return myLocation; }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) { myLocationChangeListener = listener; }

    // ---- the view's side ----

    void release() { setMyLocationEnabled(false); }

    /** A drag pans the camera (when gestures are on); a tap clicks the marker under it, else the map. */
    boolean onTouch(MotionEvent e) {
        float slop = 8 * density();
        // Only one-finger drags and taps are handled, unlike the SDK, which also pinch-zooms,
        // double-tap-zooms, rotates, tilts and flings. Touch never changes the zoom here, and the
        // one gesturesEnabled flag stands for every gesture.
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = e.getX();
                downY = lastY = e.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!uiSettings.gesturesEnabled || (!dragging && Math.hypot(e.getX() - downX, e.getY() - downY) < slop)) return true;
                dragging = true;
                camera = new CameraPosition(pointAt(lastX - e.getX() + view.getWidth() / 2f, lastY - e.getY() + view.getHeight() / 2f), camera.zoom);
                lastX = e.getX();
                lastY = e.getY();
                if (cameraMoveListener != null) cameraMoveListener.onCameraMove();
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
                } else {
                    tap(e.getX(), e.getY());
                }
                return true;
            default:
                return true;
        }
    }

    private void tap(float x, float y) {
        float d = density();
        // Markers are tried newest first. The hit box is fixed whatever the marker's icon or
        // anchor: 24 dp either side of the point, from 8 dp below it to 48 dp above. At density 2
        // that is 48 px either side, 16 px below and 96 px above. The SDK tests against the drawn
        // icon instead.
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker m = markers.get(i);
            float[] p = pixelOf(m.getPosition());
            // a marker's pin stands above its point
            if (Math.abs(x - p[0]) <= 24 * d && y - p[1] <= 8 * d && p[1] - y <= 48 * d) {
                if (markerClickListener == null || !markerClickListener.onMarkerClick(m)) {
                    m.showInfoWindow();
                    animateCamera(CameraUpdateFactory.newLatLng(m.getPosition()));
                }
                return;
            }
        }
        for (Marker m : markers) m.hideInfoWindow();
        if (mapClickListener != null) mapClickListener.onMapClick(pointAt(x, y));
    }

    private float density() { return view.getResources().getDisplayMetrics().density; }

    /** World size in px at the camera's zoom: 256 dp tiles. */
    private double worldPx() { return 256 * density() * Math.pow(2, camera.zoom); }

    private float[] pixelOf(LatLng p) {
        double w = worldPx();
        double dx = mercatorX(p.longitude) - mercatorX(camera.target.longitude);
        if (dx > 0.5) dx -= 1;
        if (dx < -0.5) dx += 1;
        return new float[] {(float) (view.getWidth() / 2.0 + dx * w),
                (float) (view.getHeight() / 2.0 + (mercatorY(p.latitude) - mercatorY(camera.target.latitude)) * w)};
    }

    private LatLng pointAt(float x, float y) {
        double w = worldPx();
        return fromMercator(mercatorX(camera.target.longitude) + (x - view.getWidth() / 2.0) / w,
                mercatorY(camera.target.latitude) + (y - view.getHeight() / 2.0) / w);
    }

    // Web Mercator in world fractions 0..1

    static double mercatorX(double longitude) { return (longitude + 180) / 360; }

    static double mercatorY(double latitude) {
        double s = Math.sin(Math.toRadians(Math.max(-85.05113, Math.min(85.05113, latitude))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    static LatLng fromMercator(double x, double y) {
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(lat, x * 360 - 180);
    }

    /**
     * The bounds here are fixed at 2 to 21 whatever the map type or place, unlike the SDK, whose
     * maximum zoom depends on the map type and the area shown.
     */
    static float clampZoom(float zoom) { return Math.max(2f, Math.min(21f, zoom)); }
}
