/*
 * Shows the details of one cell, starts and stops the cell logging service, and reports the
 * logging state in a notification. The service is driven through broadcasts: the scan button sends
 * start or stop actions, and cellsReceiver shows the first record of each cell broadcast through
 * displayCell. The receiver is registered in onCreateView and again in each onResume, and it is
 * unregistered in onDestroy. onResume also asks the user to enable location when needed and
 * redisplays AppState.servingCell. setScanning keeps the button in step with
 * BtsCellsLoggerService.logging.
 */
package app.scanmap;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dd.processbutton.iml.ActionProcessButton;

import app.devicemap.AppState;
import app.dialog.ConfirmDialog;
import app.dialog.EditTextDialog;
import app.file.fetch.NotificationHelper;
import app.cellinfo.CellRecord;
import app.location.LocationUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.zalrilix.btstracker.BTSHardware;
import net.zalrilix.btstracker.R;
import net.zalrilix.btstracker.bts_services.cellslogger.BtsCellsLoggerService;

public class PhoneStatusFragment extends Fragment
{
    private TextView lacLabel;
    private TextView pscLabel;
    private TextView mccValue;
    private TextView mncValue;
    private TextView lacValue;
    private TextView cellIdValue;
    private TextView pscValue;
    private TextView enbValue;
    private TextView networkValue;
    private TextView rssiValue;
    private LinearLayout currentCellLayout;
    private ActionProcessButton scanButton;

