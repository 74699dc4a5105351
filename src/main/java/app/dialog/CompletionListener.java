/*
 * Callback a dialog invokes once the work it was waiting on has finished.
 */
package app.dialog;

public interface CompletionListener {
    void onFinished();
}
