/*
 * A GPS fix with coordinates, altitude, accuracy, time, a manual flag, speed and bearing that
 * Android can pass between components as a Parcel. writeToParcel and the Parcel constructor must
 * handle the same fields in the same order, and CREATOR is what Android calls to rebuild instances
 * from a Parcel.
 */
package app.location.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class GpsData implements Parcelable {

    public double latitude;
    public double longitude;
    public double altitude;
    public double accuracy;
    public Date dateTime;
    public boolean manual;
    public double speed;
    public double bearing;

    public GpsData() {
    }

    public GpsData(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public GpsData(double latitude, double longitude, double altitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    public GpsData(double latitude, double longitude, double altitude, double accuracy, double speed) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.accuracy = accuracy;
        this.speed = speed;
    }

    public GpsData(double latitude, double longitude, double altitude, double accuracy, Date dateTime, boolean manual, double speed, double bearing) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.accuracy = accuracy;
        this.dateTime = dateTime;
        this.manual = manual;
        this.speed = speed;
        this.bearing = bearing;
    }

    /**
     * Order mirrors writeToParcel: four doubles, a long time, a boxed Boolean, two doubles;
     * changing one side alone misreads every later field.
     */
    public GpsData(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
        altitude = in.readDouble();
        accuracy = in.readDouble();
        dateTime = new Date(in.readLong());
        // readValue returns the Boolean writeValue stored; a null would fail when unboxed.
        manual = (Boolean) in.readValue(Boolean.class.getClassLoader());
        speed = in.readDouble();
        bearing = in.readDouble();
    }

    public static final Creator<GpsData> CREATOR = new Creator<GpsData>() {
        @Override
        public GpsData createFromParcel(Parcel in) {
            return new GpsData(in);
        }

        @Override
        public GpsData[] newArray(int size) {
            return new GpsData[size];
        }
    };

    public double getAccuracy() {
        return accuracy;
    }

    public double getAltitude() {
        return altitude;
    }

    /**
     * Boxed from a primitive field, so never null; getSpeed is the same.
     */
    public Double getBearing() {
        return bearing;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    public Date getDateTime() {
        return dateTime;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public Double getSpeed() {
        return speed;
    }

    @Override
    public String toString() {
        return "GpsData{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                ", altitude=" + altitude +
                ", accuracy=" + accuracy +
                ", dateTime=" + dateTime +
                ", manual=" + manual +
                ", speed=" + speed +
                ", bearing=" + bearing +
                '}';
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeDouble(latitude);
        out.writeDouble(longitude);
        out.writeDouble(altitude);
        out.writeDouble(accuracy);
        // A null dateTime throws NullPointerException; only the eight-argument and Parcel
        // constructors set it.
        out.writeLong(dateTime.getTime());
        // writeValue stores the boolean with a type tag, which readValue on the other side
        // consumes.
        out.writeValue(manual);
        out.writeDouble(speed);
        out.writeDouble(bearing);
    }
}
