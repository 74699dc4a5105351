/*
 * Callback that receives a boolean active state through onActive.
 */
package app.listener;

public interface ActiveListener extends Listener
{
    void onActive(boolean isActive);
}
