// Stand-in for Google Maps (com.google.android.gms.maps), not served here: a map that keeps its shapes; MapView draws them plainly.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * The map of a MapView: its markers, lines, camera and settings. Camera moves happen at once (no
 * animation). A snapshot is the MapView drawn into a bitmap.
 */
public class GoogleMap {

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    private final MapView mView;
    final List<Marker> mMarkers = new ArrayList<Marker>();
    final List<Polyline> mPolylines = new ArrayList<Polyline>();
    private final UiSettings mUiSettings = new UiSettings();
    LatLng mCameraTarget = new LatLng(0, 0);
    float mZoom = 2f;
    private boolean mMyLocationEnabled;
    private OnCameraMoveListener mCameraMoveListener;

    GoogleMap(MapView view) {
        mView = view;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        mCameraMoveListener = listener;
    }

    /** Kept; the placeholder map does not show the device's position. */
    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /** Removes all markers and lines. */
    public void clear() {
        mMarkers.clear();
        mPolylines.clear();
        mView.invalidate();
    }

    public void moveCamera(CameraUpdate update) {
        mCameraTarget = update.mTarget;
        mZoom = update.mZoom;
        if (mCameraMoveListener != null) {
            mCameraMoveListener.onCameraMove();
        }
        mView.invalidate();
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, new Consumer<Marker>() {
            @Override
            public void accept(Marker m) {
                mMarkers.remove(m);
                mView.invalidate();
            }
        });
        mMarkers.add(marker);
        mView.invalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        mPolylines.add(polyline);
        mView.invalidate();
        return polyline;
    }

    /** Hands the map as drawn now to the callback, on the main thread. */
    public void snapshot(final SnapshotReadyCallback callback) {
        final Bitmap bitmap = Bitmap.createBitmap(Math.max(1, mView.getWidth()), Math.max(1, mView.getHeight()),
                Bitmap.Config.ARGB_8888);
        mView.draw(new Canvas(bitmap));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSnapshotReady(bitmap);
            }
        });
    }
}
