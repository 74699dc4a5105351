package bluetooth.connection;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.io.IOException;

/**
 * Holds at most one Connection. connect refuses another until the field is cleared.
 */
public final class RemoteDevice implements BleDevice {
    public boolean autoReconnect;
    public Connection connection;
    public BluetoothDevice device;
    public DeviceDescriptor descriptor;

    public RemoteDevice(BluetoothDevice bluetoothDevice, Context context, DeviceDescriptor deviceDescriptor) {
        this.device = bluetoothDevice;
        this.descriptor = deviceDescriptor;
        // Starts true; nothing shown here changes it.
        this.autoReconnect = true;
    }

    @Override
    public Connection connect(ConnectionListener connectionListener) throws IOException {
        int state = getState();
        Logger.debugWithCaller("connect in state " + state);
        // Both checks are needed: a leftover connection object blocks even if its state reads 0.
        if (this.connection != null || state != 0) {
            throw new IOException("Already connected or connecting... ");
        }
        // The field is set only after the factory returns, so a throwing factory leaves no
        // connection recorded.
        Connection newConnection = ConnectionFactory.getInstance().createConnection(this, connectionListener);
        this.connection = newConnection;
        return newConnection;
    }

    @Override
    public int getState() {
        Connection current = this.connection;
        if (current != null) {
            return current.getState();
        }
        // 0 with no connection, the same state connect requires.
        return 0;
    }

    @Override
    public String getAddress() {
        return this.device.getAddress();
    }

    @Override
    public boolean getAutoReconnect() {
        return this.autoReconnect;
    }

    @Override
    public Connection getConnection() {
        return this.connection;
    }

    public void disconnect() {
        Connection current = this.connection;
        if (current != null) {
            try {
                current.disconnect();
                this.connection = null;
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Drops the reference without calling anything on the connection.
     */
    public void clearConnection() {
        this.connection = null;
    }

    @Override
    public String getName() {
        String name = this.device.getName();
        // BluetoothDevice.getName can return null, so "" is returned instead.
        return name == null ? "" : name;
    }

    /**
     * Returns true when the descriptor was replaced, either because none was held or the new one
     * differs in name, bond code or connect flag.
     */
    public boolean updateDescriptor(DeviceDescriptor deviceDescriptor) {
        DeviceDescriptor current = this.descriptor;
        if (current == null || !current.isSameAs(deviceDescriptor)) {
            this.descriptor = deviceDescriptor;
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return getName() + " " + getAddress();
    }
}
