/*
 * Callback that receives each GpsPosType position change through onPosition.
 */
package app.listener;

import app.model.GpsPosType;

public interface PositionListener extends Listener
{
    void onPosition(GpsPosType positionChange);
}
