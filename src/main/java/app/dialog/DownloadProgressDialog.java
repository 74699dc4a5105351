/*
 * Shows a dialog with a title, message, sub-message, progress bar and cancel button for a running
 * download. newInstance stores the title resource, message and cancel listener in fields, and
 * onCreateDialog reads them when it builds the view. The view references are filled only in
 * onCreateDialog, so updateProgress and updateMessage must be called after the dialog has been
 * created. Pressing cancel hands control to the listener, then disables the button so only one
 * click is handled.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.zalrilix.btstracker.R;

/*
 * AlertDialog with a ProgressBar
 */
public class DownloadProgressDialog extends androidx.fragment.app.DialogFragment {

    public int titleResId;
    public String message;
    public TextView messageView;
    public TextView subMessageView;
    public ProgressBar progressBar;
    /**
     * Notified by the cancel button; when null the button does nothing.
     */
    public CancelListener cancelListener;

    public static DownloadProgressDialog newInstance(int titleRes, String message, CancelListener cancelListener){
        DownloadProgressDialog dialog =new DownloadProgressDialog();
        dialog.titleResId = titleRes;
        dialog.message = message;
        dialog.cancelListener = cancelListener;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = View.inflate(getContext(),R.layout.dialog_download_progress, null);

        progressBar = view.findViewById(R.id.download_progress_bar);

        TextView titleView = view.findViewById(R.id.download_progress_title);
        titleView.setText(titleResId);
        messageView = view.findViewById(R.id.download_progress_message);
        messageView.setText(message);
        subMessageView = view.findViewById(R.id.download_progress_sub_message);

        Button cancelButton = view.findViewById(R.id.download_cancel_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener the click is ignored and the button stays enabled.
                if(cancelListener != null){
                    cancelListener.onCancel();
                    messageView.setText(R.string.Canceling);
                    cancelButton.setEnabled(false);
                }
            }
        });

        builder.setView(view);

        AlertDialog dialog = builder.create();
        // Neither back press nor outside touches close the dialog, and the cancel button does not
        // dismiss it either.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public void updateProgress(int progress) {
        Log.d("DOWN_DIAL", "Progress " + progress);
        progressBar.setProgress(progress);
    }

    public void updateMessage(String message, String subMessage) {
        Log.d("DOWN_DIAL", "New message " + message);
        messageView.setText(message);
        subMessageView.setText(subMessage);
    }

    public interface CancelListener{
        void onCancel();
    }
}
