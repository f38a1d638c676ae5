// Plain stand-in for Google Maps (play-services-maps): SupportMapFragment.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Shows its GoogleMap as a plain drawing: markers (their icons) around the camera target, the open
 * info window's title and snippet, and a "My location" button (view id 4) next to the compass
 * (view id 1, hidden). A tap hits the nearest marker or the map; performClick() on the view is a
 * tap on the map at the camera target. The location button moves the camera to the location that
 * the system property "stub.location" ("lat,lng") gives, if any.
 */
public class SupportMapFragment extends Fragment {
    private DrawnMap mapView;
    private final GoogleMap map = new GoogleMap(new Runnable() {
        @Override
        public void run() {
            if (mapView != null) {
                mapView.refresh();
            }
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new DrawnMap(inflater.getContext(), map);
        return mapView;
    }

    @Override
    public void onDestroyView() {
        mapView = null;
        super.onDestroyView();
    }

    /** The callback gets the map on the main thread, after the current message. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    static final class DrawnMap extends RelativeLayout {
        private final GoogleMap map;
        private final Button myLocationButton;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float density;

        DrawnMap(Context context, final GoogleMap map) {
            super(context);
            this.map = map;
            this.density = context.getResources().getDisplayMetrics().density;
            setWillNotDraw(false);
            setBackgroundColor(Color.rgb(222, 234, 214));

            View compass = new View(context);
            compass.setId(1);
            compass.setVisibility(GONE);
            addView(compass, new LayoutParams((int) (40 * density), (int) (40 * density)));

            myLocationButton = new Button(context);
            myLocationButton.setId(4);
            myLocationButton.setText("My location");
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(ALIGN_PARENT_TOP);
            params.addRule(ALIGN_PARENT_RIGHT);
            addView(myLocationButton, params);
            myLocationButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String setting = System.getProperty("stub.location");
                    if (setting != null && setting.contains(",")) {
                        String[] latLng = setting.split(",");
                        map.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(
                                Double.parseDouble(latLng[0].trim()), Double.parseDouble(latLng[1].trim()))));
                    }
                }
            });
            refresh();
        }

        void refresh() {
            myLocationButton.setVisibility(map.isMyLocationEnabled()
                    && map.getUiSettings().isMyLocationButtonEnabled() ? VISIBLE : GONE);
            invalidate();
        }

        /**
         * Google Maps draws the world in the Web Mercator projection and turns it by the camera's
         * bearing and tilt. Here one linear scale serves both axes, with the bearing and tilt
         * ignored. So north-south gaps away from the equator come out shorter than on the real
         * map.
         */
        private float pixelsPerDegree() {
            return 256f * density * (float) Math.pow(2, map.getCameraPosition().zoom) / 360f;
        }

        private float screenX(LatLng point) {
            return getWidth() / 2f
                    + (float) (point.longitude - map.getCameraPosition().target.longitude) * pixelsPerDegree();
        }

        private float screenY(LatLng point) {
            return getHeight() / 2f
                    - (float) (point.latitude - map.getCameraPosition().target.latitude) * pixelsPerDegree();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            float size = 32 * density;
            for (Marker marker : map.getMarkers()) {
                float x = screenX(marker.getPosition());
                float y = screenY(marker.getPosition());
                Drawable icon = marker.getIcon() == null ? null
                        : ContextCompat.getDrawable(getContext(), marker.getIcon().getResourceId());
                if (icon != null) {
                    icon.setBounds((int) (x - size / 2), (int) (y - size), (int) (x + size / 2), (int) y);
                    icon.draw(canvas);
                } else {
                    paint.setColor(Color.RED);
                    canvas.drawCircle(x, y - size / 2, size / 3, paint);
                }
                if (marker.isInfoWindowShown()) {
                    paint.setColor(Color.BLACK);
                    paint.setTextSize(14 * density);
                    paint.setTextAlign(Paint.Align.CENTER);
                    if (marker.getSnippet() != null) {
                        canvas.drawText(marker.getSnippet(), x, y - size - 4 * density, paint);
                    }
                    if (marker.getTitle() != null) {
                        canvas.drawText(marker.getTitle(), x, y - size - 20 * density, paint);
                    }
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The real map pans and zooms on drags, pinches and double taps. Here there are no
            // gestures: every ACTION_UP counts as a tap at the point of release, even at the end
            // of a drag.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                tap(event.getX(), event.getY());
            }
            return true;
        }

        @Override
        public boolean performClick() {
            super.performClick();
            map.clickMap(map.getCameraPosition().target);
            return true;
        }

        private void tap(float x, float y) {
            float size = 32 * density;
            Marker hit = null;
            float best = size * size;
            for (Marker marker : map.getMarkers()) {
                float dx = screenX(marker.getPosition()) - x;
                float dy = screenY(marker.getPosition()) - size / 2 - y;
                if (dx * dx + dy * dy <= best) {
                    best = dx * dx + dy * dy;
                    hit = marker;
                }
            }
            if (hit != null) {
                map.clickMarker(hit);
            } else {
                double ppd = pixelsPerDegree();
                LatLng target = map.getCameraPosition().target;
                map.clickMap(new LatLng(target.latitude - (y - getHeight() / 2f) / ppd,
                        target.longitude + (x - getWidth() / 2f) / ppd));
            }
        }
    }
}
