/*
 * Callback taking a scan count with refresh flag, and separately a LocationSample fix.
 */
package app.listener;

import app.location.model.LocationSample;

public interface StatusListener extends Listener
{
    void onStatus(int scanCount, boolean refresh);
    void onFix(LocationSample locationSample);
}
