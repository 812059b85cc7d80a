/*
 * Stand-in for the launcher's part that Robolectric lacks: its AppWidgetManager ignores
 * updateAppWidget(ComponentName, RemoteViews), so this hands those views to the widgets placed for that provider.
 */
package com.brinedor.weather.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@Implements(AppWidgetManager.class)
public class WidgetHostShadow extends ShadowAppWidgetManager {
    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        updateAppWidget(getAppWidgetIds(provider), views);
    }
}
