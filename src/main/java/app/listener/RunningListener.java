package app.listener;

public interface RunningListener extends Listener
{
    /**
     * Receives whether the device accepted the request, through the onRunning callback.
     */
    void onRunning(boolean accepted);
}
