package app.ble.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import net.zalrilix.btstracker.DeviceApp;
import net.zalrilix.btstracker.app_core.commands.UrgentCmdHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.devicemap.AppState;
import app.devicemap.FragmentRegistry;

@RunWith(RobolectricTestRunner.class)
public class BleTransportTest {

    @Test
    public void joinsAReplySplitOverSeveralNotifications() throws Exception {
        DeviceApp app = DeviceApp.boot();
        app.device.notifySize = 30;
        app.connect();
        assertEquals(app.device.get("serial"), AppState.deviceName);
        assertFalse(FragmentRegistry.getDefaultFragment().connectionProblem);
        app.close();
    }

    @Test
    public void anIdleLinkIsNoConnectionProblem() throws Exception {
        DeviceApp app = DeviceApp.connected();
        int step = AppState.stepMs;
        try {
            FragmentRegistry.getDefaultFragment().stopLogTask();
            app.waitFor(() -> AppState.connection.currentRequest == null);
            AppState.stepMs = 50;
            AppState.connection.cancelTimer();
            String[] imsi = new String[1];
            UrgentCmdHelper.sendIMSI(text -> imsi[0] = text);
            app.waitFor(() -> imsi[0] != null);
            Thread.sleep(2000);
            assertFalse(FragmentRegistry.getDefaultFragment().connectionProblem);
        } finally {
            AppState.stepMs = step;
            app.close();
        }
    }
}
