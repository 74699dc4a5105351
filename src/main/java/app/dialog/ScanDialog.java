/*
 * Lets the user pick one of four scan modes and start a scan on the device, then waits while
 * showing progress and reported errors. onCreateDialog clears the device's errors, wires the radio
 * buttons to selectedMode and preselects the mode stored in AppState. The start button sends the
 * start command directly when that mode is already set, or sends the mode first. The device's
 * replies come back through the four listener methods, which start the status and error pollers,
 * send start again, collect error codes and finish the dialog. onDismiss stops both pollers.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import app.devicemap.AppState;
import app.listener.ConnectedListener;
import app.listener.IntListener;
import app.listener.ResultListener;
import app.listener.RunningListener;
import app.model.ErrorCode;
import app.model.ModeValue;
import app.model.StartStop;
import app.model.StateValue;
import app.scan.mode.ScanMode;
import app.ui.logs.ErrorListAdapter;

import java.util.ArrayList;
import java.util.List;

import net.zalrilix.btstracker.R;
import net.zalrilix.btstracker.app_core.commands.AsyncCmdHelper;
import net.zalrilix.btstracker.app_core.commands.UrgentCmdHelper;

/*
 * Dialog to choose the scan mode and start a BTS scan.
 * While waiting, the device status and the reported scan errors are polled.
 */
