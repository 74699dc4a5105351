package bluetooth.connection;

/**
 * Notified as scanning reports a device appearing or seen again.
 */
public interface ScanListener {
    void onDeviceFound(BleDevice bleDevice);

    void onDeviceUpdated(BleDevice bleDevice);
}
