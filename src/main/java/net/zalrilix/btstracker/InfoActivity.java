package net.zalrilix.btstracker;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.devicemap.AppState;
import app.ble.transport.CommandQueue;
import app.listener.BatteryListener;
import app.listener.SampleListener;
import app.listener.SelectedListener;
import app.listener.StringListener;
import app.model.BatteryType;
import app.model.Measurement;

import java.util.Timer;
import java.util.TimerTask;

import net.zalrilix.btstracker.app_core.commands.UrgentCmdHelper;

/**
 * Show information collected from the Device using dedicated commands. The information
 * includes battery, SD and SIM status.
 */
public class InfoActivity extends AppCompatActivity implements BatteryListener, SelectedListener, StringListener, SampleListener {

    /**
     * A Timer used to schedule polling tasks for battery and SD usage info.
     */
    public Timer timer;

    /**
     * A TextView where the sim status is shown.
     */
    public TextView getSimStatusView() {
        return simStatusView;
    }

    /**
     * A TextView where the sim status is shown.
     */
    public TextView simStatusView;

    /**
     * A TextView where the core temperature is shown.
     */
    public TextView getCoreTempView() {
        return coreTempView;
    }

    /**
     * A TextView where the core temperature is shown.
     */
    public TextView coreTempView;

    /**
     * A TextView where the battery voltage is shown.
     */
    public TextView getBatteryVoltageView() {
        return batteryVoltageView;
    }

    /**
     * A TextView where the battery voltage is shown.
     */
    public TextView batteryVoltageView;

    /**
     * A TextView where the SD usage percentage is shown.
     */
    public TextView getSdUsageView() {
        return sdUsageView;
    }

    /**
     * A TextView where the SD usage percentage is shown.
     */
    public TextView sdUsageView;

    /**
     * A TextView where the firmware version is shown.
     */
    public TextView getFirmwareView() {
        return firmwareView;
    }

    /**
     * A TextView where the firmware version is shown.
     */
    public TextView firmwareView;

    /**
     * A TextView where the battery percentage is shown.
     */
    public TextView getBatteryPercentView() {
        return batteryPercentView;
    }

    /**
     * A TextView where the battery percentage is shown.
     */
    public TextView batteryPercentView;


    @Override
    public void onBattery(BatteryType battery) {
        // Listener callbacks may arrive off the UI thread, so the view is updated through
        // runOnUiThread. A percentage outside 0..100, such as 101, shows "...".
        runOnUiThread(new Runnable() {
            public void run() {
                String result = "...";
                if (battery != null) {
                    int perc = battery.getPercentage();
                    if (perc <= 100 && perc >= 0) {
                        result = perc + "%";
                    }
                }
                getBatteryPercentView().setText(result);
            }
        });
    }

    @Override
    public void onSample(Measurement status) {
        showStatus(status);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_info);

        LinearLayout grid = findViewById(R.id.layout_bts_info);

