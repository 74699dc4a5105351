/*
 * Drives the settings screens through Robolectric and checks the app state and stored values that
 * their preferences change. The path starts at the main activity's settings menu item, goes to
 * SettingsActivity, and from there follows a preference click to CellsOfInterestSettingsActivity.
 * At the end the ringtone picker's answer is delivered by hand, and the test checks that the
 * chosen sound is saved.
 */
package net.zalrilix.btstracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.devicemap.AppState;
import app.storage.SettingsPrefs;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Calls the preference's click listener directly instead of performing a UI click, so the
     * enabled state is bypassed; a preference with no listener set makes this throw
     * NullPointerException.
     */
    private static void click(Preference pref) {
        pref.getOnPreferenceClickListener().onPreferenceClick(pref);
    }

    @Test
    public void settingsAndCellsOfInterestScreensWork() throws Exception {
        BTSHardware main = DeviceApp.startMain();
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        SettingsActivity settings = DeviceApp.nextActivity(main, SettingsActivity.class);
        // The preference fragment sits in the activity's content container, so it is looked up by
        // android.R.id.content.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        ((CheckBoxPreference) fragment.findPreference("showMainNotify")).setChecked(false);
        // The assertion follows with no looper idle, so the change must reach the static AppState
        // field synchronously.
        assertFalse(AppState.showMainNotify);

        click(fragment.findPreference("cellsOfInterestNotification"));
        CellsOfInterestSettingsActivity cells = DeviceApp.nextActivity(settings, CellsOfInterestSettingsActivity.class);
        ((CheckBoxPreference) cells.findPreference("cellsOfInterestShowNotify")).setChecked(true);
        // Checking cellsOfInterestShowNotify enables its dependent preferences and unchecking
        // disables them; vibrate is sampled after enabling and audio after disabling.
        assertTrue(cells.findPreference("cellsOfInterestVibrate").isEnabled());
        ((CheckBoxPreference) cells.findPreference("cellsOfInterestShowNotify")).setChecked(false);
        assertFalse(cells.findPreference("cellsOfInterestAudio").isEnabled());

        // Audio is disabled at this point, but click() calls its listener directly, so the picker
        // still opens.
        click(cells.findPreference("cellsOfInterestAudio"));
        ShadowActivity.IntentForResult picker = shadowOf(cells).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        Uri sound = Uri.parse("content://media/internal/audio/media/7");
        // Delivers the picked URI to the activity's result handling as if the picker had returned
        // it.
        shadowOf(cells).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, sound));
        // The stored value is the URI's string form, compared character for character.
        assertEquals(sound.toString(), SettingsPrefs.getCellsOfInterestAudio());
    }
}
