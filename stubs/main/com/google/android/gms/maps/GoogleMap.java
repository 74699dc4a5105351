// Stand-in for the Google Maps Android API (not available here): keeps state, draws no map.
package com.google.android.gms.maps;

import android.os.Handler;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {

    public interface InfoWindowAdapter {

        View getInfoContents(Marker marker);

        View getInfoWindow(Marker marker);
    }

    public interface OnInfoWindowClickListener {

        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {

        void onMapClick(LatLng point);
    }

    public interface OnMapLoadedCallback {

        void onMapLoaded();
    }

    private final Handler handler;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 0f);
    private int mapType = 1; // MAP_TYPE_NORMAL
    /**
     * Stored but never called, since no info window ever opens here; the real map asks the adapter
     * for a view each time one opens.
     */
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnMapClickListener onMapClickListener;

    GoogleMap(Handler handler) {
        this.handler = handler;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    // Moves at once; there is no animation to run.
    public void animateCamera(CameraUpdate update) {
        if (update.position != null) {
            cameraPosition = update.position;
        } else if (update.bounds != null) {
            // The real bounds update also picks a zoom that fits the bounds; here the zoom stays
            // as it was, and only the centre moves.
            cameraPosition = CameraPosition.fromLatLngZoom(update.bounds.getCenter(), cameraPosition.zoom);
        } else {
            cameraPosition = CameraPosition.fromLatLngZoom(cameraPosition.target, update.zoom);
        }
    }

    public void clear() {
        markers.clear();
        polylines.clear();
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public int getMapType() {
        return mapType;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    // Nothing is drawn, so the map counts as loaded at once.
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (callback == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapLoaded();
            }
        });
    }

    // stand-in only: lets tests read the map
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    // stand-in only: lets tests read the map
    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(polylines);
    }

    // stand-in only: lets tests read the map
    public OnInfoWindowClickListener getOnInfoWindowClickListener() {
        return onInfoWindowClickListener;
    }

    // stand-in only: lets tests read the map
    public OnMapClickListener getOnMapClickListener() {
        return onMapClickListener;
    }
}
