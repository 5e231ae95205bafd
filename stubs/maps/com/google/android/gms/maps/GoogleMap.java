// Plain stand-in of the Google Maps GoogleMap for this build (the real map is drawn inside Google
// Play services, absent here). It draws nothing: it keeps its markers, lines, camera, padding,
// style, settings and listeners, moves the camera as asked (or as a finger drags the map view) and
// calls the camera listeners on the main thread as the camera changes.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public interface CancelableCallback {
        void onFinish();
        void onCancel();
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;
        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);
        void onMarkerDrag(Marker marker);
        void onMarkerDragEnd(Marker marker);
    }

    private static final int ANIMATION_MS = 300;
    private static final float MIN_ZOOM = 2f;

    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final int[] padding = new int[4];
    private float maxZoom = 21f;
    private CameraPosition camera;
    private boolean myLocationEnabled;
    private MapStyleOptions style;
    private OnCameraMoveStartedListener moveStartedListener;
    private OnCameraMoveListener moveListener;
    private OnCameraIdleListener idleListener;
    private OnMarkerDragListener markerDragListener;
    private Runnable animation;
    private CancelableCallback animationCallback;
    private float touchX, touchY;
    private boolean dragging;

    /** Made by SupportMapFragment with the view the map stands on. */
    GoogleMap(View view) {
        this.view = view;
        camera = position(new LatLng(0, 0), MIN_ZOOM);
        view.setOnTouchListener((v, event) -> onTouch(event));
    }

    public UiSettings getUiSettings() { return uiSettings; }

    public CameraPosition getCameraPosition() { return camera; }

    public boolean isMyLocationEnabled() { return myLocationEnabled; }
    /**
     * Only the flag is kept, and no permission is checked, unlike the Maps SDK, which throws
     * SecurityException without a location permission.
     */
    public void setMyLocationEnabled(boolean enabled) { myLocationEnabled = enabled; }

    /** A camera closer than the new limit is moved back to it. */
    public void setMaxZoomPreference(float maxZoomPreference) {
        maxZoom = maxZoomPreference;
        camera = position(camera.target, camera.zoom);
    }

    /** The camera target stays in the middle of the view less this padding (px). */
    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    /** True when the style could be read (or is null, back to the default style). */
    public boolean setMapStyle(MapStyleOptions style) {
        this.style = style;
        return style == null || style.isValid();
    }

    public Marker addMarker(MarkerOptions options) { return new Marker(options, markers); }

    public Polyline addPolyline(PolylineOptions options) { return new Polyline(options, polylines); }

    public void clear() {
        markers.clear();
        polylines.clear();
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) { moveStartedListener = listener; }
    public void setOnCameraMoveListener(OnCameraMoveListener listener) { moveListener = listener; }
    public void setOnCameraIdleListener(OnCameraIdleListener listener) { idleListener = listener; }
    /**
     * This is only stored: nothing here fires marker drag events, because touches only drag the
     * camera.
     */
    public void setOnMarkerDragListener(OnMarkerDragListener listener) { markerDragListener = listener; }

    /** The camera is there at once; the listeners hear of it on the main thread. */
    public void moveCamera(CameraUpdate update) {
        // No main-thread check is made here, unlike the Maps SDK, which throws
        // IllegalStateException when it is called off the main thread.
        cancelAnimation();
        camera = resolve(update);
        handler.post(() -> {
            started(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
            if (moveListener != null) moveListener.onCameraMove();
            if (idleListener != null) idleListener.onCameraIdle();
        });
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, ANIMATION_MS, null);
    }

    /**
     * The camera reaches its place when the duration is over (then onFinish, then idle); a move
     * that comes first cancels it (onCancel) and the camera stays where it was.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        // Unlike the Maps SDK, the camera never passes through in-between positions:
        // getCameraPosition gives the old place until the end, onCameraMove comes once, and a
        // cancelled move leaves no partial progress.
        cancelAnimation();
        CameraPosition to = resolve(update);
        handler.post(() -> started(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION));
        animationCallback = callback;
        animation = () -> {
            animation = null;
            animationCallback = null;
            camera = to;
            if (moveListener != null) moveListener.onCameraMove();
            if (callback != null) callback.onFinish();
            if (idleListener != null) idleListener.onCameraIdle();
        };
        handler.postDelayed(animation, durationMs);
    }

    public Projection getProjection() {
        LatLng nearLeft = toLatLng(0, height()), farRight = toLatLng(width(), 0);
        return new Projection(new VisibleRegion(nearLeft, toLatLng(width(), height()), toLatLng(0, 0),
                farRight, new LatLngBounds(nearLeft, farRight)));
    }

    private void started(int reason) {
        if (moveStartedListener != null) moveStartedListener.onCameraMoveStarted(reason);
    }

    private void cancelAnimation() {
        if (animation == null) return;
        handler.removeCallbacks(animation);
        CancelableCallback callback = animationCallback;
        animation = null;
        animationCallback = null;
        if (callback != null) callback.onCancel();
    }

    /** A finger moving on the map view drags the map with it, if scroll gestures are on. */
    private boolean onTouch(MotionEvent event) {
        // Only one-finger dragging is handled here; the Maps SDK's pinch zoom, rotation, tilt and
        // fling are absent, whatever UiSettings says.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                touchY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!uiSettings.isScrollGesturesEnabled()) break;
                if (!dragging) {
                    cancelAnimation();
                    dragging = true;
                    started(OnCameraMoveStartedListener.REASON_GESTURE);
                }
                camera = position(toLatLng(centerX() + touchX - event.getX(), centerY() + touchY - event.getY()), camera.zoom);
                touchX = event.getX();
                touchY = event.getY();
                if (moveListener != null) moveListener.onCameraMove();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging && idleListener != null) idleListener.onCameraIdle();
                dragging = false;
                break;
        }
        return true;
    }

    /** Fits bounds with Web Mercator: 256 dp of world width at zoom 0, doubling at each level. */
    private CameraPosition resolve(CameraUpdate update) {
        if (update.position != null) return position(update.position.target, update.position.zoom);
        LatLngBounds bounds = update.bounds;
        double west = mercatorX(bounds.southwest), east = mercatorX(bounds.northeast);
        if (east < west) east += 1;
        double north = mercatorY(bounds.northeast), south = mercatorY(bounds.southwest);
        double w = width() - padding[0] - padding[2] - 2.0 * update.padding;
        double h = height() - padding[1] - padding[3] - 2.0 * update.padding;
        if (w <= 0 || h <= 0)
            throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): View size is too small after padding is applied.");
        double worldAtZoom0 = 256.0 * density();
        double zoom = Math.min(log2(w / ((east - west) * worldAtZoom0)), log2(h / ((south - north) * worldAtZoom0)));
        return position(fromMercator((west + east) / 2, (north + south) / 2), (float) zoom);
    }

    private CameraPosition position(LatLng target, float zoom) {
        return new CameraPosition.Builder().target(target).zoom(Math.max(MIN_ZOOM, Math.min(maxZoom, zoom))).build();
    }

    /** The point under a pixel of the view, the camera target being at the padded view's centre. */
    private LatLng toLatLng(double x, double y) {
        double scale = 256.0 * density() * Math.pow(2, camera.zoom);
        return fromMercator(mercatorX(camera.target) + (x - centerX()) / scale,
                mercatorY(camera.target) + (y - centerY()) / scale);
    }

    private double centerX() { return padding[0] + (width() - padding[0] - padding[2]) / 2.0; }
    private double centerY() { return padding[1] + (height() - padding[1] - padding[3]) / 2.0; }

    /** Before the view is laid out, the screen's size stands for it. */
    private int width() {
        // The Maps SDK instead makes a newLatLngBounds move throw IllegalStateException until the
        // map has been laid out.
        return view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
    }

    private int height() {
        return view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
    }

    private float density() { return view.getResources().getDisplayMetrics().density; }

    private static double log2(double v) { return Math.log(v) / Math.log(2); }

    /** Web Mercator, 0..1 across the world from 180° W and from the north edge. */
    private static double mercatorX(LatLng p) { return p.longitude / 360.0 + 0.5; }

    private static double mercatorY(LatLng p) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, p.latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static LatLng fromMercator(double x, double y) {
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), (x - 0.5) * 360.0);
    }
}
