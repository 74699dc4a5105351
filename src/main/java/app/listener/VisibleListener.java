/*
 * Callback that receives a boolean visible state through onVisible.
 */
package app.listener;

public interface VisibleListener extends Listener
{
    void onVisible(boolean isVisible);
}
