/*
 * Shows a list of ErrorCode entries in a dialog fragment that fills the screen. newInstance sets
 * the fields directly and also saves them in the arguments. onCreate reads the arguments back when
 * the fields are still null, as after the system rebuilds the fragment. onCreateView binds the
 * list to an ErrorListAdapter and wires the delete button, and onStart stretches the dialog
 * window.
 */
package app.ui.logs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;

import app.model.ErrorCode;

import java.util.ArrayList;
import java.util.List;

import net.zalrilix.btstracker.R;
import net.zalrilix.btstracker.app_core.commands.UrgentCmdHelper;

public class ErrorListDialog extends androidx.fragment.app.DialogFragment {

    public List<ErrorCode> errors;
    public boolean deletable;

    /**
     * Values are assigned straight to fields and also kept in the arguments Bundle, from which a
     * dialog that the system recreates reads them back.
     */
    public static ErrorListDialog newInstance(List<ErrorCode> errorCodes, boolean canDelete) {
        ErrorListDialog errDialog = new ErrorListDialog();
        errDialog.errors = errorCodes;
        errDialog.deletable = canDelete;
        Bundle args = new Bundle();
        // The list is copied into an ArrayList, which the Bundle can store as a Serializable; the
        // caller's list object itself is not kept there.
        args.putSerializable("errors", new ArrayList<>(errorCodes));
        args.putBoolean("deletable", canDelete);
        errDialog.setArguments(args);
        return errDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment rebuilt by the system has null fields, so both values come from the arguments
        // that newInstance saved.
        if (errors == null) {
            errors = (List<ErrorCode>) requireArguments().getSerializable("errors");
            deletable = requireArguments().getBoolean("deletable");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View dialogView = inflater.inflate(R.layout.show_errors_dialog, container, false);

        ListView errListView = dialogView.findViewById(R.id.errListView);
        errListView.setAdapter(new ErrorListAdapter(errors, getContext()));

        // The error-set command is sent only when deletable is false. dismiss runs in both cases.
        dialogView.findViewById(R.id.deleteErrorsBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!deletable)
                    UrgentCmdHelper.sendErrorSet(0);
                dismiss();
            }
        });

        return dialogView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The size is set in onStart, after the dialog and its window exist; MATCH_PARENT for both
        // dimensions makes the dialog fill the screen.
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                int width = ViewGroup.LayoutParams.MATCH_PARENT;
                int height = ViewGroup.LayoutParams.MATCH_PARENT;
                window.setLayout(width, height);
            }
        }
    }
}
