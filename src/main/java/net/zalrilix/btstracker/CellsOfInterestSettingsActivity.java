/*
 * Shows the cells-of-interest preference screen and lets the user pick a notification sound
 * through the system ringtone picker. It also enables or disables the sound, vibration and
 * play-audio preferences whenever the show-notification switch changes. The picker is launched
 * with request code 5, and its answer arrives in onActivityResult, which stores the URI string
 * through SettingsPrefs. A preference listener is registered in onCreate and removed in onDestroy.
 */
package net.zalrilix.btstracker;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.view.MenuItem;

import app.devicemap.DelegatePreferenceActivity;
import app.storage.SettingsPrefs;

/**
 * A specialized class of DelegatePreferenceActivity used for the management
 * of "Cells of Interest" settings
 */
public class CellsOfInterestSettingsActivity extends DelegatePreferenceActivity {

    /**
     * Shared preferences listener.
     */
    public SharedPreferences.OnSharedPreferenceChangeListener listener;

    /**
     * Show the "home" button (arrow on left side of toolbar) and enable the
     * implementation of the callback for that item
     */
    @TargetApi(11)
    public final void setupHomeButton() {
        // Any exception from the action bar is printed and ignored, so the screen opens without
        // the up arrow instead of failing.
        try {
            if (getActionBar() != null) {
                getActionBar().setDisplayHomeAsUpEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intentAudio) {
        // Request code 5 pairs this branch with the startActivityForResult call in the audio
        // preference's click handler; a cancelled result leaves the stored audio unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 5) {
            Uri audioUri = intentAudio.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (audioUri != null) {
                SettingsPrefs.setCellsOfInterestAudio(audioUri.toString());
            } else {
                // The picker returns no URI when the user chooses silence, and that is stored as
                // null; the next time, the picker then preselects the default notification sound.
                SettingsPrefs.setCellsOfInterestAudio(null);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupHomeButton();
        addPreferencesFromResource(R.xml.pref_cells_of_interest);

        //BUTTON TO SELECT A NOTIFICATION AUDIO
        Preference buttonAudio = findPreference("cellsOfInterestAudio");
        buttonAudio.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Audio");
                String currentAudioString = SettingsPrefs.getCellsOfInterestAudio();
                // The stored string preselects the current choice in the picker; a null or
                // unparsable value falls back to the default notification sound.
                if (currentAudioString != null) {
                    try {
                        Uri currentAudioUri = Uri.parse(currentAudioString);
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, currentAudioUri);
                    } catch (Exception e) {
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                        e.printStackTrace();
                    }
                } else {
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                }

                CellsOfInterestSettingsActivity.this.startActivityForResult(intent, 5);

                // Returning false lets the preference's own click handling continue after the
                // picker is started.
                return false;
            }
        });

        // The listener acts only on later changes to cellsOfInterestShowNotify; onCreate itself
        // does not apply the stored value to the three dependent preferences.
        listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
                if (key.equals("cellsOfInterestShowNotify")) {
                    boolean enabled = pref.getBoolean(
                            "cellsOfInterestShowNotify", false);
                    CellsOfInterestSettingsActivity.this.findPreference("cellsOfInterestAudio").setEnabled(enabled);
                    CellsOfInterestSettingsActivity.this.findPreference("cellsOfInterestVibrate").setEnabled(enabled);
                    CellsOfInterestSettingsActivity.this.findPreference("cellsOfInterestPlayAudio").setEnabled(enabled);
                }
            }
        };
        // SharedPreferences keeps listeners by weak reference, so the listener is held in a field
        // to stay alive until onDestroy unregisters it.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(listener);

    }

    @Override
    public void onDestroy() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(listener);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            //Home button in the toolbar
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return false;
    }

}
