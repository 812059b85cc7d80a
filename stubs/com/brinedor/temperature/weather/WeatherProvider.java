/*
 * Stand-in for the main weather app (com.brinedor.temperature.weather), which is another program:
 * its provider answers the widget's call with the weather file it is pointed at
 * (-Dweather=FILE, default stubs/weather.json: the set, the config and an optional background path).
 */
package com.brinedor.temperature.weather;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.google.gson.Gson;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

public class WeatherProvider extends ContentProvider {
    public static final String AUTHORITY = "com.brinedor.temperature.weather.provider";

    private static class WeatherFile {
        WeatherSetModel set;
        WeatherConfig config;
        String background;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        try (Reader reader = new FileReader(System.getProperty("weather", "stubs/weather.json"))) {
            WeatherFile file = new Gson().fromJson(reader, WeatherFile.class);
            Bundle answer = new Bundle();
            answer.putParcelable("INTENT_KEY_DATA", file.set);
            answer.putSerializable("INTENT_KEY_CONFIG", file.config);
            answer.putString("KEY_LASTEST_WIDGET_BACKGROUND", file.background);
            return answer;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
