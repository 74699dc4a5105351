/*
 * One timestamped location fix with accuracy, altitude, speed, bearing, provider and the cells
 * seen at that moment; CsvExporter writes one row per cell from these fields. The constructors
 * fill different fields: the first leaves cellInfos null until setCellInfos, the second leaves
 * provider null.
 */
package app.location.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class LocationSample {

    public long timestamp;
    public double latitude;
    public double longitude;
    public double altitude;
    public double accuracy;
    public double speed;
    public double bearing;
    public String provider;
    public List<CellInfo2> cellInfos;

    public LocationSample() {
    }

    /**
     * Accuracy comes before altitude here and in the second constructor, but after it in the
     * third, so arguments must follow each signature.
     */
    public LocationSample(long timestamp, double latitude, double longitude, double accuracy, double altitude, double speed, double bearing, String provider) {
        this.timestamp = timestamp;
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.altitude = altitude;
        this.speed = speed;
        this.bearing = bearing;
        this.provider = provider;
    }

    public LocationSample(long timestamp, double latitude, double longitude, double accuracy, double altitude, double speed, double bearing, List<CellInfo2> cellInfos) {
        this.timestamp = timestamp;
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.altitude = altitude;
        this.speed = speed;
        this.bearing = bearing;
        this.cellInfos = cellInfos;
    }

    public LocationSample(long timestamp, long extended, double latitude, double longitude, double altitude, double accuracy, double speed, double bearing, String provider, List<CellInfo2> cellInfos) {
        this.timestamp = timestamp;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.accuracy = accuracy;
        this.speed = speed;
        this.bearing = bearing;
        this.provider = provider;
        this.cellInfos = cellInfos;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public double getAltitude() {
        return altitude;
    }

    public double getBearing() {
        return bearing;
    }

    public List<CellInfo2> getCellInfos() {
        // Returns the stored list itself, so changes made by callers show in the sample.
        return cellInfos;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getProvider() {
        return provider;
    }

    public LatLng toLatLng() {
        // Only latitude and longitude go into the Google Maps LatLng.
        return new LatLng(latitude, longitude);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getSpeed() {
        return speed;
    }

    public void setCellInfos(List<CellInfo2> cellInfos) {
        this.cellInfos = cellInfos;
    }
}
