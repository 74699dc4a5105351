/*
 * Checks the device info screen against a connected BtsDevice. The screen polls the device, so the
 * test waits for values instead of reading them once. It then changes the device state and waits
 * for the new values, including after the activity is stopped and resumed. A second test
 * round-trips a BatteryType through its text form.
 */
package net.zalrilix.btstracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.model.BatteryType;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

    @Test
    public void showsTheDeviceStatusItPolls() throws Exception {
        DeviceApp app = DeviceApp.connected();
        shadowOf(app.main).clickMenuItem(R.id.menu_info);
        ActivityController<InfoActivity> controller = Robolectric.buildActivity(InfoActivity.class,
                shadowOf(app.main).getNextStartedActivity()).setup();
        InfoActivity info = controller.get();
        // SD usage and IMSI both come from the device, so once both are shown a poll has
        // completed.
        DeviceApp.await(() -> info.getSdUsageView().getText().toString().endsWith("%")
                && info.getImsiView().getText().toString().equals(app.device.get("imsi")));

        assertEquals("82%", info.getBatteryPercentView().getText().toString());
        assertEquals(info.getString(R.string.Yes), info.getSimStatusView().getText().toString());
        assertEquals("41\u00B0C", info.getCoreTempView().getText().toString());
        assertEquals("3915.0mV", info.getBatteryVoltageView().getText().toString());
        // Integer arithmetic: 99 * 1264 = 125136, and dividing by 7580 gives 16, so the expected
        // text is "16%".
        assertEquals(99 * 1264 / 7580 + "%", info.getSdUsageView().getText().toString());
        assertEquals(app.device.get("firmware"), info.getFirmwareView().getText().toString());

        // an empty last hardware field counts as zero
        app.device.state.setProperty("temperature", "40");
        app.device.state.setProperty("sd_used", "");
        // The new temperature shows that a fresh poll was applied, and the empty sd_used field
        // must not stop it.
        DeviceApp.await(() -> info.getCoreTempView().getText().toString().equals("40\u00B0C"));
        // left and returned to, the screen polls again
        controller.pause().stop().restart().resume();
        // Only a poll made after the restart can show the new value of 55%.
        app.device.state.setProperty("battery", "55,false");
        DeviceApp.await(() -> info.getBatteryPercentView().getText().toString().equals("55%"));
        // The activity is destroyed before close, so the screen is gone before the device is.
        controller.pause().stop().destroy();
        app.close();
    }

    /** A battery value reads back from its own text form. */
    @Test
    public void batteryTextReadsBack() {
        // parseBattery's result is cast back to BatteryType; 85 percent and charging must survive
        // asString and the parse unchanged.
        BatteryType battery = (BatteryType) new BatteryType().parseBattery(new BatteryType(85, true).asString());
        assertEquals(85, battery.getPercentage());
        assertTrue(battery.isCharging());
    }
}
