/*
 * Shows a waiting dialog that sends the stop command as soon as it is built and closes on the
 * reply.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.listener.ConnectedListener;
import app.model.StartStop;

import net.zalrilix.btstracker.R;
import net.zalrilix.btstracker.app_core.commands.UrgentCmdHelper;

/*
 * Sends the stop command and closes once the answer arrives.
 */
public class StopScanDialog extends androidx.fragment.app.DialogFragment implements ConnectedListener{

    public StopScanDialog(){
    }

    public static StopScanDialog newInstance(){
        return new StopScanDialog();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only delegates; the content is the view set on the builder.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = View.inflate(getContext(), R.layout.dialog_stop_scan, null);
        builder.setView(dialogView);
        // Sent each time the dialog is built, with this dialog as the listener for the reply.
        UrgentCmdHelper.sendStartStop(StartStop.stop, this);
        return builder.create();
    }

    @Override
    public void onConnected(boolean connected) {
        // Closes on any reply, whether connected is true or false.
        dismiss();
    }
}
