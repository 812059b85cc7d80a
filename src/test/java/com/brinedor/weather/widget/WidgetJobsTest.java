package com.brinedor.weather.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.temperature.weather.WeatherProvider;
import com.brinedor.weather.WeatherDataManager;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.widget.receiver.InstallationReceiver;
import com.brinedor.weather.widget.receiver.PeriodicRefreshReceiver;
import com.brinedor.weather.widget.receiver.WidgetProvider;
import com.brinedor.weather.widget.service.WeatherClientService;
import com.brinedor.weather.widget.util.PrefsHelper;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class WidgetJobsTest {
    /**
     * Prefix of the widget's action strings; tests append CLICK_REFRESH, ACTION_UPDATE_WEATHER and
     * the like.
     */
    private static final String ACTION = "com.weather.widget.PrevisioniMeteo.";
    private static final String REQUEST = WeatherClientService.REQUEST_WEATHER_DAT;
    /**
     * The package: URI that install broadcasts carry; its scheme-specific part is the package name
     * compared with the opened activity.
     */
    private static final Uri MAIN_APP = Uri.parse("package:com.brinedor.temperature.weather");
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

    /** Saves the set of stubs/weather.json, as the main app's stand-in answers it, with the given unit. */
    private WeatherSetModel savedWeather(int temperatureUnit) {
        WeatherSetModel weatherSet = new WeatherProvider().call(REQUEST, null, null).getParcelable("INTENT_KEY_DATA");
        WeatherDataManager.getInstance(app).save(weatherSet,
                new Gson().fromJson("{temperatureUnit:" + temperatureUnit + "}", WeatherConfig.class));
        return weatherSet;
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Idling runs the queued receivers and posted work, so the widget views are current before
        // any assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void receiveInstallation(String action) {
        // Calls the receiver directly instead of broadcasting, with the package carried in the
        // intent data.
        new InstallationReceiver().onReceive(app, new Intent(action, MAIN_APP));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void runService(String action) {
        // Cleared first, so nextStartedService reports only what this command started.
        shadowApp.clearStartedServices();
        // startCommand(0, 1) calls onStartCommand once, with flags 0 and start id 1.
        Robolectric.buildService(WeatherClientService.class, new Intent(action)).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String nextStartedService() {
        Intent intent = shadowApp.getNextStartedService();
        return intent == null ? null : intent.getAction();
    }

    private String openedApp() {
        // Takes the next started activity off Robolectric's queue, so each call consumes one.
        return shadowApp.getNextStartedActivity().getComponent().getPackageName();
    }

    private String text(int id) {
        return ((TextView) WidgetRun.view().findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return WidgetRun.view().findViewById(id).getVisibility() == View.VISIBLE;
    }

    private ViewGroup rows(int id) {
        return WidgetRun.view().findViewById(id);
    }

    private String rowText(int listId, int id) {
        return ((TextView) rows(listId).getChildAt(0).findViewById(id)).getText().toString();
    }

    private int settingIcon() {
        // Reads the resource id the drawable was created from, which tells the settings icon from
        // the logo.
        return shadowOf(((ImageView) WidgetRun.view().findViewById(R.id.iv_setting)).getDrawable()).getCreatedFromResId();
    }

    /**
     * With weather already saved, placing a widget is expected to show it at once, schedule a
     * repeating alarm every 30 minutes (1,800,000 ms) and start a weather request.
     */
    @Test
    public void placingWidgetSetsAlarmAsksForWeatherAndShowsSavedWeather() {
        savedWeather(0);
        WidgetRun.placeWidget();
        assertEquals("Rome", text(R.id.city));
        assertEquals(30 * 60 * 1000, alarms.getNextScheduledAlarm().getIntervalMs());
        assertEquals(REQUEST, nextStartedService());
    }

    @Test
    public void updateShowsWeatherInConfiguredUnitAndHourFormat() {
        WidgetRun.installMainApp();
        WidgetRun.placeWidget();
        // The value 24 selects the 24-hour clock that TimeUtils.is24Hour reads through DateFormat.
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
        broadcast(new Intent(ACTION + "ACTION_UPDATE_WEATHER").putExtra("INTENT_KEY_DATA", savedWeather(0)));
        // With unit 0 the Celsius fields are expected. Each of the two row groups holds 3
        // children.
        assertEquals("Rome 58 7 29 31° 19°", String.join(" ", text(R.id.city), text(R.id.tv_dumidity),
                text(R.id.tv_uv), text(R.id.tv_temp), text(R.id.tv_max), text(R.id.tv_min)));
        assertEquals(3, rows(R.id.ll_time_weather).getChildCount());
        assertEquals(3, rows(R.id.ll_week_weather).getChildCount());
        assertEquals("15:00 28°", rowText(R.id.ll_time_weather, R.id.item_week) + " " + rowText(R.id.ll_time_weather, R.id.item_temp));
        assertEquals("30°/20°", rowText(R.id.ll_week_weather, R.id.item_temp));
        assertEquals(R.mipmap.icon_settings, settingIcon());

        // Switching to the 12-hour clock and unit 1 moves temperatures to the Fahrenheit fields,
        // and the first hourly row changes from 15:00 to 3:00.
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "12");
        broadcast(new Intent(ACTION + "ACTION_UPDATE_WEATHER").putExtra("INTENT_KEY_DATA", savedWeather(1)));
        assertEquals("84 87° 66°", text(R.id.tv_temp) + " " + text(R.id.tv_max) + " " + text(R.id.tv_min));
        assertEquals("3:00 82°", rowText(R.id.ll_time_weather, R.id.item_week) + " " + rowText(R.id.ll_time_weather, R.id.item_temp));
        assertEquals("86°/68°", rowText(R.id.ll_week_weather, R.id.item_temp));
    }

    /**
     * A refresh click is expected to show the progress view and its layout, hide the refresh
     * button and start a weather request.
     */
    @Test
    public void refreshClickShowsProgressAndAsksForWeather() {
        savedWeather(0);
        WidgetRun.placeWidget();
        runService(ACTION + "CLICK_REFRESH");
        assertTrue(shown(R.id.progress) && shown(R.id.relativeLayout));
        assertTrue(!shown(R.id.iv_refresh));
        assertEquals(REQUEST, nextStartedService());
    }

    @Test
    public void skinShowsSavedBackgroundBlurred() throws Exception {
        WidgetRun.placeWidget();
        broadcast(new Intent(ACTION + "CLICK_SKIN"));
        ImageView background = WidgetRun.view().findViewById(R.id.widget_background);
        // No background path is saved yet, so the skin action leaves the background empty.
        assertNull(background.getDrawable());

        // A black 8x8 image with one white pixel at (4,4) makes the blur measurable, and PNG keeps
        // every pixel exact.
        Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLACK);
        image.setPixel(4, 4, Color.WHITE);
        File file = File.createTempFile("background", ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PrefsHelper.putString(app, "KEY_LASTEST_WIDGET_BACKGROUND", file.getPath());
        broadcast(new Intent(ACTION + "CLICK_SKIN"));
        Bitmap shown = ((BitmapDrawable) background.getDrawable()).getBitmap();
        // 255 / 25 = 10 fits applyBlur with radius 2: the 5x5 window around (4,4) holds one white
        // pixel among 25. The window of (2,2) reaches (4,4) as well, while the window of (1,1)
        // ends at (3,3) and gives 0.
        assertEquals(255 / 25, Color.red(shown.getPixel(4, 4)));
        assertEquals(255 / 25, Color.red(shown.getPixel(2, 2)));
        assertEquals(0, Color.red(shown.getPixel(1, 1)));

        // A later weather update is expected to keep the background.
        broadcast(new Intent(ACTION + "ACTION_UPDATE_WEATHER").putExtra("INTENT_KEY_DATA", savedWeather(0)));
        assertTrue(((ImageView) WidgetRun.view().findViewById(R.id.widget_background)).getDrawable() != null);
    }

    @Test
    public void mainAppInstallIsRememberedOpensAppAndRemovalShowsLogo() {
        WidgetRun.placeWidget();
        WidgetRun.installMainApp();
        // Cleared so that the request started by the install is the next one seen.
        shadowApp.clearStartedServices();
        receiveInstallation(Intent.ACTION_PACKAGE_ADDED);
        // The first PACKAGE_ADDED is expected to set first_installed, keep the settings icon, open
        // the main app and request weather.
        assertTrue(PrefsHelper.getBoolean(app, "first_installed", false));
        assertEquals(R.mipmap.icon_settings, settingIcon());
        assertEquals(MAIN_APP.getSchemeSpecificPart(), openedApp());
        assertEquals(REQUEST, nextStartedService());

        receiveInstallation(Intent.ACTION_PACKAGE_ADDED);
        // A second add opens nothing, since the flag is already set.
        assertNull(shadowApp.getNextStartedActivity());

        receiveInstallation(Intent.ACTION_PACKAGE_REMOVED);
        // After removal the settings icon is expected to become the weather logo.
        assertEquals(R.mipmap.weather_logo, settingIcon());
    }

    @Test
    public void widgetClickOpensMainApp() {
        WidgetRun.installMainApp();
        // Opening the main app needs its launcher activity, which installMainApp registers.
        runService(ACTION + "CLICK_WIDGET");
        assertEquals(MAIN_APP.getSchemeSpecificPart(), openedApp());
    }

    @Test
    public void alarmAsksForWeatherOnlyWhileWidgetPlaced() {
        // With no widget placed, an alarm tick is expected to start nothing; once a widget is
        // placed, it starts a request.
        runService(PeriodicRefreshReceiver.PERIODIC_ALARM_ACTION);
        assertNull(nextStartedService());

        WidgetRun.placeWidget();
        runService(PeriodicRefreshReceiver.PERIODIC_ALARM_ACTION);
        assertEquals(REQUEST, nextStartedService());
    }

    @Test
    public void screenOnRefreshesAtMostOncePerTenMinutes() {
        WidgetRun.placeWidget();
        shadowApp.clearStartedServices();
        // The first screen-on is expected to show progress and request weather.
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertTrue(shown(R.id.progress));
        assertEquals(REQUEST, nextStartedService());

        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // A second screen-on right away starts nothing.
        assertNull(nextStartedService());

        // Backdating the saved screen_on time by 600,000 ms (ten minutes) lets the next screen-on
        // request weather again.
        PrefsHelper.putLong(app, "screen_on", System.currentTimeMillis() - 10 * 60 * 1000);
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals(REQUEST, nextStartedService());
    }

    @Test
    public void removingLastWidgetStopsServiceAndCancelsAlarm() {
        WidgetRun.placeWidget();
        // Disabling the last widget is expected to cancel every alarm and stop
        // WeatherClientService.
        new WidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(WeatherClientService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void fetchSavesAndShowsMainAppWeatherAndWithoutMainAppNothingChanges() {
        WidgetRun.placeWidget();
        // The request started by placing runs with no provider registered, so fetchWeather returns
        // early: nothing is saved and the loading error is shown.
        WidgetRun.runServices();
        assertNull(WeatherDataManager.getInstance(app).getWeatherSet());
        assertTrue(shown(R.id.loading_error));

        WidgetRun.installMainApp();
        // Once the provider is registered, the same request saves the set and the widget shows it
        // without the error.
        runService(REQUEST);
        assertEquals("Rome", WeatherDataManager.getInstance(app).getWeatherSet().getWeatherModel().getCity());
        assertEquals("Rome", text(R.id.city));
        assertTrue(!shown(R.id.loading_error));
    }
}
