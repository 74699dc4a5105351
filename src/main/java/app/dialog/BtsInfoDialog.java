/*
 * Shows a read-only dialog with the device name, serial number, firmware version and address,
 * taken from static AppState fields when the dialog is built. An OK button closes it.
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

import app.devicemap.AppState;
import net.zalrilix.btstracker.R;

public class BtsInfoDialog extends androidx.fragment.app.DialogFragment {
    public static BtsInfoDialog newInstance() {
        return new BtsInfoDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The view is inflated with no parent because setView attaches it to the dialog. The
        // values are copied once here, so later changes to AppState are not shown in an open
        // dialog.
        View view = View.inflate(getContext(), R.layout.dialog_bts_info, null);
        builder.setView(view);
        ((TextView) view.findViewById(R.id.bts_name_txt)).setText(AppState.deviceName);
        ((TextView) view.findViewById(R.id.bts_serial_txt)).setText(AppState.serialNumber);
        ((TextView) view.findViewById(R.id.bts_firmware_txt)).setText(AppState.firmwareVersion);
        ((TextView) view.findViewById(R.id.bts_mac_txt)).setText(AppState.deviceAddress);
        ((Button) view.findViewById(R.id.bts_info_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing through the fragment also removes it from the fragment manager.
                dismiss();
            }
        });
        return builder.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
