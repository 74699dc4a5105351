/*
 * Tests how BtsCellsLoggerService turns the phone's cell list into CellRecord objects and
 * broadcasts them. The first test feeds the TelephonyManager a non-registered GSM cell, then a
 * registered LTE cell, and creates the service. It then checks that the broadcast list puts the
 * registered cell first, that the same cell is kept as AppState.servingCell, and that it survives
 * a parcel round trip with its flags and equality intact. The second test calls the static
 * toRecord directly, so that a cell with no MCC and MNC takes them from the operator string.
 */
package net.zalrilix.btstracker.bts_services.cellslogger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Parcel;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import app.cellinfo.CellMode;
import app.cellinfo.CellRecord;
import app.devicemap.AppState;

@RunWith(RobolectricTestRunner.class)
public class BtsCellsLoggerServiceTest {

    @Test
    public void servingCellIsBroadcastFirstAndKept() {
        // getAllCellInfo needs ACCESS_FINE_LOCATION on Android, so the permission is granted
        // before the service reads the cells.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The LTE cell is second in the input; finding it first in the broadcast shows that the
        // service orders by the registered flag, not by input order.
        List<CellInfo> cells = Arrays.asList(
                CellInfoGsmBuilder.newBuilder().setRegistered(false).setCellIdentity(CellIdentityGsmBuilder
                        .newBuilder().setMcc("222").setMnc("10").setLac(1).setCid(2).build()).build(),
                CellInfoLteBuilder.newBuilder().setRegistered(true).setCellIdentity(CellIdentityLteBuilder
                        .newBuilder().setMcc("222").setMnc("10").setTac(3).setCi(4).build()).build());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setAllCellInfo(cells);
        Robolectric.buildService(BtsCellsLoggerService.class).create();
        // Runs anything the service queued on the main looper during create, before the broadcasts
        // are read.
        ShadowLooper.idleMainLooper();

        // get(0) relies on this being the first broadcast the application sent in the test.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        List<CellRecord> records = sent.getParcelableArrayListExtra("bts_new_cells_bundle");
        assertEquals("LTE", records.get(0).getNetworkType());
        assertEquals("GSM", records.get(1).getNetworkType());
        // assertEquals uses CellRecord.equals, so the kept serving cell only has to equal the
        // broadcast one, not be the same object.
        assertEquals(records.get(0), AppState.servingCell);

        // Receivers get the records back from a parcel: the serving cell keeps its mode, and it is
        // the same hash set entry as the kept one.
        Parcel parcel = Parcel.obtain();
        // Writing the whole Intent to a Parcel and reading it back imitates delivery to a
        // receiver; the extras class loader must be set before the list is read, or CellRecord
        // cannot be unparcelled.
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        received.setExtrasClassLoader(CellRecord.class.getClassLoader());
        CellRecord serving = received.<CellRecord>getParcelableArrayListExtra("bts_new_cells_bundle").get(0);
        // The SERVING mode must be carried in the parcel, since the copy is built only from parcel
        // data.
        assertEquals(CellMode.SERVING.getValue(), serving.flags);
        // A set of size one requires equals and hashCode to agree between the parcelled copy and
        // the kept record.
        assertEquals(1, new HashSet<>(Arrays.asList(serving, AppState.servingCell)).size());
    }

    @Test
    public void mccAndMncComeFromTheOperatorWhenTheCellLacksThem() {
        CellInfo gsm = CellInfoGsmBuilder.newBuilder().setCellIdentity(
                CellIdentityGsmBuilder.newBuilder().setLac(1).setCid(2).build()).build();
        // Operator "22210" splits into MCC 222 and MNC 10, which gives the key MCC-MNC-LAC-CID =
        // 222-10-1-2.
        CellRecord record = BtsCellsLoggerService.toRecord(gsm, "22210");
        assertEquals("222-10-1-2", record.getCellKey());
    }
}
