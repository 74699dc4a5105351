// Stand-in for the TerminalIO library's service (com.telit.terminalio.TIOService), which cannot be
// had here. It has only the members the app calls: TioDeviceConnection reports each event of its
// device handle through i..q, and ConnectionFactory registers the handle's listener with register.
package com.telit.terminalio;

import bluetooth.connection.Connection;
import bluetooth.connection.ConnectionListener;
import bluetooth.connection.DeviceConnection;
import bluetooth.connection.RemoteDevice;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Relays the events of each registered device handle to that handle's ConnectionListener.
 */
public class TIOService {

    public static class Entry {
        public RemoteDevice device;
        public Connection connection;
        public ConnectionListener listener;

        public Entry(RemoteDevice device, Connection connection, ConnectionListener listener) {
            this.device = device;
            this.connection = connection;
            this.listener = listener;
        }
    }

    public final Map<Integer, Entry> entries = new ConcurrentHashMap<>();

    public void register(int handle, RemoteDevice device, Connection connection, ConnectionListener listener) {
        entries.put(handle, new Entry(device, connection, listener));
    }

    /**
     * The link of the handle is over: the handle is dropped and its device may connect again.
     */
    public Entry release(int handle) {
        Entry entry = entries.remove(handle);
        if (entry != null) {
            entry.device.clearConnection();
        }
        return entry;
    }

    /**
     * Name updated: the listener has no call for it.
     */
    public void i(int handle, String name) {
    }

    /**
     * A ready link went down.
     */
    public void j(int handle) {
        Entry entry = release(handle);
        if (entry != null) {
            entry.listener.onError(entry.connection, "Disconnected");
        }
    }

    /**
     * A write finished: status and the number of bytes written.
     */
    public void k(int handle, int status, int value) {
        Entry entry = entries.get(handle);
        if (entry != null) {
            entry.listener.onBytesRead(entry.connection, status, value);
        }
    }

    /**
     * Bytes received from the device.
     */
    public void l(int handle, byte[] data) {
        Entry entry = entries.get(handle);
        if (entry != null) {
            entry.listener.onDataReceived(entry.connection, data);
        }
    }

    /**
     * Text received: the listener has no call for it.
     */
    public void m(int handle, String text) {
    }

    public void n(int handle, int status, int rssi) {
        Entry entry = entries.get(handle);
        if (entry != null) {
            entry.listener.onRssiRead(entry.connection, rssi);
        }
    }

    /**
     * MTU changed: the connection already sizes its writes by it; the listener has no call for it.
     */
    public void p(int handle, int status, int mtu) {
    }

    /**
     * Outcome of a connect: ready, or back to disconnected (a failed connect).
     */
    public void q(int handle, int status, int value) {
        if (value == DeviceConnection.STATE_CONNECTED) {
            Entry entry = entries.get(handle);
            if (entry != null) {
                entry.listener.onReady(entry.connection);
            }
        } else if (value == DeviceConnection.STATE_DISCONNECTED) {
            Entry entry = release(handle);
            if (entry != null) {
                entry.listener.onConnectFailed(entry.connection, "Connect failed, status " + status);
            }
        }
    }
}
