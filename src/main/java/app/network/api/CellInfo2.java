package app.network.api;

import java.util.Objects;

import org.json.JSONObject;

/**
 * The representation of a cell information record parsed from a JSON object.
 */
public class CellInfo2 {

    /**
     * A String containing the cell code.
     */
    public String code;

    /**
     * A String containing the cell address obtained joining the City, Province,
     * Region, State and Address fields of the API result.
     */
    public String address;

    /**
     * A String containing the cell carrier.
     */
    public String carrier;

    /**
     * A double containing the cell latitude.
     */
    public double latitude;

    /**
     * A double containing the cell longitude.
     */
    public double longitude;

    /**
     * A String containing the cell network technology.
     */
    public String technology;

    /**
     * CellInfo constructor.
     *
     * @param dataRow A JSONObject containing a single cell record retrieved by the API.
     */
    public CellInfo2(JSONObject dataRow) {
        // Any missing key or non-numeric coordinate stops the remaining assignments, and the
        // constructor never throws. Fields are filled in order: code, address, carrier, latitude,
        // longitude, technology. A missing "Carrier" leaves carrier and technology null and both
        // coordinates 0.0, while code and address are set. Example address: City "A", Province
        // "B", Region "C", State "D", Address "E" gives "A (B), C, D, E".
        try {
            //A String containing the cell code.
            code = dataRow.getString("Code");
            //A String containing the cell address.
            address = dataRow.getString("City") + " (" + dataRow.getString("Province") + "), "
                    + dataRow.getString("Region") + ", " + dataRow.getString("State") + ", "
                    + dataRow.getString("Address");
            //A String containing the cell carrier.
            carrier = dataRow.getString("Carrier");
            //A double containing the cell latitude.
            latitude = dataRow.getDouble("Latitude");
            //A double containing the cell longitude.
            longitude = dataRow.getDouble("Longitude");
            //A String containing the cell network technology.
            technology = dataRow.getString("Technology");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Getter for cell address
     *
     * @return a String with cell address
     */
    public String getAddress() {
        return address;
    }

    /**
     * Getter for cell code.
     *
     * @return a String with cell code.
     */
    public String getCode() {
        return code;
    }

    /**
     * Getter for cell latitude.
     *
     * @return a double with GPS cell latitude.
     */
    public double getLatitude() {
        return latitude;
    }

    /**
     * Getter for cell longitude.
     *
     * @return a double with GPS cell longitude.
     */
    public double getLongitude() {
        return longitude;
    }

    /**
     * Getter for cell carrier.
     *
     * @return a String with cell carrier.
     */
    public String getCarrier() {
        return carrier;
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        CellInfo2 cellInfo = (CellInfo2) obj;
        // Identity is code plus technology only. The same code with a different technology is a
        // different cell, and address, carrier and coordinates are ignored.
        return Objects.equals(code, cellInfo.code) && Objects.equals(technology, cellInfo.technology);
    }

    /**
     * A String Getter for cell network technology.
     * @return a String with the cell network technology.
     */
    public String getTechnology() {
        return technology;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal records hash alike.
        return Objects.hash(code, technology);
    }
}
