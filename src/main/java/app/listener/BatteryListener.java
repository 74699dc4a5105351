/*
 * Callback that receives a parsed BatteryType with percentage and charging flag.
 */
package app.listener;

import app.model.BatteryType;

public interface BatteryListener extends Listener
{
    void onBattery(BatteryType battery);
}
