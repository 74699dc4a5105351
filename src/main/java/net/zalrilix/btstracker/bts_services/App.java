/*
 * Publishes the application as a static context, then at startup initialises the connection
 * factory and the settings store, in that order. When the application terminates, it closes the
 * factory's connection instance.
 */
package net.zalrilix.btstracker.bts_services;

import android.app.Application;
import android.content.Context;

import app.storage.SettingsPrefs;

import bluetooth.connection.ConnectionFactory;

public class App extends Application {
    public static Context context;

    public static Context getAppContext() {
        return App.context ;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        App.context = this;
        ConnectionFactory.init(getApplicationContext());
        SettingsPrefs.init();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        ConnectionFactory.getInstance().close();
    }
}
