/*
 * Keeps a map marker's options together with the LocationSample they belong to and, once it has
 * been added, the Marker itself.
 */
package app.ui.logs;

import app.location.model.LocationSample;

/**
 * marker stays null until setMarker is called. Only markerOptions and source are set by the
 * constructor.
 */
public class LogFileEntry {

    public com.google.android.gms.maps.model.MarkerOptions markerOptions;
    public LocationSample source;
    public com.google.android.gms.maps.model.Marker marker;

    public LogFileEntry(com.google.android.gms.maps.model.MarkerOptions markerOptions, LocationSample source) {
        this.markerOptions = markerOptions;
        this.source = source;
    }

    public com.google.android.gms.maps.model.Marker getMarker() {
        return marker;
    }

    public com.google.android.gms.maps.model.MarkerOptions getMarkerOptions() {
        return markerOptions;
    }

    public LocationSample getSource() {
        return source;
    }

    /**
     * Stores the Marker as given and leaves markerOptions and source as they were; getMarker
     * returns this value.
     */
    public void setMarker(com.google.android.gms.maps.model.Marker marker) {
        this.marker = marker;
    }
}
