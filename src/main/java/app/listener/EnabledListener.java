/*
 * Callback that receives a boolean enabled state through onEnabled.
 */
package app.listener;

public interface EnabledListener extends Listener
{
    void onEnabled(boolean isEnabled);
}
