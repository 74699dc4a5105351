package bluetooth.connection;

/**
 * Notified as scanning reports a device appearing or disappearing.
 */
public interface ScanListener {
    void onDeviceFound(BleDevice bleDevice);

    void onDeviceLost(BleDevice bleDevice);
}
