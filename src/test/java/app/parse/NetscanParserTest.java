package app.parse;

import static org.junit.Assert.assertEquals;

import app.ble.transport.BleTransport;
import app.devicemap.AppState;
import app.location.model.LocationSample;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

        List<LocationSample> samples = NetscanParser.parseRecords(
                "BEGIN\n{2024-01-02 10-20-30 3}\n45.1,9.2,120.5,8.0,1.5\n-\n-\n-\n");

        assertEquals(1, samples.size());
        assertEquals(120.5, samples.get(0).getAltitude(), 0);
        assertEquals(8.0, samples.get(0).getAccuracy(), 0);
    }
}
