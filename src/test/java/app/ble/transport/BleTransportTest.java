package app.ble.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import net.zalrilix.btstracker.DeviceApp;
import net.zalrilix.btstracker.app_core.commands.UrgentCmdHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.devicemap.AppState;
import app.devicemap.FragmentRegistry;
import bluetooth.connection.Connection;

@RunWith(RobolectricTestRunner.class)
public class BleTransportTest {

    @Test
    public void anIdleLinkIsNoConnectionProblem() throws Exception {
        DeviceApp app = DeviceApp.connected();
        int step = AppState.stepMs;
        try {
            FragmentRegistry.getDefaultFragment().stopLogTask();
            DeviceApp.await(() -> AppState.connection.currentRequest == null);
            AppState.stepMs = 50;
            AppState.connection.cancelTimer();
            String[] imsi = new String[1];
            UrgentCmdHelper.sendIMSI(text -> imsi[0] = text);
            DeviceApp.await(() -> imsi[0] != null);
            Thread.sleep(2000);
            assertFalse(FragmentRegistry.getDefaultFragment().connectionProblem);
        } finally {
            AppState.stepMs = step;
            app.close();
        }
    }

    /** A reply that arrives with no request waiting is dropped; the next reply starts clean. */
    @Test
    public void aReplyWithNoRequestIsDropped() {
        BleTransport transport = new BleTransport("BTS-1", "AA:BB:CC:DD:EE:FF", null);
        byte[] reply = new byte[264];
        Arrays.fill(reply, (byte) '0');
        System.arraycopy("[true]".getBytes(), 0, reply, 0, 6);
        transport.onDataReceived(null, reply);
        assertEquals(0, transport.bufferPos);
    }

    /** A queue change that finds the queue empty leaves the lock of a reply being handled held. */
    @Test
    public void anEmptyQueueChangeReleasesNoLock() throws Exception {
        BleTransport transport = new BleTransport("BTS-1", "AA:BB:CC:DD:EE:FF", null);
        transport.getRemoveLock().acquire();
        transport.onQueueChanged();
        Thread.sleep(300);
        assertEquals(0, transport.getRemoveLock().availablePermits());
    }

    /** A send that fails does not hold the queue: the next request is sent. */
    @Test
    public void aFailedSendDoesNotStallTheQueue() throws Exception {
        BleTransport transport = new BleTransport("BTS-1", "AA:BB:CC:DD:EE:FF", null);
        List<String> written = new ArrayList<>();
        transport.connection = new Connection() {
            public void cancel() {
            }

            public int getState() {
                return 2;
            }

            public void disconnect() {
            }

            public void write(byte[] data) throws IOException {
                written.add(new String(data));
                if (written.size() == 1) {
                    throw new IOException("link lost");
                }
            }
        };
        try {
            transport.send(CommandQueueTest.request(false));
            DeviceApp.await(() -> written.size() == 1);
            transport.send(CommandQueueTest.request(false));
            DeviceApp.await(() -> written.size() == 2);
        } finally {
            transport.cancelTimer();
        }
    }
}
