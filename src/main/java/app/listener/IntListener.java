package app.listener;

public interface IntListener extends Listener
{
    /**
     * The int is only named position; this contract puts no range on it.
     */
    void onInt(int position);
}
