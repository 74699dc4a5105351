/*
 * Fills the whole window with SettingsFragment through the platform fragment manager, not the
 * support one, replacing whatever android.R.id.content held.
 */
package net.zalrilix.btstracker;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.devicemap.SettingsFragment;

/**
 * Hosts the framework SettingsFragment.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
    }
}
