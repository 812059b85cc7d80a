/*
 * Refreshes weather when the screen turns on, at most once per ten minutes, tracked by a timestamp
 * stored under screen_on. With the main app installed it restarts the periodic refresh, which
 * fetches at once; otherwise it broadcasts the widget's refresh-click action.
 */
package com.brinedor.weather.widget.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brinedor.weather.widget.util.AppStatus;
import com.brinedor.weather.widget.util.PrefsHelper;

public class ScreenListenerReceiver extends BroadcastReceiver {
    private static final String TAG = "ScreenListenerReceiver";
    private static final long MIN_REFRESH_INTERVAL_MS = 10 * 1000 * 60;// 10分钟不刷新数据

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;
        final String action = intent.getAction();
        if (action == null) return;
        switch (action) {
            case Intent.ACTION_SCREEN_ON:
                refreshOnScreenOn(context);
                break;
            case Intent.ACTION_SCREEN_OFF:
                break;
        }
    }

    private void refreshOnScreenOn(Context context) {
        //判断是否需刷新
        long lastUpdateTime = PrefsHelper.getLong(context, "screen_on", 0L);
        long timeNow = System.currentTimeMillis();

        // The stored default of 0 makes the first screen-on always pass. Example: a last refresh
        // at 12:00 and a screen-on at 12:07 give 420,000 ms, below 600,000, so nothing happens; at
        // 12:10 it refreshes. A clock set backwards gives a negative gap and skips until time
        // catches up.
        if (timeNow - lastUpdateTime >= MIN_REFRESH_INTERVAL_MS) {
            // The timestamp is saved before refreshing, so a second screen-on inside the window is
            // ignored.
            PrefsHelper.putLong(context, "screen_on", timeNow);
            if (AppStatus.isMainAppInstalled(context)) {
                // If user has main weather app installed, let it refresh
                PeriodicRefreshReceiver.schedulePeriodicRefresh(context);
            } else {
                // Otherwise refresh once
                WidgetProvider.sendBroadcastAction(context,"com.weather.widget.PrevisioniMeteo.CLICK_REFRESH");
            }
        }
    }
}
