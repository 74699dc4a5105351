/*
 * Carries each read position, with accuracy, satellite count and the fragment's position mode, to
 * the host in one call.
 */
package app.scanmap;

import app.devicemap.DeviceMapFragment;

/**
 * Host of DeviceMapFragment; receives each device position the fragment reads, with the current
 * position mode.
 */
public interface DataListener {
    void updateData(double latitude, double longitude, double accuracy, int satellites,
                    DeviceMapFragment.PositionMode mode);
}
