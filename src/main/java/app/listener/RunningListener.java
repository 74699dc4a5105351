package app.listener;

public interface RunningListener extends Listener
{
    /**
     * Receives one boolean, named isLocked here, through the onRunning callback.
     */
    void onRunning(boolean isLocked);
}
