/*
 * Routes each widget action by its intent action. A weather request calls the main app's content
 * provider, saves the answer with WeatherDataManager and broadcasts the set. Alarm ticks and
 * refresh clicks are handed to WidgetProvider, and widget or settings clicks open the main app.
 * All of this runs synchronously in onStartCommand, and the service is never sticky, so the system
 * does not restart it with a null intent.
 */
package com.brinedor.weather.widget.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import com.brinedor.weather.WeatherDataManager;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.widget.receiver.PeriodicRefreshReceiver;
import com.brinedor.weather.widget.receiver.WidgetProvider;
import com.brinedor.weather.widget.util.PrefsHelper;

/** The widget's own service: every click and alarm of the widget arrives here. */
public class WeatherClientService extends Service {
    /**
     * Also used as the method name in the provider call.
     */
    public static final String REQUEST_WEATHER_DAT = "com.weather.widget.PrevisioniMeteoservice.REQUEST_WEATHER_DAT";
    /**
     * Authority of the main app's provider; ContentResolver.call reaches it only while that app is
     * installed.
     */
    private static final Uri MAIN_APP_PROVIDER = Uri.parse("content://com.brinedor.temperature.weather.provider");

    public static void requestWeather(Context context, String action) {
        context.startService(new Intent(context, WeatherClientService.class).setAction(action));
    }

    public static void stopClient(Context context) {
        context.stopService(new Intent(context, WeatherClientService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        // A start with a null intent, or an intent without an action, does nothing.
        if (action == null) return START_NOT_STICKY;
        // Actions not listed fall through the switch and are ignored.
        switch (action) {
            case REQUEST_WEATHER_DAT:
                fetchWeather();
                break;
            // Alarm ticks and refresh clicks take the same path; the tests expect both to end in a
            // weather request.
            case PeriodicRefreshReceiver.PERIODIC_ALARM_ACTION:
            case "com.weather.widget.PrevisioniMeteo.CLICK_REFRESH":
                WidgetProvider.sendBroadcastAction(this, action);
                break;
            case "com.weather.widget.PrevisioniMeteo.CLICK_WIDGET":
            case "com.weather.widget.PrevisioniMeteo.CLICK_SETTING":
                new WidgetProvider().launchMainApp(this);
                break;
        }
        return START_NOT_STICKY;
    }

    /** Asks the main app for the weather; with no main app nothing changes. */
    private void fetchWeather() {
        Bundle answer;
        try {
            // ContentResolver.call throws IllegalArgumentException when no provider has this
            // authority, i.e. the main app is absent. That case returns before anything saved is
            // touched.
            answer = getContentResolver().call(MAIN_APP_PROVIDER, REQUEST_WEATHER_DAT, null, null);
        } catch (IllegalArgumentException e) {
            return;
        }
        if (answer == null) return;
        // Without the app's class loader, the parcelable and serializable values, whose classes
        // belong to this app, could not be unmarshalled.
        answer.setClassLoader(getClassLoader());
        WeatherSetModel weatherSet = answer.getParcelable("INTENT_KEY_DATA");
        // Saved even if the set or config is missing, in which case null replaces what was stored.
        WeatherDataManager.getInstance(this).save(weatherSet, (WeatherConfig) answer.getSerializable("INTENT_KEY_CONFIG"));
        String background = answer.getString("KEY_LASTEST_WIDGET_BACKGROUND");
        // A missing background keeps the last saved path.
        if (background != null) {
            PrefsHelper.putString(this, "KEY_LASTEST_WIDGET_BACKGROUND", background);
        }
        // Receivers get the same set in the extra that was just saved, so they need not reread
        // preferences.
        sendBroadcast(new Intent("com.weather.widget.PrevisioniMeteo.ACTION_UPDATE_WEATHER")
                .putExtra("INTENT_KEY_DATA", weatherSet));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
