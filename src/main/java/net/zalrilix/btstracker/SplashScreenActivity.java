/*
 * Hands off to BTSHardware from a one-shot task on a background scheduler, started with zero delay
 * from onCreate. The NFC pin and device are added as extras only when nfcReady is true. When
 * killRequested is set, the task finishes this screen and exits the process instead.
 */
package net.zalrilix.btstracker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Splash Screen would allow waiting for Nfc tag reading
 */
public class SplashScreenActivity extends AppCompatActivity {

    public Activity activity;

    public String nfcDevice = "";

    public Integer nfcPin = 0;

    public Boolean nfcReady = false;

    public Boolean killRequested = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = SplashScreenActivity.this;

        ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);

        executor.schedule(new Runnable() {
            public void run() {
                Log.d("START_NFC", "TIMEOUT");
                // With killRequested set, System.exit(0) ends the process before the BTSHardware
                // start below is reached.
                if (killRequested) {
                    Log.d("START_NFC", "KILL");
                    finish();
                    System.exit(0);
                }

                Intent intent = new Intent(activity, BTSHardware.class);
                // With the default field values (false, 0 and an empty device string), BTSHardware
                // starts with no extras.
                if (nfcReady) {
                    Log.d("START_NFC", "OK_START");
                    Bundle extras = new Bundle();
                    extras.putInt("nfc_pin", nfcPin);
                    extras.putString("nfc_device", nfcDevice);
                    intent.putExtras(extras);
                }

                startActivity(intent);
                finish();
            }
        }, 0, TimeUnit.SECONDS);
        // The scheduled task still runs; the worker thread ends after it.
        executor.shutdown();
    }


}
