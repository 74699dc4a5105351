// Stand-in for the Google Maps Android API (not available here): keeps state, draws no map.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    final CameraPosition position;
    final LatLngBounds bounds;
    final Float zoom;

    CameraUpdate(CameraPosition position, LatLngBounds bounds, Float zoom) {
        this.position = position;
        this.bounds = bounds;
        this.zoom = zoom;
    }
}
