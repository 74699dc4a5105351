package app.ble.connection;

import android.bluetooth.BluetoothAdapter;

import bluetooth.connection.ConnectionFactory;
import bluetooth.connection.ScanListener;

import app.devicemap.AppState;
import app.ble.transport.CommandQueue;

import java.util.concurrent.Semaphore;

/**
 * Class DiscoveryManager
 * Handles bluetooth devices discovery and disconnection of the pending transport
 */
public class DiscoveryManager {

    /**
     * Bluetooth device scan module
     */
    public ConnectionFactory scanner;
    /**
     * Default bluetooth adapter of the phone
     */
    public BluetoothAdapter adapter;

    /**
     * Permit released through releasePermit
     */
    public Semaphore discoverySemaphore = new Semaphore(0);

    /**
     * Disconnects the pending bluetooth transport, if any
     */
    public void disconnectTransport() {

        // pendingConnection is shared static state. Nothing happens when no transport is pending.
        if(AppState.pendingConnection != null) {
            AppState.pendingConnection.disconnect();
        }
    }

    /**
     * Stops active bluetooth device scan
     */
    public void cancelDiscovery() {
        // Both the adapter discovery and the library scan are stopped, the LE scan also after the
        // classic discovery has ended. Any exception is only logged.
        if(adapter != null) {

            try {
                adapter.cancelDiscovery();
                scanner.stopScan();
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Check device bluetooth state
     * @return true if device has a bluetooth module enabled
     */
    public boolean isBluetoothEnabled() {

        // The adapter is fetched lazily and cached. getDefaultAdapter returns null on hardware
        // without bluetooth, so the result is then false.
        if(adapter == null) {
            adapter = BluetoothAdapter.getDefaultAdapter();
        }

        return adapter != null && adapter.isEnabled();
    }

    /**
     * Releases the discovery semaphore if it has no permits left
     */
    public void releasePermit() {

        // This keeps the count at no more than one permit when calls are not concurrent: a second
        // release before an acquire is skipped.
        if(discoverySemaphore.availablePermits() <= 0) {
            discoverySemaphore.release();
        }
    }

    /**
     * Starts bluetooth nearby devices scan if bluetooth is enabled and no scan is running
     * @param listener the scan listener
     * @see ScanListener
     */
    public void startDiscovery(ScanListener listener) {

        // The scanner is created and enabled once and then reused by later calls and by
        // cancelDiscovery.
        if(scanner == null) {
            scanner = ConnectionFactory.getInstance();
            ConnectionFactory.setEnabled(true);
        }

        if(adapter == null) {
            adapter = BluetoothAdapter.getDefaultAdapter();
        }

        // While bluetooth is off or a discovery is running, nothing starts and the listener is not
        // replaced.
        if(adapter.isEnabled() && !adapter.isDiscovering()) {
            adapter.startDiscovery();
            scanner.startScan();
            scanner.setScanListener(listener);
        }
    }

    /**
     * Interface definition for the bluetooth connection result
     */
    public interface ResultCallback {
        /**
         * Callback executed when a connection attempt finishes
         * @param transport the connected transport, or null if connection could not be established
         */
        public void onResult(CommandQueue transport);
    }
}