public class ScanDialog extends androidx.fragment.app.DialogFragment implements RunningListener, ConnectedListener,
        ResultListener, IntListener {

    public TextView waitText;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the dialog; both pollers reschedule themselves on it.
     */
    public Handler handler = new Handler();
    /**
     * Set only by the radio listeners; stays null until a button becomes checked.
     */
    public ScanMode selectedMode;
    public LinearLayout waitLayout;
    public TextView descr;
    public LinearLayout selectLayout;
    public Button resetButton;
    /**
     * Backing list of errorAdapter; change it on the UI thread and call notifyDataSetChanged after
     * each change.
     */
    public List<ErrorCode> err;
    public ErrorListAdapter errorAdapter;
    public CompletionListener completionListener;

    /**
     * The listener is kept in a field and called once the device reports lg.
     */
    public static ScanDialog newInstance(CompletionListener completionListener){
        ScanDialog dialog = new ScanDialog();
        dialog.completionListener = completionListener;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        View v = View.inflate(getContext(), R.layout.dialog_start_scan, null);
        builder.setView(v);

        waitText = v.findViewById(R.id.txt_wait_start_scan);
        descr = v.findViewById(R.id.txt_scan_description);
        waitLayout = v.findViewById(R.id.wait_scan_layout);
        selectLayout = v.findViewById(R.id.select_scan_layout);

        // Errors left on the device are cleared while the local list starts out empty.
        UrgentCmdHelper.sendResetErrors(0);
        err = new ArrayList<>();
        errorAdapter = new ErrorListAdapter(err, getActivity());
        ListView errorList = v.findViewById(R.id.list_scan_start);
        errorList.setAdapter(errorAdapter);

        resetButton = v.findViewById(R.id.btn_reset_scan_errors);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the errors both on the device and locally, then hides the button until
                // onInt lists a new one.
                UrgentCmdHelper.sendResetErrors(0);
                err.clear();
                errorAdapter.notifyDataSetChanged();
                resetButton.setVisibility(View.GONE);
            }
        });

        RadioButton totalLteButton = v.findViewById(R.id.radio_total_lte);
        totalLteButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only the newly checked button acts, so the uncheck event of the previous button
                // in the group does not overwrite the mode.
                if(b){
                    descr.setText(R.string.scan_modes_totalwithlte_long_desc);
                    selectedMode = ScanMode.TOTALWITHLTE;
                }
            }
        });

        RadioButton totalButton = v.findViewById(R.id.radio_total);
        totalButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    descr.setText(R.string.scan_modes_total_long_desc);
                    selectedMode = ScanMode.TOTAL;
                }
            }
        });

        RadioButton lteButton = v.findViewById(R.id.radio_lte);
        lteButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    descr.setText(R.string.scan_modes_lte_long_desc);
                    selectedMode = ScanMode.LTECON;
                }
            }
        });

        RadioButton activeSetButton = v.findViewById(R.id.radio_activeset);
        activeSetButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    descr.setText(R.string.scan_modes_activeset_long_desc);
                    selectedMode = ScanMode.ACTIVESET;
                }
            }
        });

        // Preselect the mode currently set on the device
        if(AppState.scanMode != null){
            // setChecked fires the listeners registered above, which fill descr and selectedMode;
            // this must stay after those listeners are set.
            switch (AppState.scanMode.getMode()){
                case TOTALWITHLTE:
                    totalLteButton.setChecked(true);
                    break;
                case TOTAL:
                    totalButton.setChecked(true);
                    break;
                case LTECON:
                    lteButton.setChecked(true);
                    break;
                case ACTIVESET:
                    activeSetButton.setChecked(true);
                    break;
                default:
                    break;
            }
        }

        v.findViewById(R.id.btn_start_scan_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the mode selection for the rest of the dialog's life; nothing here shows
                // it again.
                selectLayout.setVisibility(View.GONE);
                waitLayout.setVisibility(View.VISIBLE);
                ModeValue current = AppState.scanMode;
                // Example: with the device in TOTAL and TOTAL picked, start is sent at once;
                // picking LTECON instead sends only the mode command, with this dialog as the
                // listener for the reply.
                if(current != null && current.getMode() == selectedMode){
                    waitText.setText("Initializing scan...");
                    UrgentCmdHelper.sendStartStop(StartStop.start, ScanDialog.this);
                }else{
                    waitText.setText("Setting scan type...");
                    UrgentCmdHelper.sendScanMode(selectedMode, ScanDialog.this);
                }
            }
        });

        return builder.create();
    }

    /**
     * init shows the waiting text. lg notifies the completion listener and calls dismiss. Any other
     * state is only logged. Exceptions are printed and go no further. The device's answers arrive on
     * its own thread, so the view work runs on the UI thread.
     */
    @Override
    public void onResult(final StateValue.LinkState state) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(state == StateValue.LinkState.init){
                        // Shows the two strings on separate lines while the scan initializes.
                        waitText.setText(getString(R.string.initializing_scan) + "\n" +
                                getString(R.string.minutes_wait));
                    }else if(state == StateValue.LinkState.lg){
                        // Read into a local once, so the null check and the call use the same
                        // reference.
                        CompletionListener listener = completionListener;
                        if(listener != null){
                            listener.onFinished();
                        }
                        dismiss();
                    }
                    Log.d("TEST_SCAN", state.name());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onRunning(boolean running) {
        // Only true is acted on; the text change is posted to the UI thread while the start
        // command is sent from the calling thread.
        if (running) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    waitText.setText(R.string.initializing_scan);
                }
            });
            UrgentCmdHelper.sendStartStop(StartStop.start, this);
        }
    }

    @Override
    public void onInt(final int code) {
        Log.d("TEST_SCAN", "ERR=" + code);
        // A null result from fromCode is logged but never listed, and a code already in err is
        // skipped, so each error appears once.
        final ErrorCode error = ErrorCode.fromCode(code);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(error != null && !err.contains(error)){
                    err.add(ErrorCode.fromCode(code));
                    errorAdapter.notifyDataSetChanged();
                    resetButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        try{
            // Without removal the pollers would keep rescheduling themselves and sending commands
            // after the dialog is gone.
            handler.removeCallbacks(statusPoller);
            handler.removeCallbacks(errorPoller);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * First runs 1000 ms after onConnected(true), then every 5000 ms until onDismiss removes it.
     */
    public Runnable statusPoller = new Runnable() {
        @Override
        public void run() {
            UrgentCmdHelper.sendStatus(ScanDialog.this);
            handler.postDelayed(statusPoller, 5000L);
        }
    };

    @Override
    public void onConnected(boolean connected) {
        Log.d("TEST_SCAN", "" + connected);
        // true starts the pollers, status after 1 s and errors after 2 s; false sends the start
        // command again.
        if(connected){
            handler.postDelayed(statusPoller, 1000L);
            handler.postDelayed(errorPoller, 2000L);
        }else{
            UrgentCmdHelper.sendStartStop(StartStop.start, this);
        }
    }

    /**
     * First runs 2000 ms after onConnected(true), then every 2000 ms, with this dialog as the
     * listener for the error reply.
     */
    public Runnable errorPoller = new Runnable() {
        @Override
        public void run() {
            AsyncCmdHelper.requestErrors(ScanDialog.this);
            handler.postDelayed(errorPoller, 2000L);
        }
    };
}
