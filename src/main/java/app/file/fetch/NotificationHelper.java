/*
 * Wraps the system NotificationManager. The constructor registers the three channels, and build
 * makes every notification with the same title and icon and a tap action that opens the
 * BTSHardware activity. The two public methods post or cancel notifications under fixed ids from
 * DeleteNotificationsService. The cells-of-interest alert reads its switches from SettingsPrefs on
 * each call and plays its own sound and vibration. The scan status is gated by
 * AppState.showMainNotify.
 */
package app.file.fetch;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;

import app.devicemap.AppState;
import app.storage.SettingsPrefs;

import net.zalrilix.btstracker.BTSHardware;
import net.zalrilix.btstracker.R;
import net.zalrilix.btstracker.bts_services.DeleteNotificationsService;

/**
 * Posts the app's notifications: the device scan status and the cells-of-interest alert. It
 * creates every channel the app posts on, including the one PhoneStatusFragment uses.
 */
public class NotificationHelper {

    public static final String loggerChannel = "BtsCellsLoggerChannel";
    public static final String scanChannel = "BtsScanStatusChannel";
    public static final String cellsChannel = "BtsCellsOfInterestChannel";

    public Context context;
    public NotificationManager notificationManager;

    public NotificationHelper(Context context) {
        // The application context is kept rather than the caller's, and it serves for the strings,
        // the pending intent and the vibrator.
        this.context = context.getApplicationContext();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android O; on older versions no channel is created, and the
        // builder still gets a channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(loggerChannel,
                    context.getString(R.string.channel_cells_logger), NotificationManager.IMPORTANCE_LOW));
            notificationManager.createNotificationChannel(new NotificationChannel(scanChannel,
                    context.getString(R.string.channel_scan_status), NotificationManager.IMPORTANCE_LOW));
            // Silent channel: the sound and vibration chosen in the settings are played by
            // onCustomCellsChanged, since a channel's own sound cannot change later.
            NotificationChannel cells = new NotificationChannel(cellsChannel,
                    context.getString(R.string.channel_cells_of_interest), NotificationManager.IMPORTANCE_DEFAULT);
            cells.setSound(null, null);
            cells.enableVibration(false);
            notificationManager.createNotificationChannel(cells);
        }
    }

    public Notification build(String channel, String text) {
        // Every notification uses request code 0 with the same intent, so they all share one
        // PendingIntent that opens BTSHardware.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, BTSHardware.class), 0);
        // setOnlyAlertOnce makes a re-post under the same id, such as a new scan count, update
        // silently instead of alerting again.
        return new NotificationCompat.Builder(context, channel)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentIntent(contentIntent)
                .setOnlyAlertOnce(true)
                .build();
    }

    /**
     * Shows the running device scan with the device's scan count, or removes the notification when
     * the scan is not active or the showMainNotify setting is off.
     */
    public void setScanStatus(int scans, boolean active) {
        if (active && AppState.showMainNotify) {
            // scans both picks the plural form and fills the count into the text.
            String text = context.getResources().getQuantityString(R.plurals.notify_scan_cells, scans, scans);
            // Posting again under the same id replaces the earlier status instead of adding a
            // notification.
            notificationManager.notify(DeleteNotificationsService.scanNotificationId, build(scanChannel, text));
        } else {
            notificationManager.cancel(DeleteNotificationsService.scanNotificationId);
        }
    }

    /**
     * With no sound chosen the default notification sound plays.
     */
    public void onCustomCellsChanged() {
        // With notifications off in the settings, neither sound nor vibration plays, since the
        // method returns before them.
        if (!SettingsPrefs.isShowNotify()) {
            return;
        }
        notificationManager.notify(DeleteNotificationsService.cellsNotificationId,
                build(cellsChannel, context.getString(R.string.notify_cells_of_interest)));

        if (SettingsPrefs.isPlayAudio()) {
            String audio = SettingsPrefs.getCellsOfInterestAudio();
            Uri sound = (audio != null) ? Uri.parse(audio) : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // getRingtone can return null for a Uri it cannot play, and then nothing sounds.
            Ringtone ringtone = RingtoneManager.getRingtone(context, sound);
            if (ringtone != null) {
                ringtone.play();
            }
        }
        if (SettingsPrefs.isVibrate()) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                // Vibrates once for 500 milliseconds; the channel's own vibration is off, so this
                // is the only vibration.
                vibrator.vibrate(500);
            }
        }
    }
}
