// Stand-in for the Google Maps Android API (not available here): keeps state, draws no map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final LatLng position;
    private final String snippet;
    private final String title;
    private final List<Marker> map;

    // stand-in only: GoogleMap builds its markers with this; remove() takes the marker out of map.
    public Marker(MarkerOptions options, List<Marker> map) {
        // Icon and anchor are dropped; with no setters, unlike the real Marker, nothing can change
        // later.
        this.position = options.position;
        this.snippet = options.snippet;
        this.title = options.title;
        this.map = map;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getTitle() {
        return title;
    }

    public void remove() {
        map.remove(this);
    }
}
