/*
 * Callback that CustomCellsDialog calls after saving the filter text on OK.
 */
package app.ui.customcells;

public interface CustomCellsListener {
    void onConfirm();
}
