package bluetooth.connection;

import java.io.IOException;

/**
 * A link to one device. RemoteDevice treats a getState of 0 as idle.
 */
public interface Connection {
    void cancel() throws IOException;

    int getState();

    void disconnect() throws IOException;

    void write(byte[] data) throws IOException;
}
