/*
 * A home-screen widget that renders current, hourly and daily weather into RemoteViews and reacts
 * to broadcasts for refresh clicks, new weather data, background changes and the main app's
 * install or removal. Weather arrives either from the cached WeatherDataManager set during
 * onUpdate or as a parcelable extra on ACTION_UPDATE_WEATHER, and both paths go through
 * updateWithWeather. Every change is pushed with partiallyUpdate to all instances of this
 * provider, except one full updateAppWidget at the start of updateWithWeather. Lifecycle callbacks
 * start the half-hour refresh alarm on enable and update, and cancel it, along with the weather
 * client, on disable.
 */
package com.brinedor.weather.widget.receiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;

import com.brinedor.weather.WeatherDataManager;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.ipc.data.api.WeatherDailyModel;
import com.brinedor.weather.ipc.data.api.WeatherHoursModel;
import com.brinedor.weather.ipc.data.api.WeatherModel;
import com.brinedor.weather.widget.App;
import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.util.AppStatus;
import com.brinedor.weather.widget.util.EventTracker;
import com.brinedor.weather.widget.util.ImageUtils;
import com.brinedor.weather.widget.util.PrefsHelper;
import com.brinedor.weather.widget.util.TextStyle;
import com.brinedor.weather.widget.util.TimeUtils;
import com.brinedor.weather.widget.service.WeatherClientService;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class WidgetProvider extends AppWidgetProvider {

    /**
     * Set once updateWithWeather passes its model null checks; onUpdate reads it to skip
     * re-rendering the cached set. It belongs to this receiver instance and is not persisted.
     */
    private boolean weatherLoaded = false;
    /**
     * Holds the last background path read by updateBackground; nothing else reads it.
     */
    private String backgroundPath;

    /**
     * Sends an implicit broadcast carrying only the action; failures are printed rather than
     * thrown, so callers in the other receivers carry on.
     */
    public static void sendBroadcastAction(Context context,String action) {
        try {
            Intent intent = new Intent(action);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context,final Intent intent) {
        // The base class turns the standard widget broadcasts into onUpdate, onEnabled, onDeleted
        // and onDisabled calls; the custom actions below are handled by the switch.
        super.onReceive(context, intent);
        final String action = intent.getAction();
        switch (action) {
            case "com.weather.widget.PrevisioniMeteo.CLICK_REFRESH":
                //刷新按钮点击事件
                EventTracker.logEvent("点击刷新按钮");
                showRefreshing(context);
                break;
            case "com.weather.widget.PrevisioniMeteo.ACTION_UPDATE_WEATHER":
                // -1 is passed as the widget id; updateWithWeather updates every instance
                // regardless.
                updateWithWeather(context, -1, intent.getParcelableExtra("INTENT_KEY_DATA"));
                break;
            case "com.weather.widget.PrevisioniMeteo.CLICK_SKIN":
                updateBackground(context);
                break;
            case "com.weather.widget.PrevisioniMeteo.REMOVE_MAINAPP":
                EventTracker.logEvent("移除主天气app");
                // Without the main app, the settings slot shows the logo, and both it and the
                // widget body send CLICK_WIDGET to the service.
                showLogoIcon(context);
                bindClickSafe(context);
                break;
            case "com.weather.widget.PrevisioniMeteo.INSTALLED_MAINAPP":
                // With the main app present, the slot shows the settings icon, which sends
                // CLICK_SETTING instead.
                showSettingsIcon(context);
                bindWidgetClick(context);
                break;
        }
    }

    private void updateBackground(Context context) {
        backgroundPath = PrefsHelper.getString(context,"KEY_LASTEST_WIDGET_BACKGROUND",null);
        // A missing or empty path leaves the current background untouched.
        if (backgroundPath!=null&& !backgroundPath.equals("")){
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
            // Loads the stored image, passes it to applyBlur with argument 2 and sets the result
            // as a bitmap on the background view.
            views.setImageViewBitmap(R.id.widget_background, ImageUtils.applyBlur(ImageUtils.loadBitmap(backgroundPath),2));
            ComponentName thisWidget = new ComponentName(context,
                    WidgetProvider.class);
            partiallyUpdate(context, thisWidget, views);
        }

    }


    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
        super.onUpdate(context, manager, appWidgetIds);

        // Scheduling here also fires an immediate weather request, so every update broadcast
        // triggers a fetch.
        PeriodicRefreshReceiver.schedulePeriodicRefresh(context);
        // Cached data is drawn only if this instance has not already rendered weather; a null set
        // leaves the widget as it is.
        if (!weatherLoaded) {
            WeatherSetModel weatherSetModel = WeatherDataManager.getInstance(context).getWeatherSet();
            if (weatherSetModel != null) {
                updateWithWeather(context, 0, weatherSetModel);
            }
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        EventTracker.logEvent("添加桌面小部件");
        PeriodicRefreshReceiver.schedulePeriodicRefresh(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        EventTracker.logEvent("移除桌面小部件");
        // Runs when the last instance is removed: it stops the weather client and cancels the
        // alarm before the base class runs.
        WeatherClientService.stopClient(context);
        PeriodicRefreshReceiver.cancelPeriodicRefresh(context);
        super.onDisabled(context);
    }

    private void showRefreshing(final Context context) {

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget);

        ComponentName widgetComponent = new ComponentName(context, WidgetProvider.class);

        // INVISIBLE rather than GONE keeps the refresh button's space while the progress view
        // shows.
        views.setViewVisibility(R.id.iv_refresh, View.INVISIBLE);
        views.setViewVisibility(R.id.progress, View.VISIBLE);

        // Restarting the schedule issues the actual weather request; the spinner reflects only the
        // click, not when the request completes.
        PeriodicRefreshReceiver.schedulePeriodicRefresh(context);
        // restore the refresh button after five seconds
        Timer timer = new Timer();
        TimerTask restoreButtonTask = new TimerTask() {
            @Override
            public void run() {
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
                ComponentName widgetComponent = new ComponentName(context, WidgetProvider.class);
                views.setViewVisibility(R.id.iv_refresh, View.VISIBLE);
                views.setViewVisibility(R.id.progress, View.GONE);
                partiallyUpdate(context, widgetComponent, views);
                // Cancelling the Timer inside its only task ends its background thread after this
                // single run.
                timer.cancel();
            }
        };

        // Each click creates a new Timer, so overlapping clicks each restore the button on their
        // own five-second schedule.
        timer.schedule(restoreButtonTask, 5000);
        partiallyUpdate(context, widgetComponent, views);

    }


    public void updateWithWeather(final Context context, int appWidgetId, WeatherSetModel weatherSetModel) {
        // Returns quietly on a null set, a null current model or a null config; weatherLoaded is
        // set before the config check, so a missing config still marks weather as loaded.
        if (weatherSetModel == null) return;
        WeatherModel weatherModel = weatherSetModel.getWeatherModel();
        if (weatherModel == null) return;
        weatherLoaded = true;

        WeatherConfig config = App.getInstance().getConfig();
        if (config == null) return;

        ComponentName widgetComponent = new ComponentName(context, WidgetProvider.class);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget);

        views.setViewVisibility(R.id.icon_weather, View.VISIBLE);
        views.setViewVisibility(R.id.relativeLayout, View.VISIBLE);
        views.setViewVisibility(R.id.loading_error, View.GONE);

        views.setTextViewText(R.id.city, weatherModel.getCity());
        // a full update first; the partial updates below add to it
        AppWidgetManager.getInstance(context).updateAppWidget(widgetComponent, views);
        // updateBackground and bindWidgetClicks push their own RemoteViews right away,
        // independently of views.
        updateBackground(context);

        // The size in pixels passed to ImageUtils.drawText, which renders the current temperature
        // as a bitmap with TextStyle's typeface.
        int textSizeAtBitmap = context.getResources().getDimensionPixelSize(R.dimen.widget_sp);

        //更新天气图标
        views.setImageViewResource(R.id.icon_weather, getWeatherIconRes(weatherModel.getWeatherIconID()));
        views.setTextViewText(R.id.tv_dumidity, String.valueOf(weatherModel.getHumidity()));
        views.setTextViewText(R.id.tv_uv, String.valueOf(weatherModel.getUvIndexValue()));

        // Temperature unit 0 selects the non-Fah getters and any other value selects the Fah ones,
        // here and in every later branch.
        if (config.getTemperatureUnit() == 0) {
            views.setTextViewText(R.id.tv_temp, String.valueOf(weatherModel.getRealFeelTemp()));
        } else {
            views.setTextViewText(R.id.tv_temp, String.valueOf(weatherModel.getRealFeelTempFah()));
        }

        if (config.getTemperatureUnit() == 0) {
            // The cast truncates toward zero: 21.7 shows as 21° and -3.6 as -3°. Locale.ENGLISH
            // keeps the digits ASCII whatever the device locale.
            Bitmap bitmap = ImageUtils.drawText(context, String.format(Locale.ENGLISH, "%d°", (int) weatherModel.getCurrentTemp()), TextStyle.getTypeface(), textSizeAtBitmap, Color.WHITE);
            views.setImageViewBitmap(R.id.temp, bitmap);
        } else {
            Bitmap bitmap = ImageUtils.drawText(context, String.format(Locale.ENGLISH, "%d°", (int) weatherModel.getCurrentTempFah()), TextStyle.getTypeface(), textSizeAtBitmap, Color.WHITE);
            views.setImageViewBitmap(R.id.temp, bitmap);
        }

        // Adds the refresh click to views; the icon and body clicks are pushed separately inside.
        bindWidgetClicks(context,views);

        //更新逐小时天气情况
        WeatherHoursModel weatherHoursModel = weatherSetModel.getHoursModel();
        if (weatherHoursModel != null && weatherHoursModel.getHourWeatherList() != null) {
            // Clearing first means the hour rows replace, rather than append to, whatever the
            // container already holds.
            views.removeAllViews(R.id.ll_time_weather);
            List<WeatherModel> items;
            // Only the first three hours are shown; subList is a view of the model's list, not a
            // copy.
            if (weatherHoursModel.getHourWeatherList().size() > 3) {
                items = weatherHoursModel.getHourWeatherList().subList(0, 3);
            } else {
                items = weatherHoursModel.getHourWeatherList();
            }

            for (int i = 0; i < items.size(); i++) {
                WeatherModel item = items.get(i);

                RemoteViews timeWeatherView = new RemoteViews(context.getPackageName(), R.layout.hourly_item);
                if (config.getTemperatureUnit() == 0) {
                    timeWeatherView.setTextViewText(R.id.item_temp, String.format(Locale.ENGLISH, "%d°", (int) item.getCurrentTemp()));
                } else {
                    timeWeatherView.setTextViewText(R.id.item_temp, String.format(Locale.ENGLISH, "%d°", (int) item.getCurrentTempFah()));
                }


                String formatstr;
                // The 24-hour setting gives for example 14:00; otherwise h:mm gives 2:00 with no
                // AM/PM marker.
                if (TimeUtils.is24Hour()) {
                    formatstr = "HH:mm";
                } else {
                    formatstr = "h:mm";
                }
                // Each hour is formatted in the item's own time zone model.
                timeWeatherView.setTextViewText(R.id.item_week, TimeUtils.format(item.getDt(), formatstr, item.getTimeZoneModel()));
                timeWeatherView.setImageViewResource(R.id.item_weather, getWeatherIconRes(item.getWeatherIconID()));
                views.addView(R.id.ll_time_weather, timeWeatherView);
            }

        }


        //更新每日天气
        WeatherDailyModel weatherDailyModel = weatherSetModel.getDailyModel();
        if (weatherDailyModel != null && weatherDailyModel.getWeathers() != null) {
            views.removeAllViews(R.id.ll_week_weather);
            List<WeatherDailyModel.WeatherDailyInfo> items;
            // Up to four days are used. Index 0 fills today's max and min, and the rest become
            // rows, so seven days give today plus three rows.
            if (weatherDailyModel.getWeathers().size() > 4) {
                items = weatherDailyModel.getWeathers().subList(0, 4);
            } else {
                items = weatherDailyModel.getWeathers();
            }
            for (int i = 0; i < items.size(); i++) {
                WeatherDailyModel.WeatherDailyInfo item = items.get(i);
                if (i == 0) {
                    //当天
                    if (config.getTemperatureUnit() == 0) {
                        views.setTextViewText(R.id.tv_max, String.format(Locale.ENGLISH, "%d°", (int) item.getTempMax()));
                        views.setTextViewText(R.id.tv_min, String.format(Locale.ENGLISH, "%d°", (int) item.getTempMin()));
                    } else {
                        views.setTextViewText(R.id.tv_max, String.format(Locale.ENGLISH, "%d°", (int) item.getTempMaxFah()));
                        views.setTextViewText(R.id.tv_min, String.format(Locale.ENGLISH, "%d°", (int) item.getTempMinFah()));
                    }
                } else {
                    RemoteViews weekWeatherView = new RemoteViews(context.getPackageName(), R.layout.item);

                    if (config.getTemperatureUnit() == 0) {
                        weekWeatherView.setTextViewText(R.id.item_temp, String.format(Locale.ENGLISH, "%d°/%d°", (int) item.getTempMax(), (int) item.getTempMin()));
                    } else {
                        weekWeatherView.setTextViewText(R.id.item_temp, String.format(Locale.ENGLISH, "%d°/%d°", (int) item.getTempMaxFah(), (int) item.getTempMinFah()));
                    }

                    // The day label comes from formatDay without a time zone, unlike the hourly
                    // times.
                    weekWeatherView.setTextViewText(R.id.item_week, TimeUtils.formatDay(item.getDt()));
                    weekWeatherView.setImageViewResource(R.id.item_weather, getWeatherIconRes(item.getWeatherIconID()));
                    views.addView(R.id.ll_week_weather, weekWeatherView);
                }
            }
        }

        // Applies all actions collected in views, including those already sent with the full
        // update, to every instance.
        partiallyUpdate(context, widgetComponent, views);
    }


    /**
     * Maps a weather code to an icon. 0 and any code outside 1 to 19 fall back to the clear icon,
     * and several codes share one image; for example, 11 to 14 and 19 all map to rain.
     */
    public int getWeatherIconRes(int weathercode) {
        int resId = R.mipmap.clear;
        switch (weathercode) {
            case 1:
                resId = R.mipmap.nt_clear;
                break;
            case 2:
                resId = R.mipmap.fewclouds;
                break;
            case 3:
                resId = R.mipmap.nt_fewclouds;
                break;
            case 4:
                resId = R.mipmap.scatteredclouds;
                break;
            case 5:
                resId = R.mipmap.nt_scatteredclouds;
                break;
            case 6:
                resId = R.mipmap.brokenclouds;
                break;
            case 7:
                resId = R.mipmap.brokenclouds;
                break;
            case 8:
                resId = R.mipmap.fog;
                break;
            case 9:
                resId = R.mipmap.fog;
                break;
            case 10:
                resId = R.mipmap.hazy;
                break;
            case 11:
                resId = R.mipmap.rain;
                break;
            case 12:
                resId = R.mipmap.rain;
                break;
            case 13:
                resId = R.mipmap.rain;
                break;
            case 14:
                resId = R.mipmap.rain;
                break;
            case 15:
                resId = R.mipmap.snow;
                break;
            case 16:
                resId = R.mipmap.tstorms;
                break;
            case 17:
                resId = R.mipmap.snow;
                break;
            case 18:
                resId = R.mipmap.snow;
                break;
            case 19:
                resId = R.mipmap.rain;
                break;
        }
        return resId;
    }

    /**
     * Launches the main app's launcher activity in a new task; getLaunchIntentForPackage returns
     * null when the package is missing, and the resulting exception is printed rather than thrown.
     */
    public void launchMainApp(Context context){
        try {
            PackageManager pm = context.getPackageManager();
            Intent launchIntent = pm.getLaunchIntentForPackage("com.brinedor.temperature.weather");
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(launchIntent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Swaps the settings slot to the logo and points its click at WeatherClientService with
     * CLICK_WIDGET, the same action the body uses when the main app is absent.
     */
    public void showLogoIcon(Context context){
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        views.setImageViewResource(R.id.iv_setting, R.mipmap.weather_logo);
        try{
        // Every service PendingIntent here shares request code 0. The differing actions keep them
        // distinct, and FLAG_UPDATE_CURRENT reuses an existing one for the same action.
        views.setOnClickPendingIntent(R.id.iv_setting,
                PendingIntent.getService(context, 0, new Intent(context,
                        WeatherClientService.class).setAction("com.weather.widget.PrevisioniMeteo.CLICK_WIDGET"),
                        PendingIntent.FLAG_UPDATE_CURRENT));
        }catch (Exception e){
            e.printStackTrace();
        }
        ComponentName widgetComponent = new ComponentName(context, WidgetProvider.class);
        partiallyUpdate(context, widgetComponent, views);
    }

    /**
     * The counterpart of showLogoIcon for when the main app is installed: the settings icon with a
     * CLICK_SETTING service action.
     */
    public void showSettingsIcon(Context context){
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        views.setImageViewResource(R.id.iv_setting, R.mipmap.icon_settings);
        views.setOnClickPendingIntent(R.id.iv_setting,
                PendingIntent.getService(context, 0, new Intent(context,
                        WeatherClientService.class).setAction("com.weather.widget.PrevisioniMeteo.CLICK_SETTING"),
                        PendingIntent.FLAG_UPDATE_CURRENT));
        ComponentName widgetComponent = new ComponentName(context, WidgetProvider.class);

        partiallyUpdate(context, widgetComponent, views);

    }

    /**
     * Binds the widget body to CLICK_WIDGET and prints any failure instead of throwing;
     * bindWidgetClick binds the same action without the guard.
     */
    public void bindClickSafe(Context context){
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        try {
        views.setOnClickPendingIntent(R.id.relativeLayout,
                PendingIntent.getService(context, 0, new Intent(context,
                        WeatherClientService.class).setAction("com.weather.widget.PrevisioniMeteo.CLICK_WIDGET"),
                        PendingIntent.FLAG_UPDATE_CURRENT));
        } catch (Exception e){
            e.printStackTrace();
        }
        ComponentName widgetComponent = new ComponentName(context, WidgetProvider.class);
        partiallyUpdate(context, widgetComponent, views);
    }

    public void bindWidgetClick(Context context){
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
            views.setOnClickPendingIntent(R.id.relativeLayout,
                    PendingIntent.getService(context, 0, new Intent(context,
                            WeatherClientService.class).setAction("com.weather.widget.PrevisioniMeteo.CLICK_WIDGET"),
                            PendingIntent.FLAG_UPDATE_CURRENT));
        ComponentName widgetComponent = new ComponentName(context, WidgetProvider.class);
        partiallyUpdate(context, widgetComponent, views);
    }

    private void bindWidgetClicks(Context context,RemoteViews views){
        // Installation is checked once for the settings slot and once for the body, and each
        // helper pushes its own partial update immediately.
        if (!AppStatus.isMainAppInstalled(context)){
            showLogoIcon(context);
        } else {
            showSettingsIcon(context);
        }

        if (!AppStatus.isMainAppInstalled(context)){
            bindClickSafe(context);
        } else {
            bindWidgetClick(context);
        }

        Intent intent = new Intent(context, WeatherClientService.class);
        intent.setAction("com.weather.widget.PrevisioniMeteo.CLICK_REFRESH");
        // The refresh click goes to the service with CLICK_REFRESH, not to the broadcast this
        // provider handles; it takes effect only when the caller applies views.
        views.setOnClickPendingIntent(R.id.iv_refresh, PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Updates every instance of this provider; partial updates merge with the current views rather
     * than replacing the layout.
     */
    private static void partiallyUpdate(Context context, ComponentName widgetComponent, RemoteViews views) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(widgetComponent), views);
    }
}
