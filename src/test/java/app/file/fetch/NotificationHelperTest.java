/*
 * Checks when the notification helper posts or removes its two notifications, reading them back
 * from Robolectric's shadow NotificationManager by the ids held in DeleteNotificationsService. The
 * scan notification depends on both the active flag passed to setScanStatus and the static
 * AppState.showMainNotify switch. The cells-of-interest alert depends on two default shared
 * preferences, one to show it and one to vibrate.
 */
package app.file.fetch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.devicemap.AppState;
import net.zalrilix.btstracker.bts_services.DeleteNotificationsService;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * This is the same manager the helper posts to, because both come from the one application
     * context.
     */
    private final NotificationManager nm = context.getSystemService(NotificationManager.class);

    @Test
    public void scanStatusShowsOnlyWhileActiveAndShowMainNotifyIsOn() {
        NotificationHelper helper = new NotificationHelper(context);
        AppState.showMainNotify = true;
        helper.setScanStatus(3, true);
        assertNotNull(shadowOf(nm).getNotification(DeleteNotificationsService.scanNotificationId));
        // Passing false with the same count cancels the notification posted just before; it does
        // not leave it up.
        helper.setScanStatus(3, false);
        assertNull(shadowOf(nm).getNotification(DeleteNotificationsService.scanNotificationId));
        // showMainNotify is static and stays false after this test; with it off, even an active
        // scan posts nothing.
        AppState.showMainNotify = false;
        helper.setScanStatus(3, true);
        assertNull(shadowOf(nm).getNotification(DeleteNotificationsService.scanNotificationId));
    }

    @Test
    public void cellsOfInterestAlertNeedsShowNotifyAndVibratesWhenAsked() {
        NotificationHelper helper = new NotificationHelper(context);
        helper.onCustomCellsChanged();
        // With neither preference set, a change to the custom cells posts no notification at all.
        assertEquals(0, shadowOf(nm).size());
        // commit() writes synchronously, so the helper sees both flags on its very next call.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("cellsOfInterestShowNotify", true).putBoolean("cellsOfInterestVibrate", true).commit();
        helper.onCustomCellsChanged();
        assertNotNull(shadowOf(nm).getNotification(DeleteNotificationsService.cellsNotificationId));
        assertTrue(shadowOf(context.getSystemService(Vibrator.class)).isVibrating());
    }
}
