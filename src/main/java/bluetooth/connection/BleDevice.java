package bluetooth.connection;

import java.io.IOException;

/**
 * connect may throw IOException. RemoteDevice throws when it already holds a connection or its
 * state is not 0.
 */
public interface BleDevice {
    Connection connect(ConnectionListener connectionListener) throws IOException;

    String getAddress();

    boolean getAutoReconnect();

    Connection getConnection();

    String getName();

    int getState();
}
