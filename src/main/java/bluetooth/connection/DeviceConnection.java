/*
 * Runs the connect handshake as a chain of GATT callbacks: link up, service discovery, enabling
 * notifications by writing the CCC descriptor, an MTU request, then ready. Any failure along the
 * way ends in linkDown, and subclasses get the results through the abstract hooks. Outgoing data
 * is cut into pieces held in the pieces deque, with one GATT write in flight at a time and each
 * completion sending the next. Incoming notifications on TX go to onDataReceived. gatt, state,
 * ready and pieces are shared between caller threads and the callback thread.
 */
package bluetooth.connection;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.UUID;

/**
 * A GATT client link to the device's serial service. The device sends on its transmit
 * characteristic (notifications) and receives on its receive characteristic (writes).
 */
public abstract class DeviceConnection implements Connection {
    public static final UUID SERVICE_UUID = UUID.fromString("b7e70001-5a6c-4c2e-9d3b-2f1a0e8c7d10");
    /**
     * Device to phone (notifications).
     */
    public static final UUID TX_UUID = UUID.fromString("b7e70002-5a6c-4c2e-9d3b-2f1a0e8c7d10");
    /**
     * Phone to device (writes).
     */
    public static final UUID RX_UUID = UUID.fromString("b7e70003-5a6c-4c2e-9d3b-2f1a0e8c7d10");
    /**
     * Client Characteristic Configuration descriptor, written to enable notifications.
     */
    public static final UUID CCC_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Less the 3-byte ATT header, this allows 244 data bytes per write once granted.
     */
    public static final int REQUESTED_MTU = 247;

    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;
    public static final int STATE_DISCONNECTING = 3;

    public BluetoothDevice device;
    public Context context;
    public BluetoothGatt gatt;
    public BluetoothGattCharacteristic receive;
    /**
     * Volatile because callback threads change it while callers read it in write and getState.
     */
    public volatile int state = STATE_DISCONNECTED;
    /**
     * True from the ready report until the link ends.
     */
    public boolean ready;
    /**
     * Bytes per write; 20 until a larger MTU is agreed.
     */
    public int payloadSize = 20;
    public final Deque<byte[]> pieces = new ArrayDeque<>();
    /**
     * Bytes of the current write sent so far; it is reset when the last piece is done or the link
     * ends.
     */
    public int writtenBytes;

    public DeviceConnection(BluetoothDevice device, Context context) {
        this.device = device;
        this.context = context;
    }

    public abstract void onDataReceived(byte[] data);

    public abstract void onDisconnected();

    public abstract void onMtuChanged(int mtu);

    public abstract void onNameUpdated(String name);

    public abstract void onRssiRead(int rssi);

    public abstract void onStatusChanged(int status, int value);

    public abstract void onTextReceived(String text);

    public abstract void onValueChanged(int status, int value);

    /**
     * Starts connecting. The outcome arrives as onStatusChanged(status, STATE_CONNECTED) once
     * notifications are on, or onStatusChanged(status, STATE_DISCONNECTED) on failure.
     */
    public void connect() {
        state = STATE_CONNECTING;
        // autoConnect false asks for a direct connection attempt instead of waiting for the device
        // to appear.
        gatt = device.connectGatt(context, false, gattCallback);
    }

    @Override
    public int getState() {
        return state;
    }

    /**
     * Disconnects and releases the GATT client.
     */
    @Override
    public void disconnect() throws IOException {
        BluetoothGatt current = gatt;
        if (current != null) {
            state = STATE_DISCONNECTING;
            current.disconnect();
            // linkDown runs at once instead of waiting for the disconnect callback; when that
            // callback comes, gatt is already null and linkDown returns without reporting twice.
            linkDown(BluetoothGatt.GATT_SUCCESS);
        }
    }

    /**
     * Gives up a connect that is still in progress.
     */
    @Override
    public void cancel() throws IOException {
        if (state == STATE_CONNECTING) {
            disconnect();
        }
    }

    /**
     * Queues the data in pieces of payloadSize bytes; onValueChanged(status, bytes) reports when
     * the last piece is written.
     */
    @Override
    public void write(byte[] data) throws IOException {
        if (state != STATE_CONNECTED) {
            throw new IOException("Not connected");
        }
        boolean idle;
        synchronized (pieces) {
            // A non-empty deque means a piece is in flight, and its completion will send the rest,
            // so only an idle link starts writing here. For 45 bytes with payloadSize 20, the
            // pieces are 20, 20 and 5 bytes.
            idle = pieces.isEmpty();
            for (int i = 0; i < data.length; i += payloadSize) {
                pieces.addLast(Arrays.copyOfRange(data, i, Math.min(data.length, i + payloadSize)));
            }
        }
        if (idle) {
            writePiece();
        }
    }

