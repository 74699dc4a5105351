package bluetooth.connection;

/**
 * Every callback passes its Connection, so one listener can serve several connections.
 */
public interface ConnectionListener {
    void onBytesRead(Connection connection, int status, int byteCount);

    void onBytesWritten(Connection connection, int status, int byteCount);

    void onDataReceived(Connection connection, byte[] data);

    void onError(Connection connection, String message);

    void onConnectFailed(Connection connection, String error);

    void onReady(Connection connection);

    void onRssiRead(Connection connection, int rssi);

    void onStateChanged(Connection connection, int state);
}
