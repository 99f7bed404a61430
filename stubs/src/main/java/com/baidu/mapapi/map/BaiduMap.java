// Stand-in for the Baidu map SDK (a renderer): markers are clickable child views (tag = Marker) placed by a linear projection around the map status centre.
package com.baidu.mapapi.map;

import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final FrameLayout layer;
    private final View dot;
    private OnMarkerClickListener markerClickListener;
    private LatLng target = new LatLng(39.915, 116.404);
    private float zoom = 12;
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;

    BaiduMap(FrameLayout layer) {
        this.layer = layer;
        int size = (int) (12 * layer.getResources().getDisplayMetrics().density);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(0xFF2D7FF9);
        dot = new View(layer.getContext());
        dot.setBackground(circle);
        dot.setVisibility(View.GONE);
        layer.addView(dot, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
    }

    public Marker addOverlay(MarkerOptions options) {
        final Marker marker = new Marker(options.position);
        ImageView view = new ImageView(layer.getContext());
        view.setImageResource(options.icon.resId);
        view.setTag(marker);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (markerClickListener != null) markerClickListener.onMarkerClick(marker);
            }
        });
        layer.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        place(view, marker.position);
        return marker;
    }

    public void clear() {
        for (int i = layer.getChildCount() - 1; i >= 0; i--) {
            if (layer.getChildAt(i).getTag() instanceof Marker) layer.removeViewAt(i);
        }
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void removeMarkerClickListener(OnMarkerClickListener listener) {
        if (markerClickListener == listener) markerClickListener = null;
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update.status.target != null) target = update.status.target;
        zoom = update.status.zoom;
        for (int i = 0; i < layer.getChildCount(); i++) {
            View v = layer.getChildAt(i);
            if (v.getTag() instanceof Marker) place(v, ((Marker) v.getTag()).position);
        }
        showMyLocation();
    }

    /**
     * Applies the status at once, where the SDK animates the move.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        showMyLocation();
    }

    /**
     * Ignored: the dot keeps its fixed blue look, whereas the SDK applies the configuration's mode
     * and icon.
     */
    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
        showMyLocation();
    }

    private void showMyLocation() {
        dot.setVisibility(myLocationEnabled && myLocationData != null ? View.VISIBLE : View.GONE);
        if (myLocationData != null) place(dot, new LatLng(myLocationData.latitude, myLocationData.longitude));
    }

    private void place(View v, LatLng p) {
        // Degrees map to pixels linearly, with no Mercator stretch of latitude as in the SDK; at
        // zoom 12 and density 1, one degree is about 2913 px.
        double scale = 256 * Math.pow(2, zoom) / 360 * layer.getResources().getDisplayMetrics().density;
        v.setTranslationX((float) ((p.longitude - target.longitude) * scale));
        v.setTranslationY((float) ((target.latitude - p.latitude) * scale));
    }
}
