/*
 * Keeps the latest weather set and config as Gson JSON strings, each under its own key in
 * PrefsHelper's preferences, and reads them back on demand. One instance is shared per application
 * context. Until save has run, both getters return null.
 */
package com.brinedor.weather;

import android.content.Context;

import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.widget.util.PrefsHelper;
import com.google.gson.Gson;

/** Keeps the last weather set and config the main app sent, as JSON in SharedPreferences. */
public class WeatherDataManager {
    private static WeatherDataManager instance;

    private final Context context;
    private final Gson gson = new Gson();

    private WeatherDataManager(Context context) {
        this.context = context;
    }

    public static synchronized WeatherDataManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // The instance is rebuilt when the application context differs, so it never keeps the
        // context of an earlier Application object.
        if (instance == null || instance.context != appContext) {
            instance = new WeatherDataManager(appContext);
        }
        return instance;
    }

    public void save(WeatherSetModel weatherSet, WeatherConfig config) {
        // A null argument is stored as the JSON text null, which reads back as null.
        PrefsHelper.putString(context, "weather_set", gson.toJson(weatherSet));
        PrefsHelper.putString(context, "weather_config", gson.toJson(config));
    }

    public WeatherSetModel getWeatherSet() {
        // With nothing saved, the stored string is null and Gson returns null for it, so callers
        // must handle a missing set.
        return gson.fromJson(PrefsHelper.getString(context, "weather_set", null), WeatherSetModel.class);
    }

    public WeatherConfig getConfig() {
        return gson.fromJson(PrefsHelper.getString(context, "weather_config", null), WeatherConfig.class);
    }
}
