package app.listener;

import app.location.model.LocationSample;

/**
 * Two methods, so counts and fixes arrive separately and no lambda fits.
 */
public interface StatusListener extends Listener
{
    void onStatus(int satelliteCount, boolean gpsFix);
    void onFix(LocationSample locationSample);
}
