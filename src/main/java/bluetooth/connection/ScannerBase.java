/*
 * Implements the platform's LE scan callback and keeps a registry of accepted devices by address,
 * so each physical device keeps one RemoteDevice for the scanner's lifetime. Subclasses start and
 * stop the actual scan. Every result goes through onLeScan, which parses the raw advertising
 * record and lets DeviceDescriptor decide whether to accept it. It then tells the listener whether
 * the device is new or already known.
 */
package bluetooth.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the scanners: each scan result becomes a RemoteDevice, one per address, when its
 * manufacturer data is accepted by DeviceDescriptor.
 */
public abstract class ScannerBase implements BluetoothAdapter.LeScanCallback {
    public ScanListener listener;
    public Context context;
    public BluetoothAdapter adapter;
    /**
     * Devices seen so far, by address.
     */
    public Map<String, RemoteDevice> devices = new HashMap<>();

    public ScannerBase(BluetoothAdapter adapter, ScanConfig config) {
        this.adapter = adapter;
    }

    public abstract void startScan(ScanListener listener, Context context);

    public abstract void stopScan();

    /**
     * A new device is reported through onDeviceFound; every later sighting of a known device
     * refreshes its descriptor and is reported through onDeviceUpdated.
     */
    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        ScanRecord record = ScanRecord.parse(scanRecord);
        DeviceDescriptor descriptor = DeviceDescriptor.create(record.getLocalName(), rssi, record.getManufacturerData());
        // Devices without the expected manufacturer data are not ours.
        if (descriptor == null) {
            return;
        }
        RemoteDevice remoteDevice = devices.get(device.getAddress());
        // listener is read once, so the null check and the call use the same value even if
        // setScanListener replaces it in the meantime.
        ScanListener current = listener;
        if (remoteDevice == null) {
            remoteDevice = new RemoteDevice(device, context, descriptor);
            // Entries are never removed, so a device that goes out of range keeps its entry and
            // comes back as an update.
            devices.put(device.getAddress(), remoteDevice);
            if (current != null) {
                current.onDeviceFound(remoteDevice);
            }
        } else {
            remoteDevice.updateDescriptor(descriptor);
            if (current != null) {
                current.onDeviceUpdated(remoteDevice);
            }
        }
    }
}
