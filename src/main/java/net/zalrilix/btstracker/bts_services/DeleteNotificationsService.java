/*
 * Bound service that cancels two notifications by their stored ids when created, and gives binders
 * a reference back to the service itself.
 */
package net.zalrilix.btstracker.bts_services;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class DeleteNotificationsService extends Service {
    /**
     * These ids must equal the ids the notifications were posted under, or cancel removes nothing.
     */
    public static int scanNotificationId = 0;
    public static int cellsNotificationId = 5;

    public final IBinder binder = new ServiceBinder(this);

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(scanNotificationId);
            notificationManager.cancel(cellsNotificationId);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    public class ServiceBinder extends Binder {
        public final Service service;

        public ServiceBinder(Service service) {
            this.service = service;
        }
    }
}
