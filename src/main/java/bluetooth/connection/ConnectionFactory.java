/*
 * Holds the single scanner and the service that all connections share; getInstance returns null
 * until init has run. The scanner is created on the first startScan and then reused. Each
 * connection gets a fresh integer handle, under which the service routes that connection's events
 * to its listener.
 */
package bluetooth.connection;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.telit.terminalio.TIOService;

import java.io.IOException;

/**
 * Process-wide entry point: LE scanning for devices and opening connections to them.
 */
public class ConnectionFactory {
    public static ConnectionFactory instance;

    public Context context;
    public TIOService service = new TIOService();
    public ScannerBase scanner;
    public ScanListener scanListener;
    /**
     * Handle given to the next connection.
     */
    public int nextHandle = 1;

    public ConnectionFactory(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        instance = new ConnectionFactory(context);
    }

    public static ConnectionFactory getInstance() {
        return instance;
    }

    /**
     * Turns the library's debug trace on or off.
     */
    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

    /**
     * Starts the LE scan on the default adapter; results go to the scan listener.
     */
    public void startScan() {
        if (scanner == null) {
            // The scanner is built once with the default adapter, and later calls reuse it, so the
            // adapter stays fixed for the life of the factory.
            scanner = new LeScanner(BluetoothAdapter.getDefaultAdapter(), new ScanConfig());
        }
        scanner.startScan(scanListener, context);
    }

    public void stopScan() {
        if (scanner != null) {
            scanner.stopScan();
        }
    }

    /**
     * Also applies to a scan already running.
     */
    public void setScanListener(ScanListener listener) {
        scanListener = listener;
        if (scanner != null) {
            scanner.listener = listener;
        }
    }

    /**
     * Starts connecting to the device; its events reach the listener through the service.
     */
    public synchronized Connection createConnection(RemoteDevice device, ConnectionListener listener) throws IOException {
        // synchronized keeps handles unique: they start at 1 and rise by one for each connection.
        int handle = nextHandle++;
        TioDeviceConnection connection = new TioDeviceConnection(service, device.device, context, handle);
        // Registration comes before connect so that the first events of the connection already
        // find their listener.
        service.register(handle, device, connection, listener);
        connection.connect();
        return connection;
    }

    public void close() {
        // Open connections are left as they are.
        stopScan();
    }
}
