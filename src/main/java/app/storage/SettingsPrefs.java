/*
 * Wraps the app's default SharedPreferences. Some keys are read on every call through getters,
 * others are copied into static AppState fields by the load methods. init runs every load method
 * in turn. Afterwards only onPreferenceChanged refreshes a copy, and only for showMainNotify. The
 * setters write the preferences alone, so a setting held in AppState keeps its old value until its
 * load method runs again.
 */
package app.storage;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.devicemap.AppState;

import net.zalrilix.btstracker.bts_services.App;

/**
 * All methods need App.getAppContext() to return a usable context; each call fetches the
 * preferences anew instead of caching them.
 */
public class SettingsPrefs {

    /**
     * Loads the stored settings into their AppState fields; App.onCreate calls it once.
     */
    public static void init() {
        loadConnectOnStartup();
        loadDynamicPosSet();
        loadIsFirstRun();
        loadShowMainNotify();
        loadShowedDataTutorial();
        loadShowedOperatorsTutorial();
    }

    public static boolean isPlayAudio() {
        return PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).getBoolean("cellsOfInterestPlayAudio", false);
    }

    public static String getCellsOfInterestAudio() {
        // Defaults to null when no sound was chosen, so callers must handle a missing value.
        return PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).getString("cellsOfInterestAudio", null);
    }

    public static boolean isShowNotify() {
        return PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).getBoolean("cellsOfInterestShowNotify", false);
    }

    public static boolean isVibrate() {
        return PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).getBoolean("cellsOfInterestVibrate", false);
    }

    public static String getCustomCellsFilter() {
        // Defaults to an empty string, not null, unlike the audio and device-address getters.
        return PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).getString("customCellsFilter", "");
    }

    public static String getLastDeviceAddress() {
        return PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).getString("lastDeviceAddress", null);
    }

    public static void setCellsOfInterestAudio(String audio) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("cellsOfInterestAudio", audio);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following getter already sees the new value.
        editor.apply();
    }

    public static void setCustomCellsFilter(String filter) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("customCellsFilter", filter);
        editor.apply();
    }

    /**
     * Writing dynamicPosSet leaves AppState.dynamicPosSet unchanged until loadDynamicPosSet runs
     * again.
     */
    public static void setDynamicPosSet(boolean dynamicPosSet) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("dynamicPosSet", dynamicPosSet);
        editor.apply();
    }

    public static void setLastDeviceAddress(String lastDeviceAddress) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("lastDeviceAddress", lastDeviceAddress);
        editor.apply();
    }

    public static void loadConnectOnStartup() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
        AppState.connectOnStartup = prefs.getBoolean("connectOnStartup", false);
    }

    public static void loadDynamicPosSet() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
        AppState.dynamicPosSet = prefs.getBoolean("dynamicPosSet", false);
    }

    public static void onPreferenceChanged(String key) {
        // The key is matched ignoring case; any other key is ignored here, and a null key would
        // throw.
        if (key.equalsIgnoreCase("showMainNotify")) {
            loadShowMainNotify();
        }
    }

    public static void loadIsFirstRun() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
        // Defaults to true, so a fresh install counts as a first run until isFirstRun is stored as
        // false.
        AppState.firstRun = prefs.getBoolean("isFirstRun", true);
    }

    public static void loadShowMainNotify() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
        // Defaults to true, so the main notification is shown unless the user turned it off.
        AppState.showMainNotify = prefs.getBoolean("showMainNotify", true);
    }

    public static void loadShowedDataTutorial() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
        AppState.showedDataTutorial = prefs.getBoolean("showedDataTutorial", false);
    }

    public static void loadShowedOperatorsTutorial() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
        AppState.showedOperatorsTutorial = prefs.getBoolean("showedOperatorsTutorial", false);
    }
}
