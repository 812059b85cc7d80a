/*
 * Runs the first time the main weather app package is installed: it records that in preferences,
 * logs an event, broadcasts an installed action that WidgetProvider switches on, launches the app
 * and starts the periodic refresh. When that package is removed, it logs an event and broadcasts a
 * removal action. Both branches ignore every other package name taken from the intent's package
 * URI.
 */
package com.brinedor.weather.widget.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.brinedor.weather.widget.util.AppStatus;
import com.brinedor.weather.widget.util.EventTracker;
import com.brinedor.weather.widget.util.PrefsHelper;

public class InstallationReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        // Package broadcasts carry the package name in the data URI, so without data there is
        // nothing to match against.
        if (intent == null || intent.getData() == null) return;
        final String action = intent.getAction();
        final String packageName = intent.getData().getSchemeSpecificPart();

        switch (action){
            case Intent.ACTION_PACKAGE_ADDED:
                if ("com.brinedor.temperature.weather".equals(packageName)) {
                    // The first_installed flag makes this block run only once; the removal branch
                    // never clears it, so a later reinstall skips the launch and the installed
                    // broadcast.
                    if (!PrefsHelper.getBoolean(context,"first_installed", false)){
                        PrefsHelper.putBoolean(context,"first_installed",true);
                        EventTracker.logEvent("激活天气主app");
                        WidgetProvider.sendBroadcastAction(context,"com.weather.widget.PrevisioniMeteo.INSTALLED_MAINAPP");
                        if (AppStatus.isMainAppInstalled(context)){
                            PackageManager pm = context.getPackageManager();
                            try {
                                Intent launchIntent = pm.getLaunchIntentForPackage("com.brinedor.temperature.weather");
                                // getLaunchIntentForPackage returns null when the package has no
                                // launcher activity, and the resulting exception is caught below,
                                // so the periodic refresh is still scheduled.
                                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                        Intent.FLAG_ACTIVITY_SINGLE_TOP |
                                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                context.startActivity(launchIntent);
                            } catch (Exception ex){
                                // main app could not be launched
                            }
                            PeriodicRefreshReceiver.schedulePeriodicRefresh(context);
                        }
                    }
                }
                break;
            case Intent.ACTION_PACKAGE_REMOVED:
                if ("com.brinedor.temperature.weather".equals(packageName)) {
                    EventTracker.logEvent("移除主天气app");
                    WidgetProvider.sendBroadcastAction(context,"com.weather.widget.PrevisioniMeteo.REMOVE_MAINAPP");
                }
                break;
        }

    }


}
