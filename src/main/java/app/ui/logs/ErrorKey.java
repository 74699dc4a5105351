package app.ui.logs;

import app.network.api.CellInfo2;

import java.util.Objects;

/**
 * Equality and hash use only cellRef, so keys that differ only in markerOptions collide and count as
 * the same entry.
 */
public class ErrorKey {

    public com.google.android.gms.maps.model.MarkerOptions markerOptions;
    public CellInfo2 cellRef;

    public ErrorKey(com.google.android.gms.maps.model.MarkerOptions markerOptions, CellInfo2 cellRef) {
        this.markerOptions = markerOptions;
        this.cellRef = cellRef;
    }

    public CellInfo2 getCellRef() {
        return cellRef;
    }

    public com.google.android.gms.maps.model.MarkerOptions getMarkerOptions() {
        return markerOptions;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || ErrorKey.class != obj.getClass()) return false;
        ErrorKey errorKey = (ErrorKey) obj;
        return cellRef.equals(errorKey.cellRef);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cellRef);
    }
}
