/*
 * Callback that receives a ModeValue through its single onMode method.
 */
package app.listener;

import app.model.ModeValue;

public interface ModeListener extends Listener
{
    void onMode(ModeValue mode);
}
