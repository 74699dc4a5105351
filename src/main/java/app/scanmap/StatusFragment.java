/*
 * Holds three pieces of state, connectionProblem, scanning and position, that other classes set.
 * It shows them, together with AppState's connection and device name, in four text views. Every
 * change goes through update, which posts showState to the UI thread of AppState.hardware, so the
 * setters can be called from BLE or worker threads. start and stop pause and resume the device log
 * polling of the fragment from FragmentRegistry.getLogFragment.
 */
package app.scanmap;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.devicemap.AppState;
import app.devicemap.FragmentRegistry;

import net.zalrilix.btstracker.R;

/**
 * Default main screen: the device link (device, connected or not, connection problem), whether
 * the device log is being read, and the last device position. BleTransport reports the link to it
 * through AppState.connectionStatus.
 */
public class StatusFragment extends Fragment {

    public boolean connectionProblem = false;
    /**
     * True while the device log is polled (DataFragment.startUrgentPolling).
     */
    public boolean scanning = false;
    /**
     * Last device position text, set by BTSHardware.updateData; null until one arrives.
     */
    public String position;

    private TextView deviceText;
    private TextView linkText;
    private TextView logText;
    private TextView positionText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_status, container, false);
        deviceText = view.findViewById(R.id.txt_status_device);
        linkText = view.findViewById(R.id.txt_status_link);
        logText = view.findViewById(R.id.txt_status_log);
        positionText = view.findViewById(R.id.txt_status_position);
        showState();
        return view;
    }

    /**
     * Shows the current state; callable from any thread.
     */
    public void update() {
        // runOnUiThread runs the Runnable at once when already on the UI thread, and queues it
        // otherwise.
        AppState.hardware.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showState();
            }
        });
    }

    private void showState() {
        // Before the view exists there is nothing to show; onCreateView shows the state then.
        if (deviceText == null) {
            return;
        }
        // Connected means only that AppState.connection is set; the link text then shows a problem
        // if onConnectionError was the last report, and connected otherwise.
        boolean connected = AppState.connection != null;
        deviceText.setText(connected ? AppState.hardware.getString(R.string.status_device, AppState.deviceName, AppState.deviceAddress)
                : AppState.hardware.getString(R.string.status_no_device));
        linkText.setText(!connected ? R.string.status_not_connected
                : connectionProblem ? R.string.status_connection_problem : R.string.status_connected);
        logText.setText(scanning ? R.string.status_log_on : R.string.status_log_off);
        // A null position leaves the text empty.
        positionText.setText(position);
    }

    public void onConnected() {
        // A successful connection clears any earlier error before the redraw.
        connectionProblem = false;
        update();
    }

    public void onConnectionError() {
        connectionProblem = true;
        update();
    }

    /**
     * Starts reading the device log; a running poll is kept.
     */
    public void startScanning() {
        scanning = true;
        FragmentRegistry.getLogFragment().startUrgentPolling();
        update();
    }

    public void stopLogTask() {
        scanning = false;
        FragmentRegistry.getLogFragment().stopTimers();
        update();
    }

    /**
     * The data browser opens: the device log reading pauses, so that the browser's own commands
     * have the link.
     */
    public void start() {
        stopLogTask();
    }

    /**
     * The data browser closes: the device log reading resumes while a device is connected.
     */
    public void stop() {
        // Without a connection, polling stays off and scanning stays false, as start left it.
        if (AppState.connection != null) {
            startScanning();
        }
    }
}
