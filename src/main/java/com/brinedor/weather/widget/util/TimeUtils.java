/*
 * Formats epoch-second times for display, in a model's time zone or the device's. Also reports the
 * device's 12/24-hour setting through App's static instance.
 */
package com.brinedor.weather.widget.util;

import android.text.format.DateFormat;

import com.brinedor.weather.ipc.data.api.TimeZoneModel;
import com.brinedor.weather.widget.App;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {
    /** The device's 12/24-hour setting. */
    public static boolean is24Hour() {
        return DateFormat.is24HourFormat(App.getInstance());
    }

    /** Formats epoch seconds with the pattern, in the model's zone (the device's when there is none). */
    public static String format(long epochSeconds, String pattern, TimeZoneModel timeZoneModel) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        // An unknown id makes TimeZone.getTimeZone return GMT rather than fail.
        if (timeZoneModel != null && timeZoneModel.getZoneId() != null) {
            format.setTimeZone(TimeZone.getTimeZone(timeZoneModel.getZoneId()));
        }
        // The multiplication is done in long, so 1700000000 s becomes 1700000000000 ms without
        // overflow.
        return format.format(new Date(epochSeconds * 1000));
    }

    /** The short weekday name of epoch seconds. */
    public static String formatDay(long epochSeconds) {
        // Uses the device's zone, so near midnight the weekday can differ from the city's.
        return format(epochSeconds, "EEE", null);
    }
}
