/*
 * Builds the main screen, starts the two background services, and wires the bottom bar and the
 * options menu to the screens, dialogs and device link. Screens are tagged fragments in one
 * container: navigateTo shows the chosen one and hides the previous one, so every screen stays
 * alive once created. AppState is the shared hub. onCreate fills it before anything reads it,
 * onSelected stores the connected transport and the device identity there, and disconnect clears
 * the link. Device replies come back on callbacks and are pushed to the status screen, which is
 * looked up through FragmentRegistry.
 */
package net.zalrilix.btstracker;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.ble.connection.DiscoveryManager;
import app.ble.transport.BleTransport;
import app.ble.transport.CommandQueue;
import app.devicemap.AppState;
import app.devicemap.DeviceMapFragment;
import app.devicemap.FragmentRegistry;
import app.dialog.BtsInfoDialog;
import app.dialog.CompletionListener;
import app.dialog.DeviceSelectionDialog;
import app.dialog.ScanDialog;
import app.dialog.StopScanDialog;
import app.file.fetch.NotificationHelper;
import app.listener.ResultListener;
import app.model.StateValue;
import app.scanmap.DataListener;
import app.scanmap.StatusFragment;
import app.storage.SettingsPrefs;
import app.storage.TrackerDatabase;
import bluetooth.connection.BleDevice;

import net.zalrilix.btstracker.app_core.commands.UrgentCmdHelper;
import net.zalrilix.btstracker.bts_services.DeleteNotificationsService;
import net.zalrilix.btstracker.bts_services.cellslogger.BtsCellsLoggerService;

/**
 * The main activity: shows the main screens through a bottom navigation bar, and connects the
 * tracker device. The options menu opens the device dialogs and the other screens.
 */
