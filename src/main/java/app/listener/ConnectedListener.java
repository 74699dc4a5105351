/*
 * Callback that receives a boolean connected state through onConnected.
 */
package app.listener;

public interface ConnectedListener extends Listener
{
    void onConnected(boolean isConnected);
}
