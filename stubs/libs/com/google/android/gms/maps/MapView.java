// Stand-in for Google Maps (com.google.android.gms.maps), not served here: a plain placeholder map view.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shows its GoogleMap plainly: a light background, the lines and markers fitted into the view
 * (markers as red dots) and the camera's centre and zoom as text. The map is handed to
 * getMapAsync callbacks on the main thread once onCreate has been called; onDestroy drops it.
 */
public class MapView extends View {
    private final GoogleMap mMap = new GoogleMap(this);
    private final List<OnMapReadyCallback> mPending = new ArrayList<OnMapReadyCallback>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mCreated;

    public MapView(Context context) {
        super(context);
    }

    public void onCreate(Bundle savedInstanceState) {
        mCreated = true;
        deliverMap();
    }

    public void onResume() {
        invalidate();
    }

    /** Nothing to pause: the placeholder loads no tiles and follows no sensors. */
    public void onPause() {
    }

    public void onDestroy() {
        mCreated = false;
        mPending.clear();
        mHandler.removeCallbacksAndMessages(null);
        mMap.clear();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        mPending.add(callback);
        if (mCreated) {
            deliverMap();
        }
    }

    private void deliverMap() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                List<OnMapReadyCallback> callbacks = new ArrayList<OnMapReadyCallback>(mPending);
                mPending.clear();
                for (OnMapReadyCallback c : callbacks) {
                    c.onMapReady(mMap);
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        canvas.drawColor(Color.rgb(234, 238, 226));
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.DKGRAY);
        mPaint.setTextSize(12 * density);
        canvas.drawText(String.format(Locale.US, "%.5f, %.5f  zoom %.0f", mMap.mCameraTarget.latitude,
                mMap.mCameraTarget.longitude, mMap.mZoom), 8 * density, getHeight() - 8 * density, mPaint);

        List<LatLng> all = new ArrayList<LatLng>();
        for (Polyline p : mMap.mPolylines) {
            all.addAll(p.getPoints());
        }
        for (Marker m : mMap.mMarkers) {
            all.add(m.getPosition());
        }
        if (all.isEmpty()) {
            return;
        }
        double minLat = Double.MAX_VALUE, maxLat = -Double.MAX_VALUE;
        double minLng = Double.MAX_VALUE, maxLng = -Double.MAX_VALUE;
        for (LatLng l : all) {
            minLat = Math.min(minLat, l.latitude);
            maxLat = Math.max(maxLat, l.latitude);
            minLng = Math.min(minLng, l.longitude);
            maxLng = Math.max(maxLng, l.longitude);
        }
        // Fit the bounds into the view with a margin; longitudes shrink with the latitude's cosine.
        double midLat = (minLat + maxLat) / 2;
        double midLng = (minLng + maxLng) / 2;
        double cos = Math.cos(Math.toRadians(midLat));
        float margin = 24 * density;
        // Shapes are fitted to their own bounds, so the camera target and zoom show only as text,
        // unlike Google Maps, where the camera decides what is shown. Example at density 1: a
        // route 0.01° tall in a view 600 px high gets (600 − 48) / 0.01 = 55,200 px per degree if
        // height is the tighter side.
        double scale = Math.min((getWidth() - 2 * margin) / Math.max((maxLng - minLng) * cos, 1e-9),
                (getHeight() - 2 * margin) / Math.max(maxLat - minLat, 1e-9));

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        for (Polyline p : mMap.mPolylines) {
            Path path = new Path();
            for (int i = 0; i < p.getPoints().size(); i++) {
                LatLng l = p.getPoints().get(i);
                float x = (float) (getWidth() / 2.0 + (l.longitude - midLng) * cos * scale);
                float y = (float) (getHeight() / 2.0 - (l.latitude - midLat) * scale);
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            mPaint.setColor(p.getColor());
            mPaint.setStrokeWidth(p.getWidth());
            canvas.drawPath(path, mPaint);
        }
        mPaint.setStyle(Paint.Style.FILL);
        for (Marker m : mMap.mMarkers) {
            float x = (float) (getWidth() / 2.0 + (m.getPosition().longitude - midLng) * cos * scale);
            float y = (float) (getHeight() / 2.0 - (m.getPosition().latitude - midLat) * scale);
            mPaint.setColor(Color.WHITE);
            // Every marker is drawn as a red dot; the icon from its options is never drawn.
            canvas.drawCircle(x, y, 8 * density, mPaint);
            mPaint.setColor(Color.rgb(229, 57, 53));
            canvas.drawCircle(x, y, 6 * density, mPaint);
        }
    }
}