        TextView nameView = findViewById(R.id.BTSName);
        TextView addressView = findViewById(R.id.BTSAddress);
        simStatusView = findViewById(R.id.simStatus);
        coreTempView = findViewById(R.id.coreTemp);
        batteryVoltageView = findViewById(R.id.batteryVoltage);
        sdUsageView = findViewById(R.id.sdUsage);
        firmwareView = findViewById(R.id.fwVersion);
        imsiView = findViewById(R.id.imsiTxtView);
        batteryPercentView = findViewById(R.id.batteryPercentage);

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            TextView txtAppName = findViewById(R.id.txt_app_name);
            String appName = getString(R.string.app_name) + "  " + pInfo.versionName;
            txtAppName.setText(appName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView serialView = findViewById(R.id.serialNumber);
        String serialNumber = AppState.serialNumber;
        // A null or empty serial number shows "...".
        if (serialNumber == null || serialNumber.isEmpty()) {
            serialNumber = "...";
        } else {
            serialNumber = AppState.serialNumber;
        }
        serialView.setText(serialNumber);

        // Without a connection the info grid is hidden and polling never starts, so stopPolling
        // finds timer null.
        if (AppState.connection == null) {
            grid.setVisibility(View.GONE);
            findViewById(R.id.txt_connect_for_info).setVisibility(View.VISIBLE);
        } else {
            // This replaces the value set above, without its "..." fallback.
            serialView.setText(AppState.serialNumber);
            nameView.setText(AppState.deviceName);
            addressView.setText(AppState.deviceAddress);


            showFirmwareVersion(AppState.firmwareVersion);
            startPolling();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Polling starts in onCreate and again in onRestart, when the stopped screen returns.
        stopPolling();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        if (AppState.connection != null)
            startPolling();
    }

    @Override
    public void onSelected(boolean simPresent) {
        // A primitive boolean arrives here, so the "..." branch of showSimStatus is reached only
        // by a direct null call.
        showSimStatus(simPresent);
    }

    public final void showSimStatus(Boolean simPresent) {
        runOnUiThread(new Runnable() {
            public void run() {
                String result = "...";
                if (simPresent != null) {
                    if (simPresent) {
                        result = getString(R.string.Yes);
                    } else {
                        result = getString(R.string.No);
                    }
                }
                getSimStatusView().setText(result);
            }
        });

    }

    public final void showCoreTemp(Integer coreTemp) {
        runOnUiThread(new Runnable() {
            public void run() {
                String result = "...";
                if (coreTemp != null) {
                    // Example: 42 shows "42°C".
                    result = coreTemp + "\u00B0C";
                }
                getCoreTempView().setText(result);
            }
        });

    }

    public final void showBatteryVoltage(Double voltage) {
        runOnUiThread(new Runnable() {
            public void run() {
                String result = "...";
                if (voltage != null) {
                    // The Double is shown as-is: 3700.0 shows "3700.0mV".
                    result = voltage + "mV";
                }
                getBatteryVoltageView().setText(result);
            }
        });
    }

    public final void showSdUsage(long max, long current) {
        runOnUiThread(new Runnable() {
            public void run() {
                String result = "...";
                if (current != 0 && max != 0) {
                    // The scale is 0..99 with integer truncation. max 1000 with current 500 gives
                    // 49, and current equal to max gives 99. current 0 shows "...", not 0%. A
                    // negative result or one above 99, from current above max or from overflow of
                    // 99 * current, also shows "...".
                    long perc = 99 * current / max;
                    if (perc <= 99 && perc >= 0) {
                        result = perc + "%";
                    }
                }
                getSdUsageView().setText(result);
            }
        });

    }

    @Override
    public void onString(final String imsi) {
        runOnUiThread(new Runnable() {
            public void run() {
                String result = "...";
                // Only an all-digit string counts as an IMSI. Receiving one also marks the SIM as
                // present.
                if (imsi != null && imsi.matches("[0-9]+")) {
                    result = imsi;
                    showSimStatus(true);
                }
                getImsiView().setText(result);
            }
        });

    }

    /**
     * A TextView where the IMSI is shown.
     */
    public TextView getImsiView() {
        return imsiView;
    }

    /**
     * A TextView where the IMSI text is shown.
     */
    public TextView imsiView;

    /**
     * Start a TimerTask that performs the polling of status information of
     * battery and SD.
     */
    public final void startPolling() {
        timer = new Timer();
        // The first run is after 100 ms, then every 5000 ms, on the Timer's own thread. The
        // connection is read once per tick, so a tick with no connection sends nothing.
        timer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                CommandQueue connection = AppState.connection;
                if (connection != null) {
                    // Each tick cleans the queue before queuing the four status commands.
                    connection.cleanQueue(false);
                    UrgentCmdHelper.sendBattery(InfoActivity.this);
                    UrgentCmdHelper.sendSim(InfoActivity.this);
                    UrgentCmdHelper.sendIMSI(InfoActivity.this);
                    UrgentCmdHelper.sendHardwareInfo(InfoActivity.this);
                }
            }
        }, 100, 5000);
    }

    /**
     * Stop the TimerTask that performs the polling of status information.
     */
    public final void stopPolling() {
        // A cancelled Timer cannot be reused, so startPolling builds a new one each time. Call
        // stopPolling before starting again, since the field is overwritten.
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
    }

    /**
     * Show information about status collected during polling.
     *
     * @param status A Measurement instance that contains information about
     *               core temperature, battery voltage and
     *               SD max/used size,
     */
    public void showStatus(Measurement status) {
        if (status == null) {
            showCoreTemp(null);
            showBatteryVoltage(null);
            showSdUsage(0, 0);
        } else {
            showCoreTemp(status.getCoreTemp());
            showBatteryVoltage(status.getBatteryVoltage());
            showSdUsage(status.getSdSize(), status.getSdUsed());
        }
    }

    /**
     * Show the device firmware version.
     *
     * @param version A String containing the fw version.
     */
    public void showFirmwareVersion(final String version) {
        runOnUiThread(new Runnable() {
            public void run() {
                String result = "...";
                if (version != null && !version.isEmpty()) {
                    result = version;
                }
                getFirmwareView().setText(result);
            }
        });

    }

}
