package app.ble.transport;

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
}
