package app.listener;

public interface IntListener extends Listener
{
    /**
     * Receives a device error code; this contract puts no range on it.
     */
    void onInt(int code);
}
