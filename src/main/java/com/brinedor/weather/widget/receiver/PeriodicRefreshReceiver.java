/*
 * Keeps weather data fresh with an inexact repeating half-hour alarm that wakes the device and
 * fires WeatherClientService with PERIODIC_ALARM_ACTION. schedulePeriodicRefresh requests weather
 * at once and then arms the alarm, while cancelPeriodicRefresh rebuilds the same service
 * PendingIntent to remove it. onReceive maps that same action to a weather request when it reaches
 * this receiver. Both onReceive and scheduling do nothing while ConfigCheck reports the feature
 * disabled.
 */
package com.brinedor.weather.widget.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.brinedor.weather.widget.util.AppStatus;
import com.brinedor.weather.widget.ConfigCheck;
import com.brinedor.weather.widget.service.WeatherClientService;

public class PeriodicRefreshReceiver extends BroadcastReceiver {
    public static final String PERIODIC_ALARM_ACTION
            = "com.weather.widget.PrevisioniMeteo.receiver.action.widget.PERIODIC_ALARM";
    public static final int MILLIS_PER_SECOND = 1000;
    public static final int MILLIS_PER_MINUTE = 60 * MILLIS_PER_SECOND;
    public static final int MILLIS_PER_HOUR = 60 * MILLIS_PER_MINUTE;
    public static final long LONG_INTERVAL_MS = (long) MILLIS_PER_MINUTE * 1000 / 60; // 1000/60 minutes

    @Override
    public void onReceive(Context context, Intent intent) {
        // These checks come before the intent checks, so a disabled config or an inactive app
        // drops every broadcast, including the alarm action.
        if(!ConfigCheck.isEnabled()|| !AppStatus.isAppActive(context))return;
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        if (action == null) return;
        switch (action) {
            case PERIODIC_ALARM_ACTION:
                WeatherClientService.requestWeather(context, "com.weather.widget.PrevisioniMeteoservice.REQUEST_WEATHER_DAT");
                break;
        }
    }

    public static void schedulePeriodicRefresh(final Context context) {
        if(!ConfigCheck.isEnabled())return;
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The request goes out before the alarm is set, so each call yields one immediate fetch in
        // addition to the half-hour cycle.
        WeatherClientService.requestWeather(context, "com.weather.widget.PrevisioniMeteoservice.REQUEST_WEATHER_DAT");

        PendingIntent pendingIntent = PendingIntent.getService(context, 0,
                new Intent(context, WeatherClientService.class)
                        .setAction(PERIODIC_ALARM_ACTION), PendingIntent.FLAG_UPDATE_CURRENT);

        // Any alarm already set for this PendingIntent is removed first, so repeated calls from
        // onUpdate, screen-on or refresh clicks restart the 30-minute countdown from now.
        alarmManager.cancel(pendingIntent);
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HALF_HOUR, AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);

    }

    public static void cancelPeriodicRefresh(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // For AlarmManager.cancel to match, this intent must equal the scheduled one: same
        // component, same action and request code 0. FLAG_CANCEL_CURRENT also cancels the existing
        // PendingIntent itself.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0,
                new Intent(context, WeatherClientService.class)
                        .setAction(PERIODIC_ALARM_ACTION), PendingIntent.FLAG_CANCEL_CURRENT);

        alarmManager.cancel(pendingIntent);
    }

}
