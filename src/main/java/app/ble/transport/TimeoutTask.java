package app.ble.transport;

import java.util.TimerTask;

/**
 * Class TimeoutTask
 * Timer task without an action of its own
 */
public class TimeoutTask extends TimerTask {

    /**
     * The task does nothing, so scheduling it only makes the timer fire.
     */
    @Override
    public void run() {
    }
}
