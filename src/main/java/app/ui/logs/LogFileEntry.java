package app.ui.logs;

import app.location.model.LocationSample;

/**
 * folder stays null until setFolder is called. Only file and source are set by the constructor.
 */
public class LogFileEntry {

    public com.google.android.gms.maps.model.MarkerOptions file;
    public LocationSample source;
    public com.google.android.gms.maps.model.Marker folder;

    public LogFileEntry(com.google.android.gms.maps.model.MarkerOptions file, LocationSample source) {
        this.file = file;
        this.source = source;
    }

    public com.google.android.gms.maps.model.Marker getFolder() {
        return folder;
    }

    public com.google.android.gms.maps.model.MarkerOptions getFile() {
        return file;
    }

    public LocationSample getSource() {
        return source;
    }

    public void setFolder(com.google.android.gms.maps.model.Marker folder) {
        this.folder = folder;
    }
}