public class BTSHardware extends AppCompatActivity
        implements DataListener, DeviceSelectionDialog.DeviceSelectedListener {

    /**
     * Tag of the fragment currently shown.
     */
    public String currentFragmentTag;

    /**
     * Set in onCreate, where its listener maps each bar item to a screen tag.
     */
    public BottomNavigationView bottomNav;
    public TextView scanCountView;

    /**
     * Replace current navigation fragment with the new specified one, as DataHandler does.
     *
     * @param fragTag Fragment identifier
     */
    public final void navigateTo(String fragTag) {
        // A tag equal to the one shown changes nothing. fragTag must not be null, because equals
        // is called on it. currentFragmentTag is null before the first call, so the first call
        // always goes on.
        if (fragTag.equals(currentFragmentTag)) {
            return;
        }

        final FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // A screen that was already added is reused and shown, so its state survives switching;
        // only the first visit creates it from FragmentRegistry. Example: going from main_frag_map
        // to a main_frag_log not yet added adds the log screen, hides the map and sets
        // currentFragmentTag to main_frag_log.
        Fragment targetFragment = fm.findFragmentByTag(fragTag);
        if (targetFragment != null) {
            transaction.show(targetFragment);
        } else {
            transaction.add(R.id.main_fragment_container, FragmentRegistry.getMainFragment(fragTag), fragTag);
        }

        // Skipped on the first call, when nothing is shown yet.
        if (currentFragmentTag != null) {
            Fragment deselectedFragment = fm.findFragmentByTag(currentFragmentTag);
            if (deselectedFragment != null) {
                transaction.hide(deselectedFragment);
            }
        }
        transaction.commit();

        // Applies the commit at once instead of later, so the next call's findFragmentByTag
        // already sees the fragment added here; the run of navigateTo calls at startup relies on
        // this.
        fm.executePendingTransactions();
        currentFragmentTag = fragTag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bts_hardware);

        // Set first: the database, the fragments and the transport read it.
        AppState.hardware = this;
        AppState.connectionStatus = FragmentRegistry.getDefaultFragment();
        AppState.database = new TrackerDatabase(this);
        AppState.notificationHelper = new NotificationHelper(this);
        // Both services run on their own after this. Calling startService again for a service that
        // is already running does not create a second instance.
        startService(new Intent(this, BtsCellsLoggerService.class));
        startService(new Intent(this, DeleteNotificationsService.class));
        // Cell and position reading (logging service, device discovery) needs these at run time.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE}, 0);

        scanCountView = findViewById(R.id.scan_count_view);
        bottomNav = findViewById(R.id.main_bottom_nav);
        // Each selection calls navigateTo. Any id not listed, action_item_phone_status included,
        // falls to main_frag_phone_status. Returning true marks the item as selected in the bar.
        bottomNav.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.action_item_map:
                                navigateTo("main_frag_map");
                                break;
                            case R.id.action_item_device_log:
                                navigateTo("main_frag_log");
                                break;
                            case R.id.action_item_last_log:
                                navigateTo("main_frag_phone_log");
                                break;
                            case R.id.action_item_filter:
                                navigateTo("main_frag_filter");
                                break;
                            default:
                                navigateTo("main_frag_phone_status");
                                break;
                        }
                        return true;
                    }
                });
        // Every screen is created at startup, as the screens feed each other while hidden; the
        // status screen is shown first.
        bottomNav.setSelectedItemId(R.id.action_item_map);
        bottomNav.setSelectedItemId(R.id.action_item_device_log);
        bottomNav.setSelectedItemId(R.id.action_item_filter);
        bottomNav.setSelectedItemId(R.id.action_item_phone_status);
        bottomNav.setSelectedItemId(R.id.action_item_last_log);
        // Each of the five selections above created a screen and then hid it in turn; this call
        // hides the last one, main_frag_phone_log. main_frag_status has no bar item, so the bar
        // still marks the last log entry.
        navigateTo("main_frag_status");

        // With the connectOnStartup setting, the device selection dialog picks the last device as
        // soon as it is found.
        String address = SettingsPrefs.getLastDeviceAddress();
        // Only the address is known here, so the transport gets null for both name and device.
        if (AppState.connectOnStartup && address != null) {
            DeviceSelectionDialog.newInstance(new BleTransport(null, address, null))
                    .show(getSupportFragmentManager(), "device_selection_dialog");
        }
    }

    /**
     * Starts the data browser: 0 shows the device files, 1 the local sessions, 2 the phone logs.
     */
    public void openDataActivity(int mode) {
        Intent intent = new Intent(this, DataHandler.class);
        // The mode is passed unchecked; the options menu uses 0 and 1.
        intent.putExtra("SHOW_REMOTE", mode);
        startActivity(intent);
    }

    /**
     * Shows the problem on the status screen, with a message when it is new. Callable from any
     * thread.
     */
    public void setConnectionProblem(boolean problem) {
        StatusFragment status = FragmentRegistry.getDefaultFragment();
        // The flag is read before onConnectionError or onConnected runs, so the message depends on
        // earlier calls. A true while connectionProblem is already set shows no new message, and
        // false never shows one.
        if (problem && !status.connectionProblem) {
            showMessage(R.string.status_connection_problem);
        }
        if (problem) {
            status.onConnectionError();
        } else {
            status.onConnected();
        }
    }

    private void showMessage(final int resId) {
        // Posted to the UI thread because connection callbacks also call this. The snackbar is
        // anchored to the fragment container and drawn in red.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppState.showSnackbar(findViewById(R.id.main_fragment_container), getString(resId),
                        android.R.color.holo_red_dark);
            }
        });
    }

    /**
     * A device picked in DeviceSelectionDialog, or found again at startup: it is connected, and
     * on success its name, address, serial and firmware fill the link identity in AppState. The
     * device log is read when the device reports a scan that runs or is starting.
     */
    @Override
    public void onSelected(BleDevice device) {
        BleTransport transport = new BleTransport(device.getName(), device.getAddress(), device);
        transport.connect(new DiscoveryManager.ResultCallback() {
            @Override
            public void onResult(CommandQueue result) {
                // Assigned before the null check, so a failed connection also leaves
                // AppState.connection null, and UrgentCmdHelper sends nothing until the next
                // connection.
                AppState.connection = (BleTransport) result;
                if (result == null) {
                    showMessage(R.string.main_connect_failed);
                    // Refreshed in both outcomes, so the status screen reflects the new
                    // AppState.connection.
                    FragmentRegistry.getDefaultFragment().update();
                    return;
                }
                AppState.deviceName = result.getName();
                AppState.deviceAddress = result.getAddress();
                // These are only queued here; their handlers fill AppState.serialNumber and
                // AppState.firmwareVersion when the replies arrive.
                UrgentCmdHelper.sendSerial();
                UrgentCmdHelper.sendFirmware();
                FragmentRegistry.getDefaultFragment().update();
                UrgentCmdHelper.sendStatus(new ResultListener() {
                    @Override
                    public void onResult(StateValue.LinkState state) {
                        // Only the lg and init states start reading; any other state, null
                        // included, starts nothing.
                        if (state == StateValue.LinkState.lg || state == StateValue.LinkState.init) {
                            FragmentRegistry.getDefaultFragment().startScanning();
                        }
                    }
                });
            }
        });
    }

    private void disconnect() {
        // abort ends the link, and the null makes every later UrgentCmdHelper send do nothing
        // until a new device connects.
        if (AppState.connection != null) {
            AppState.connection.abort();
            AppState.connection = null;
        }
        // The log task is stopped and the log screen reset even when no link was open.
        FragmentRegistry.getDefaultFragment().stopLogTask();
        FragmentRegistry.getLogFragment().reset(true);
    }

    /**
     * The device position read by DeviceMapFragment, shown on the status screen.
     */
    @Override
    public void updateData(double latitude, double longitude, double accuracy, int satellites,
                           DeviceMapFragment.PositionMode mode) {
        StatusFragment status = FragmentRegistry.getDefaultFragment();
        // The status_position format takes five values: latitude, longitude, accuracy, satellite
        // count and the mode's enum name.
        status.position = getString(R.string.status_position, latitude, longitude, accuracy, satellites, mode.name());
        status.update();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        FragmentManager fm = getSupportFragmentManager();
        switch (item.getItemId()) {
            case R.id.menu_status:
                navigateTo("main_frag_status");
                return true;
            case R.id.menu_connect:
                // The current device, if any, is dropped and picked again as soon as it is found.
                BleTransport last = AppState.connection;
                // The transport is read before disconnect clears AppState.connection; with no link
                // it is null, and the dialog is opened with null.
                disconnect();
                DeviceSelectionDialog.newInstance(last).show(fm, "device_selection_dialog");
                return true;
            case R.id.menu_disconnect:
                disconnect();
                return true;
            case R.id.menu_start_scan:
                ScanDialog.newInstance(new CompletionListener() {
                    @Override
                    public void onFinished() {
                        FragmentRegistry.getDefaultFragment().startScanning();
                    }
                }).show(fm, "scan_dialog");
                return true;
            case R.id.menu_stop_scan:
                // The log task stops and the log screen is reset before the stop dialog opens,
                // whatever the dialog then does.
                FragmentRegistry.getDefaultFragment().stopLogTask();
                FragmentRegistry.getLogFragment().reset(true);
                StopScanDialog.newInstance().show(fm, "stop_scan_dialog");
                return true;
            case R.id.menu_device_info:
                BtsInfoDialog.newInstance().show(fm, "bts_info_dialog");
                return true;
            case R.id.menu_device_position:
                // Shown as a dialog rather than through navigateTo, so the selected screen does
                // not change.
                FragmentRegistry.getDeviceMapFragment().show(fm, "device_map_dialog");
                return true;
            case R.id.menu_device_files:
                openDataActivity(0);
                return true;
            case R.id.menu_data:
                openDataActivity(1);
                return true;
            case R.id.menu_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            case R.id.menu_info:
                startActivity(new Intent(this, InfoActivity.class));
                return true;
            case R.id.menu_help:
                startActivity(new Intent(this, HelpActivity.class));
                return true;
        }
        // Items not listed get the default handling.
        return super.onOptionsItemSelected(item);
    }
}
