package app.model;

import app.devicemap.AppState;
import app.devicemap.DeviceMapFragment.PositionMode;
import app.location.LocationUtils;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GpsPosType implements Value
{
    public double latitude;
    public double longitude;
    public double altitude;
    public double precision;
    public double accuracy;
    public double bearing;
    public double velocity;
    public int satellites;
    public boolean manual=false;
    public boolean hasFix;

    public GpsPosType() {}

    /**
     * Sets accuracy, so with a fix and accuracy above 0 asString uses the AND form.
     */
    public GpsPosType(double latitude, double longitude, boolean hasFix, double altitude, double accuracy, double velocity,boolean manual)
    {
        this.latitude = latitude;
        this.longitude = longitude;
        this.hasFix = hasFix;
        this.altitude = altitude;
        this.accuracy = accuracy;
        this.velocity = velocity;
        this.manual = manual;
    }

    /**
     * Leaves accuracy, velocity and manual at their defaults, so asString renders a fix here in
     * the MAP form.
     */
    public GpsPosType(Date time, double latitude, double longitude, double altitude, int quality, double precision, int satellites, boolean hasFix)
    {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.precision = precision;
        this.satellites = satellites;
        this.hasFix = hasFix;
    }

    /**
     * Only position and fix are set; accuracy stays 0.
     */
    public GpsPosType(double latitude, double longitude, boolean hasFix)
    {
        this.latitude = latitude;
        this.longitude = longitude;
        this.hasFix = hasFix;
    }



    @Override
    public String asString() {
        // Three wire forms: AND with all fields when a fix has positive accuracy or manual is set;
        // MAP with coordinates only; INT with an empty GGA sentence when there is no fix.
        if ((this.hasFix && accuracy>0) || this.manual)
            return "AND,{" + this.latitude + "," + this.longitude + "," +this.altitude+","+this.accuracy+","+this.velocity+"}";
        else if (this.hasFix)
            return "MAP,{" + this.latitude + "," + this.longitude + ",,,}";
        else
            return "INT,{$GNGGA,,,,,,,,,,,}";
    }

    public double getAccuracy() {
        return accuracy;
    }
    public double getPrecision() {
        return precision;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getSatellites() {
        return satellites;
    }

    public Value parseGpsPosition(String posStr)
    {
        // Pattern per trovare frasi NMEA generiche (es. $GPGGA, $GLGGA, etc.)
        String nmeaPattern = "\\$\\D\\DGGA,-?[0.0-9.0]+,-?[0.0-9.0]+,\\D,-?[0.0-9.0]+,\\D,-?[0-9],-?[0-9]+,-?[0.0-9.0]+,-?[0.0-9.0]+,\\D,-?[0.0-9.0]+,\\D,.*?,\\*[0-9A-F]+";
        // In these patterns [0.0-9.0] is the same class as [0-9.], matching only digits and dots.
        List<String> matches= LocationUtils.findAllMatches(nmeaPattern,posStr);
        //controlliamo se ho la sentence in nmea corretta
        if(matches.size()==0)
        {
            //controlliamo se ho i dati di accuracy senza sempre cmq senza nmea
            String accuracyPattern="-?[0.0-9.0]+,-?[0.0-9.0]+,[0.0-9.0]+,[0.0-9.0]+,[0.0-9.0]+";
            // Five numeric fields, the first two signed; tried only when no GGA sentence matched.
            matches=LocationUtils.findAllMatches(accuracyPattern,posStr);

            //controllo il caso in cui la fix non è disponibile ma mi sono arrivati i dati di default
            if(matches.size()==0)
            {
                // Last fallback: two signed numbers followed by three empty fields.
                String errorPattern="-?[0.0-9.0]+,-?[0.0-9.0]+,,,";
                matches=LocationUtils.findAllMatches(errorPattern,posStr);
            }
        }

        if(matches.size()!=0)
        {
            // Only the first match is used; later matches are ignored.
            String sentence = matches.get(0);

            // Trailing empty fields are dropped, so the fallback "45.1,9.2,,," splits into two
            // fields.
            String arr[]= sentence.split(",");
            //controllo il tipo di protocollo se nmea o meno
            if(arr.length==15)
            {
                //ho il protocollo nmea
                //modifico il valore della modalita di lavoro -> in questo caso e' BTS
                AppState.positionMode = PositionMode.Bts;
                double latitude=LocationUtils.dmsToDecimal(arr[2],arr[3]);
                double longitude=LocationUtils.dmsToDecimal(arr[4],arr[5]);
                int fix=Integer.parseInt(arr[6]);
                int satellites=Integer.parseInt(arr[7]);
                // A value matching [0-9.]+ can still be malformed, e.g. "1..2";
                // NumberFormatException then escapes this method.
                double hdop = Double.parseDouble(arr[8]);
                // HDOP times 3, e.g. an HDOP of 1.2 gives a precision of 3.6.
                double precision  = hdop * 3;
                double altitude=Double.parseDouble(arr[9]);
                //calcolo il timestamp
                Date date = null;
                try
                {
                    // A parse failure is swallowed and date stays null.
                    date = new SimpleDateFormat("HHmmss", Locale.ENGLISH).parse(arr[1].substring(0,6));
                }
                catch (Exception e)
                {
                    e.getMessage();
                }
                // A fix quality above 0 is a fix.
                return new GpsPosType(date, latitude, longitude, altitude,fix, precision, satellites,fix>0);
            }
            else
            {
                // Five fields: latitude, longitude, altitude, accuracy and velocity.
                if(arr.length==5)
                {
                    //ho modalita user
                    //modifico il valore della modalita di lavoro -> in questo caso e' User
                    AppState.positionMode=PositionMode.User;
                    double latitude=Double.parseDouble(arr[0]);
                    double longitude=Double.parseDouble(arr[1]);
                    double altitude=Double.parseDouble(arr[2]);
                    double accuracy=Double.parseDouble(arr[3]);
                    double velocity=Double.parseDouble(arr[4]);

                    return new GpsPosType(latitude, longitude,true,altitude,accuracy,velocity,false);
                }
                else
                {
                    // Two fields come from the fallback match after its trailing empty fields
                    // split away.
                    if(arr.length==2)
                    {
                        //ho modalita custom
                        AppState.positionMode=PositionMode.Custom;
                        double latitude=Double.parseDouble(arr[0]);
                        double longitude=Double.parseDouble(arr[1]);
                        return new GpsPosType(latitude, longitude, true);
                    }
                }
            }
        }
        else
        {
            // Only a complete miss counts an error; a match with any other field count returns
            // null silently.
            AppState.errorCount++;
        }
        return null;
    }



    /**
     * The altitude parsed from the reply.
     */
    public double getPrimaryAltitude() {
        return altitude;
    }

    /**
     * No reply form carries a second altitude, so there is none to fall back on.
     */
    public double getSecondaryAltitude() {
        return 0;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    /**
     * A positive accuracy on a fix switches asString to the AND form.
     */
    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }


    @Override
    public String toString() {
        return "GpsPosType{" +
                "latitudine=" + latitude +
                ", longitudine=" + longitude +
                ", altitudine=" + altitude +
                ", velocità=" + velocity +
                ", accuracy=" + accuracy +
                ", bearing=" + bearing +
                '}';
    }
}
