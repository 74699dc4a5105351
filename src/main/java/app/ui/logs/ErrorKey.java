package app.ui.logs;

import app.network.api.CellInfo2;

import java.util.Objects;

/**
 * Equality and hash use only cellRef, so keys that differ only in dataSource collide and count as
 * the same entry.
 */
public class ErrorKey {

    public com.google.android.gms.maps.model.MarkerOptions dataSource;
    public CellInfo2 cellRef;

    public ErrorKey(com.google.android.gms.maps.model.MarkerOptions dataSource, CellInfo2 cellRef) {
        this.dataSource = dataSource;
        this.cellRef = cellRef;
    }

    public CellInfo2 getCellRef() {
        return cellRef;
    }

    public com.google.android.gms.maps.model.MarkerOptions getDataSource() {
        return dataSource;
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