    public void writePiece() {
        byte[] piece;
        synchronized (pieces) {
            // peek, not poll: the piece stays at the head until pieceWritten removes it, which
            // keeps the deque non-empty while the write is pending.
            piece = pieces.peekFirst();
        }
        BluetoothGatt current = gatt;
        if (piece == null || current == null) {
            return;
        }
        receive.setValue(piece);
        if (!current.writeCharacteristic(receive)) {
            // A refused write is handled like a failed completion, which drops the remaining
            // pieces and reports.
            pieceWritten(BluetoothGatt.GATT_FAILURE);
        }
    }

    public void pieceWritten(int status) {
        int total = 0;
        boolean done;
        synchronized (pieces) {
            byte[] piece = pieces.pollFirst();
            if (piece != null) {
                writtenBytes += piece.length;
            }
            if (status != BluetoothGatt.GATT_SUCCESS) {
                // The rest of a failed write is dropped.
                pieces.clear();
            }
            done = pieces.isEmpty();
            if (done) {
                total = writtenBytes;
                writtenBytes = 0;
            }
        }
        if (done) {
            // total is the byte count of every piece taken off since the last report, including
            // the one just handled.
            onValueChanged(status, total);
        } else {
            writePiece();
        }
    }

    /**
     * Ends the link once: a link that was ready reports onDisconnected, a connect that never got
     * ready reports onStatusChanged(status, STATE_DISCONNECTED).
     */
    public void linkDown(int status) {
        BluetoothGatt current;
        boolean wasReady;
        // Taking and clearing gatt under the lock lets only the first of several callers, such as
        // disconnect and the disconnect callback, go on.
        synchronized (this) {
            current = gatt;
            gatt = null;
            wasReady = ready;
            ready = false;
            state = STATE_DISCONNECTED;
        }
        if (current == null) {
            return;
        }
        current.close();
        synchronized (pieces) {
            pieces.clear();
            writtenBytes = 0;
        }
        if (wasReady) {
            onDisconnected();
        } else {
            onStatusChanged(status, STATE_DISCONNECTED);
        }
        receive = null;
    }

    public void ready() {
        ready = true;
        state = STATE_CONNECTED;
        // From here on write accepts data, since it requires STATE_CONNECTED.
        onStatusChanged(BluetoothGatt.GATT_SUCCESS, STATE_CONNECTED);
    }

    public final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                // A refused discovery request ends the link as a failed connect, since ready is
                // still false.
                if (!g.discoverServices()) {
                    linkDown(BluetoothGatt.GATT_FAILURE);
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                linkDown(status);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattService service = g.getService(SERVICE_UUID);
            BluetoothGattCharacteristic transmit = service == null ? null : service.getCharacteristic(TX_UUID);
            BluetoothGattCharacteristic rx = service == null ? null : service.getCharacteristic(RX_UUID);
            BluetoothGattDescriptor ccc = transmit == null ? null : transmit.getDescriptor(CCC_UUID);
            // A missing service, characteristic or descriptor, or a refused notification setting,
            // ends the connect as a failure.
            if (status != BluetoothGatt.GATT_SUCCESS || rx == null || ccc == null
                    || !g.setCharacteristicNotification(transmit, true)) {
                linkDown(BluetoothGatt.GATT_FAILURE);
                return;
            }
            receive = rx;
            ccc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            if (!g.writeDescriptor(ccc)) {
                linkDown(BluetoothGatt.GATT_FAILURE);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                linkDown(status);
            } else if (!g.requestMtu(REQUESTED_MTU)) {
                // No larger MTU: go on with 20-byte pieces.
                ready();
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // 3 bytes of each packet are the ATT header.
                payloadSize = mtu - 3;
                DeviceConnection.this.onMtuChanged(mtu);
            }
            // This is reached whether or not the MTU change succeeded, so a rejected request still
            // completes the connect with the old payload size; on a ready link an MTU change only
            // updates the size.
            if (state == STATE_CONNECTING) {
                ready();
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            pieceWritten(status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            // Only notifications from TX count as data.
            if (TX_UUID.equals(characteristic.getUuid())) {
                onDataReceived(characteristic.getValue());
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            // Failed RSSI reads are not reported.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                onRssiRead(rssi);
            }
        }
    };
}
