/*
 * Callback that receives a boolean selected state through onSelected.
 */
package app.listener;

public interface SelectedListener extends Listener
{
    void onSelected(boolean isSelected);
}