    public PhoneStatusFragment()
    {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        // The views are looked up only here. displayCell and setScanning write to them, so neither
        // may run before this point.
        View ret = inflater.inflate(
                R.layout.fragment_phone_status,
                container,
                false);

        lacLabel = ret.findViewById(R.id.txt_lac_label);
        pscLabel = ret.findViewById(R.id.txt_psc_label);
        mccValue = ret.findViewById(R.id.txt_mcc_value);
        mncValue = ret.findViewById(R.id.txt_mnc_value);
        lacValue = ret.findViewById(R.id.txt_lac_value);
        cellIdValue = ret.findViewById(R.id.txt_id_value);
        pscValue = ret.findViewById(R.id.txt_psc_value);
        enbValue = ret.findViewById(R.id.txt_enb_value);
        networkValue = ret.findViewById(R.id.txt_network_value);
        rssiValue = ret.findViewById(R.id.txt_rssi_value);
        currentCellLayout = ret.findViewById(R.id.layout_current_cell_eNB);

        View netSettingsBtn = ret.findViewById(R.id.btn_network_settings);
        netSettingsBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                startActivity(new Intent(Settings.ACTION_NETWORK_OPERATOR_SETTINGS));
            }
        });

        View phoneScansBtn = ret.findViewById(R.id.btn_phone_scans);
        phoneScansBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                AppState.hardware.openDataActivity(2);
            }
        });

        scanButton = ret.findViewById(R.id.btn_phone_scan);
        scanButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The logging flag decides the action. While logging, the button asks to stop;
                // otherwise it asks for a log name and starts logging.
                if (BtsCellsLoggerService.logging)
                {
                    ConfirmDialog.newInstance(
                            getString(R.string.phone_scan),
                            getString(R.string.stop_phone_scan_msg),
                            false,
                            new ConfirmDialog.ConfirmCallback()
                            {
                                @Override
                                public void onChoice(boolean choice)
                                {
                                    if (choice)
                                    {
                                        // The notification and the button switch as soon as the
                                        // user confirms, without waiting for the service to act on
                                        // the broadcast.
                                        Intent intent = new Intent();
                                        intent.setAction("bts_stop_cell_service_logging");
                                        getActivity().sendBroadcast(intent);

                                        showStatusMessage(getString(R.string.not_logging));
                                        setScanning(false);
                                    }
                                }
                            }).show(getParentFragmentManager(), "stop_service_tag");
                }
                else
                {
                    // Date.toString() is the fallback name if formatting throws. Normally the name
                    // is day, month, year, hours, minutes and seconds joined by underscores.
                    String defaultName = new Date().toString();
                    try
                    {
                        defaultName = new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss", Locale.US).format(new Date());
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    EditTextDialog.newInstance(R.string.scan_name, defaultName, -1, new EditTextDialog.InputListener()
                    {
                        @Override
                        public void onInput(String value)
                        {
                            // An empty name starts nothing. A non-empty name travels in the
                            // LOG_NAME extra of the start broadcast, and the bottom navigation
                            // then jumps to the last-log item, which needs the hosting activity to
                            // be a BTSHardware.
                            if (value.length() > 0)
                            {
                                Intent intent = new Intent();
                                intent.putExtra("LOG_NAME", value);
                                intent.setAction("bts_start_cell_service_logging");
                                getActivity().sendBroadcast(intent);
                                showStatusMessage(getString(R.string.is_logging));
                                setScanning(true);

                                BTSHardware hardware = (BTSHardware) getActivity();
                                hardware.bottomNav.setSelectedItemId(R.id.action_item_last_log);
                            }
                        }
                    }).show(
                            getParentFragmentManager(),
                            "simple_edittext_dialog");
                }
            }
        });

        // The button first shows the logger flag as it stands when the view is built. The receiver
        // is registered only after the views exist, because displayCell needs them.
        setScanning(BtsCellsLoggerService.logging);
        registerCellsReceiver();
        return ret;
    }

    @Override
    public void onDestroy ()
    {
        super.onDestroy();

        if (getActivity() != null)
        {
            // The receiver is unregistered only while still attached, through the same activity
            // context used to register it.
            getActivity().unregisterReceiver(cellsReceiver);
            Log.d("CELLS_DBG", "STATUS Unregistering broadcast");
        }
    }

    private void setScanning(boolean flag)
    {
        // true gives the stop label, ENDLESS mode and progress 1. false gives the start label,
        // PROGRESS mode and progress 0.
        scanButton.setText(
                (flag)? R.string.stop_phone_scan :
                        R.string.start_phone_scan);
        scanButton.setMode(
                (flag)? ActionProcessButton.Mode.ENDLESS:
                        ActionProcessButton.Mode.PROGRESS);
        scanButton.setProgress((flag)? 1: 0);
    }

    private void registerCellsReceiver()
    {
        Log.d("CELLS_DBG", "STATUS Trying to register broadcast");

        try
        {
            // Without an activity nothing is registered, and no cell broadcasts are shown until a
            // later call succeeds. Any exception from registering is printed and ignored.
            if (getActivity() != null)
            {
                IntentFilter filter = new IntentFilter();
                filter.addAction("bts_new_cells_available");
                registerAppReceiver(getActivity(), cellsReceiver, filter);

                Log.d("CELLS_DBG", "STATUS Registering broadcast");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter)
    {
        // From API 33 the receiver is registered as not exported, so broadcasts from other apps do
        // not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            context.registerReceiver(receiver, filter);
    }

    @Override
    public void onResume ()
    {
        super.onResume();
        registerCellsReceiver();

        int status = LocationUtils.locationStatus(
                getContext(),
                true);

        // A status of 1 opens a dialog offering the location source settings. It appears again on
        // every resume while the status stays 1.
        if (status == 1)
        {
            ConfirmDialog.newInstance(
                    getString(R.string.enable_location_title),
                    getString(R.string.enable_location_msg),
                    false,
                    new ConfirmDialog.ConfirmCallback()
                    {
                        @Override
                        public void onChoice(boolean choice)
                        {
                            if (choice)
                                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    }).show(getParentFragmentManager(), "pos_choice");
        }

        // Shows the cell held in AppState.servingCell, if any, without waiting for the next
        // broadcast.
        CellRecord cell = AppState.servingCell;
        if (cell != null)
        {
            displayCell(cell);
        }
    }

    private void showStatusMessage(String msg)
    {
        // Tapping the notification opens BTSHardware. Auto-cancel is off, so the notification
        // stays after the tap.
        Intent notificationIntent = new Intent(getActivity(), BTSHardware.class);
        int requestID = 0;
        int flags = 0;
        PendingIntent contentIntent = PendingIntent.getActivity(getActivity(), requestID, notificationIntent, flags);

        String channelID = NotificationHelper.loggerChannel;
        androidx.core.app.NotificationCompat.Builder build = new androidx.core.app.NotificationCompat.Builder(getActivity(), channelID);
        build.setContentTitle(getString(R.string.app_name));
        build.setContentText(msg);
        build.setSmallIcon(R.drawable.notification_icon);
        build.setContentIntent(contentIntent);
        build.setAutoCancel(false);
        Notification notification = build.build();

        // The fixed ID makes each call replace the previous status notification instead of adding
        // another one.
        int ID = 189;
        NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);

        //Shows the notification
        notificationManager.notify(ID, notification);
    }

    private final BroadcastReceiver cellsReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if ("bts_new_cells_available".equals(intent.getAction()))
            {
                // Only the first record is displayed. A missing or empty list leaves the labels as
                // they are.
                List<CellRecord> cells = intent.getParcelableArrayListExtra("bts_new_cells_bundle");
                if (cells != null && cells.size() > 0)
                    displayCell(cells.get(0));
            }
        }
    };

    private void displayCell(CellRecord cr)
    {
        // LTE, matched without regard to case, shows the eNB row and relabels the PSC and LAC rows
        // with the pci_key and tac_key strings. Other types hide the row, clear the eNB text and
        // restore psc_key and lac_key. The values below are written the same way for every type,
        // so an LTE record shows its LAC and PSC fields under the relabelled rows.
        if (cr.getNetworkType().equalsIgnoreCase("LTE"))
        {
            enbValue.setText(""+cr.getEnb());
            currentCellLayout.setVisibility(View.VISIBLE);
            pscLabel.setText(R.string.pci_key);
            lacLabel.setText(R.string.tac_key);
        }
        else
        {
            enbValue.setText("");
            currentCellLayout.setVisibility(View.GONE);
            pscLabel.setText(R.string.psc_key);
            lacLabel.setText(R.string.lac_key);
        }

        mccValue.setText(cr.getMcc());
        mncValue.setText(cr.getMnc());
        lacValue.setText(String.valueOf(cr.getLac()));
        cellIdValue.setText(String.valueOf(cr.getCellId()));
        pscValue.setText(String.valueOf(cr.getPsc()));
        networkValue.setText(cr.getNetworkType());
        rssiValue.setText(String.valueOf(cr.getRssi()));
    }
}
