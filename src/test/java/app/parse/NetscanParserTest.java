/*
 * Checks how NetscanParser reads device records and how GpsData passes through a Bundle. A record
 * is BEGIN, a braced date-time, a comma line whose third and fourth values are altitude and
 * accuracy, then three dash lines. The parse tests set the static AppState.connection first, and
 * tearDown clears it afterwards.
 */
package app.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.ble.transport.BleTransport;
import app.devicemap.AppState;
import app.location.LocationUtils;
import app.location.model.GpsData;
import app.location.model.LocationSample;

import android.os.Bundle;
import android.os.Parcel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetscanParserTest {

    @After
    public void tearDown() {
        AppState.connection = null;
    }

    @Test
    public void deviceRecordKeepsAltitudeAndAccuracy() {
        AppState.connection = new BleTransport("BTS-1", "AA:BB:CC:DD:EE:FF", null);

        // The comma line holds latitude, longitude, altitude 120.5, accuracy 8.0 and one more
        // value.
        List<LocationSample> samples = NetscanParser.parseRecords(
                "BEGIN\n{2024-01-02 10-20-30 3}\n45.1,9.2,120.5,8.0,1.5\n-\n-\n-\n");

        assertEquals(1, samples.size());
        // A delta of 0 requires the parsed values to match exactly.
        assertEquals(120.5, samples.get(0).getAltitude(), 0);
        assertEquals(8.0, samples.get(0).getAccuracy(), 0);
    }

    /** A position south and west of zero keeps its signs. */
    @Test
    public void deviceRecordKeepsNegativeCoordinates() {
        AppState.connection = new BleTransport("BTS-1", "AA:BB:CC:DD:EE:FF", null);

        List<LocationSample> samples = NetscanParser.parseRecords(
                "BEGIN\n{2024-01-02 10-20-30 3}\n-33.9,-70.6,120.5,8.0,1.5\n-\n-\n-\n");

        assertEquals(-33.9, samples.get(0).getLatitude(), 0);
        assertEquals(-70.6, samples.get(0).getLongitude(), 0);
    }

    /** A live-log body that can't be decrypted (not a multiple of 8 bytes) is read as plain text. */
    @Test
    public void undecryptableRecordsAreReadAsText() {
        AppState.connection = new BleTransport("BTS-1", "AA:BB:CC:DD:EE:FF", null);
        String text = "BEGIN\n{2024-01-02 10-20-30 3}\n45.1,9.2,120.5,8.0,1.5\n-\n-\n-\n";
        // The text is 6 + 24 + 23 + 6 = 59 characters, and 59 % 8 = 3; this check keeps the
        // precondition true if the sample is edited.
        assertTrue(text.length() % 8 != 0);

        // decodeRecords gets both the raw bytes and the same text; the bytes can't be decrypted,
        // so the text is parsed instead.
        List<LocationSample> samples = NetscanParser.decodeRecords(LocationUtils.toByteList(text.getBytes()), text);

        assertEquals(1, samples.size());
    }

    /** A downloaded file that can't be decrypted, or is empty, gives no records. */
    @Test
    public void undecryptableFileGivesNoRecords() {
        // Three bytes and an empty list both give an empty list, not an exception.
        assertEquals(0, NetscanParser.decodeFullFile("dir/a.log", Arrays.asList((byte) 1, (byte) 2, (byte) 3)).size());
        assertEquals(0, NetscanParser.decodeFullFile("dir/a.log", new ArrayList<>()).size());
    }

    /** A device fix passes through a Bundle, as between screens, with every field. */
    @Test
    public void gpsFixPassesThroughABundle() {
        Bundle bundle = new Bundle();
        // Arguments include altitude 120.5, date 1000 ms and bearing 90.0; these are the fields
        // checked after the round trip.
        bundle.putParcelable("gps", new GpsData(45.1, 9.2, 120.5, 8.0, new Date(1000L), true, 1.5, 90.0));
        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        // The write leaves the position at the end, so it is rewound to 0 before reading back.
        parcel.setDataPosition(0);
        // Passing GpsData's class loader lets the Bundle rebuild the parcelable it holds.
        Bundle received = parcel.readBundle(GpsData.class.getClassLoader());

        GpsData gps = received.getParcelable("gps");
        assertEquals(120.5, gps.getAltitude(), 0);
        assertEquals(1000L, gps.getDateTime().getTime());
        assertEquals(90.0, gps.getBearing(), 0);
    }
}
