/*
 * Shows the preference screen built from pref_content and turns on the action bar's up arrow.
 * Tapping the cellsOfInterestNotification entry opens CellsOfInterestSettingsActivity. Each
 * changed preference key is forwarded to SettingsPrefs.onPreferenceChanged(). The listener is
 * registered in onCreate() and unregistered in onDestroy(), so both calls must use the same object
 * kept in the field.
 */
package app.devicemap;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import net.zalrilix.btstracker.CellsOfInterestSettingsActivity;
import net.zalrilix.btstracker.R;

import app.storage.SettingsPrefs;

public class SettingsFragment extends PreferenceFragment {

    /**
     * Kept in a field because SharedPreferences holds its listeners weakly; a listener stored only
     * in a local variable could be collected and stop receiving changes.
     */
    public SharedPreferences.OnSharedPreferenceChangeListener listener;

    @TargetApi (Build.VERSION_CODES.HONEYCOMB)
    public final void enableHomeUp () {

        // Any failure here, including a null activity, is printed and ignored, and the up arrow is
        // simply not shown.
        try {
            if (getActivity().getActionBar() != null) {

                getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {

        super.onCreate (savedInstanceState);
        enableHomeUp();

        addPreferencesFromResource(R.xml.pref_content);

        // This lookup only works after addPreferencesFromResource() has loaded the screen; before
        // that it returns null.
        android.preference.Preference myPref = findPreference("cellsOfInterestNotification");

        myPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(android.preference.Preference preference) {
                Intent cellsOfInterestSettings = new Intent(getActivity(), CellsOfInterestSettingsActivity.class);
                startActivity(cellsOfInterestSettings);
                // Returning false reports the click as not handled.
                return false;
            }
        });

        listener = new SharedPreferences.OnSharedPreferenceChangeListener() {

            @Override
            public void onSharedPreferenceChanged (SharedPreferences sharedPreferences, String key) {

                SettingsPrefs.onPreferenceChanged(key);
            }
        };


        getPreferenceManager().getSharedPreferences ().registerOnSharedPreferenceChangeListener(listener);
    }



    @Override
    public void onDestroy() {

        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(listener);
        super.onDestroy();
    }

}
