/*
 * Holds one cell observation: network codes, radio identifiers and measurements, a mode bitmask,
 * the capture time and the device location. It travels between Android components as a Parcelable,
 * and the Parcel constructor reads the fields in exactly the order writeToParcel writes them.
 * getCellKey builds the identity string that equals, hashCode and the CSV output all use.
 * toCsvLine turns a record into one line of the log whose header LogFileWriter writes. The date
 * and location must be set before parcelling or formatting CSV.
 */
package app.cellinfo;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class CellRecord implements Parcelable {

    /**
     * Gives day/month/two-digit year with a 24-hour time; one static instance is shared by every
     * record's toCsvLine.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy HH:mm:ss", Locale.ITALY);

    public String mcc, mnc, networkType;
    public int arfcn, psc, lac, signalLevel, bsic, c1, signalQuality, pci, ta;
    /**
     * flags collects CellMode bit values from addMode and raw bits from addFlag; toCsvLine reads
     * the SERVING bit from it.
     */
    public long cellId, flags = 0L;
    public Date date;
    public Location location;

    public String getMcc() {
        return mcc;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public String getMnc() {
        return mnc;
    }

    public void setMnc(String mnc) {
        this.mnc = mnc;
    }

    public int getArfcn() {
        return arfcn;
    }

    public void setArfcn(int arfcn) {
        this.arfcn = arfcn;
    }

    public int getPsc() {
        return psc;
    }

    public void setPsc(int psc) {
        this.psc = psc;
    }

    public String getNetworkType() {
        return networkType;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    /**
     * Field order must match writeToParcel one for one; adding or reordering a field on only one
     * side shifts every later read.
     */
    public CellRecord(Parcel in) {
        mcc = in.readString();
        mnc = in.readString();
        networkType = in.readString();
        lac = in.readInt();
        cellId = in.readLong();
        signalLevel = in.readInt();
        signalQuality = in.readInt();
        psc = in.readInt();
        ta = in.readInt();
        bsic = in.readInt();
        c1 = in.readInt();
        arfcn = in.readInt();
        pci = in.readInt();
        // Location is read with its own class loader so the framework can rebuild the Location
        // object.
        location = in.readParcelable(Location.class.getClassLoader());
        // The date comes back from its millisecond value, so a rebuilt record always has a
        // non-null date.
        date = new Date(in.readLong());
        flags = in.readLong();
    }

    /**
     * The Parcelable framework looks up this static CREATOR to rebuild records, and arrays of
     * them, from a Parcel.
     */
    public static final Creator<CellRecord> CREATOR = new Creator<CellRecord>() {
        @Override
        public CellRecord createFromParcel(Parcel in) {
            return new CellRecord(in);
        }

        @Override
        public CellRecord[] newArray(int size) {
            return new CellRecord[size];
        }
    };

    /**
     * A mode is merged into flags by adding its bit value.
     */
    public void addMode(CellMode mode) {
        this.flags += mode.getValue();
    }

    public void addFlag(int flag) {
        this.flags += flag;
    }

    public long getCellId() {
        return this.cellId;
    }

    /**
     * LTE only: the 28-bit cell id is the eNB id (20 bits) followed by the cell number (8 bits).
     */
    public long getEnb() {
        // Example: cellId 25601 shifted right by 8 gives eNB 100, dropping the cell number 1.
        return this.cellId >> 8;
    }

    public int getRssi() {
        return this.signalLevel;
    }

    public int getPci() {
        return this.pci;
    }

    public void setPci(int pci) {
        this.pci = pci;
    }

    public void setSignalLevel(int signalLevel) {
        this.signalLevel = signalLevel;
    }

    public void setBsic(int bsic) {
        this.bsic = bsic;
    }

    public int getLac() {
        return this.lac;
    }

    public void setC1(int c1) {
        this.c1 = c1;
    }

    public void setLac(int lac) {
        this.lac = lac;
    }

    public void setCellId(long cellId) {
        this.cellId = cellId;
    }

    public void setSignalQuality(int signalQuality) {
        this.signalQuality = signalQuality;
    }

    public void setTa(int ta) {
        this.ta = ta;
    }

    public CellRecord() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mcc);
        dest.writeString(mnc);
        dest.writeString(networkType);
        dest.writeInt(lac);
        dest.writeLong(cellId);
        dest.writeInt(signalLevel);
        dest.writeInt(signalQuality);
        dest.writeInt(psc);
        dest.writeInt(ta);
        dest.writeInt(bsic);
        dest.writeInt(c1);
        dest.writeInt(arfcn);
        dest.writeInt(pci);
        dest.writeParcelable(location, flags);
        // date.getTime() needs a non-null date, so setDate must be called before the record is
        // parcelled.
        dest.writeLong(date.getTime());
        dest.writeLong(this.flags);
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public String getCellKey() {
        // networkType must be set. LTE keys use pci in place of lac: mcc "001", mnc "01", pci 7
        // and cellId 25601 give "001-01-7-25601".
        if (networkType.equalsIgnoreCase("LTE")) {
            return mcc + "-" + mnc + "-" + pci + "-" + cellId;
        }
        return mcc + "-" + mnc + "-" + lac + "-" + cellId;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof CellRecord)) {
            return false;
        }

        CellRecord other = (CellRecord) obj;
        // Records match when their keys agree ignoring case and their psc and networkType are
        // equal; signal values, date and location play no part.
        return getCellKey().equalsIgnoreCase(other.getCellKey()) &&
               getPsc() == other.getPsc() &&
               getNetworkType().equals(other.getNetworkType());
    }

    @Override
    public int hashCode() {
        // The key is lower-cased so that keys that are equal under the case-insensitive test in
        // equals also produce the same hash.
        return Objects.hash(getCellKey().toLowerCase(Locale.ROOT), getPsc(), getNetworkType());
    }

    /**
     * The fields are separated by semicolons with no quoting, in the order of the header that
     * LogFileWriter writes. CellMode is 1 for a serving cell; C2 stays empty; device is the phone
     * model.
     */
    public String toCsvLine() {
        // Needs a non-null date and location; the key column carries getCellKey, so LTE rows show
        // pci where other rows show lac.
        return dateFormat.format(date) + ";" +
                location.getLatitude() + ";" +
                location.getLongitude() + ";" +
                location.getAccuracy() + ";" +
                location.getAltitude() + ";" +
                location.getSpeed() + ";" +
                location.getBearing() + ";" +
                getCellKey() + ";" +
                bsic + ";" + psc + ";" + pci + ";" + networkType + ";" +
                signalLevel + ";" + ((flags & CellMode.SERVING.getValue()) != 0 ? "1" : "0") + ";" +
                arfcn + ";" + c1 + ";;" + ta + ";1;" + android.os.Build.MODEL;
    }
}
