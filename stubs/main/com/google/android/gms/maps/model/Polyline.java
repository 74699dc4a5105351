// Stand-in for the Google Maps Android API (not available here): keeps state, draws no map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final List<LatLng> points;
    private final List<Polyline> map;
    private boolean visible = true;

    // stand-in only: GoogleMap builds its polylines with this; remove() takes the line out of map.
    public Polyline(PolylineOptions options, List<Polyline> map) {
        // No setPoints here, unlike the real class, so the copied points never change.
        this.points = new ArrayList<>(options.points);
        this.map = map;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void remove() {
        map.remove(this);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
