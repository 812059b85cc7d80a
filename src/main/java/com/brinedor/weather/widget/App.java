/*
 * Holds the Application in a static field for code without a Context, registers the screen on/off
 * receiver at startup and exposes the saved config. getInstance returns null until onCreate has
 * run.
 */
package com.brinedor.weather.widget;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;

import com.brinedor.weather.WeatherDataManager;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.widget.receiver.ScreenListenerReceiver;

public class App extends Application {
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that helpers which call getInstance, such as ConfigCheck and TimeUtils,
        // find it.
        instance = this;
        // screen broadcasts reach only receivers registered at run time
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(new ScreenListenerReceiver(), filter);
    }

    public WeatherConfig getConfig() {
        return WeatherDataManager.getInstance(this).getConfig();
    }
}
