/*
 * Shows a cancelable progress dialog whose title and message come from string resources.
 * newInstance stores the resource ids and a listener in fields. onCreateDialog applies them and
 * keeps the message TextView in the public messageView field.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.zalrilix.btstracker.R;

public class ConnectionProgressDialog extends androidx.fragment.app.DialogFragment {

    /**
     * These are string resource ids passed to setText(int), so they must be valid when
     * onCreateDialog runs.
     */
    public int titleRes;
    public int messageRes;
    public TextView messageView;
    public CancelListener cancelListener;

    public interface CancelListener { void onCancel(); }

    public static ConnectionProgressDialog newInstance(int titleRes, int messageRes, CancelListener cancelListener) {
        ConnectionProgressDialog
                fragment = new ConnectionProgressDialog();
        fragment.titleRes = titleRes;
        fragment.messageRes = messageRes;
        fragment.cancelListener = cancelListener;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = View.inflate(getContext(), R.layout.dialog_connection_progress, null);
        ((TextView) view.findViewById(R.id.connection_progress_title)).setText(titleRes);
        messageView = view.findViewById(R.id.connection_progress_message);
        messageView.setText(messageRes);
        view.findViewById(R.id.connection_progress_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
                // The listener runs before the Dialog itself is dismissed.
                getDialog().dismiss();
            }
        });
        builder.setView(view);
        return builder.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * This only updates the stored id. It takes effect the next time onCreateDialog runs and does
     * not change text already shown in messageView.
     */
    public void setMessageRes(int messageRes) {
        this.messageRes = messageRes;
    }
}
