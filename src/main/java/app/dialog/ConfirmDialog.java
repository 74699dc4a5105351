/*
 * Asks a yes/no question, or shows a plain notice, and reports the answer through ConfirmCallback.
 * newInstance fills plain fields with the title, message, mode and callback. onCreateDialog reads
 * those fields once to fill the layout and wire both buttons, and each button reports its choice
 * before dismissing.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import net.zalrilix.btstracker.R;

public class ConfirmDialog extends androidx.fragment.app.DialogFragment {

    public String title;
    public String message;
    public boolean okOnly;
    public ConfirmCallback callback;

    /**
     * onChoice receives true from the positive button and false from the negative one. A dismissal
     * any other way calls nothing.
     */
    public interface ConfirmCallback {
        void onChoice(boolean confirm);
    }

    public static ConfirmDialog newInstance(String title, String message, boolean okOnly, ConfirmCallback callback) {
        ConfirmDialog fragment = new ConfirmDialog();
        fragment.title = title;
        fragment.message = message;
        fragment.okOnly = okOnly;
        fragment.callback = callback;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = View.inflate(getContext(), R.layout.dialog_confirm_choice, null);
        builder.setView(view);
        ((TextView) view.findViewById(R.id.txt_confirm_title)).setText(title);
        ((TextView) view.findViewById(R.id.txt_confirm_message)).setText(message);
        Button okButton = view.findViewById(R.id.btn_confirm_positive);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null callback is allowed; the dialog still closes.
                if (callback != null) {
                    callback.onChoice(true);
                }
                dismiss();
            }
        });
        Button cancelButton = view.findViewById(R.id.btn_confirm_negative);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onChoice(false);
                }
                dismiss();
            }
        });
        // In okOnly mode, OK is the only button, and the dialog is made non-cancelable (through the
        // fragment, which sets it on the dialog it shows).
        if (okOnly) {
            cancelButton.setVisibility(View.GONE);
            okButton.setText("OK");
            setCancelable(false);
        }
        AlertDialog dialog = builder.create();
        // This applies in both modes. In the two-button mode the back key can still cancel the
        // dialog, and that path does not call the callback.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
