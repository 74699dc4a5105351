/*
 * Callback that receives a Measurement of core temperature, battery voltage and SD usage.
 */
package app.listener;

import app.model.Measurement;

public interface SampleListener extends Listener
{
    void onSample(Measurement measurement);
}
